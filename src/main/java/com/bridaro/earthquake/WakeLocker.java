/*
 * Keeps one shared wake lock so the receivers can finish their background fetch; each acquire
 * drops any lock still held from before, and release clears the field.
 */
package com.bridaro.earthquake;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        if (wakeLock != null) wakeLock.release();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE, "earthquake:wake lock acquired!");
        // The 600000 ms timeout lets the system drop the lock after ten minutes even if release is
        // never reached.
        wakeLock.acquire(600000);
    }

    public static void release() {
        if (wakeLock != null) wakeLock.release();
        wakeLock = null;
    }
}
