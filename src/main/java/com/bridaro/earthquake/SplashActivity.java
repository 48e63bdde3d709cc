/*
 * Runs the UMP consent check before anything else, then starts the ads SDK and opens the quake
 * list. getConsentStatus asks for fresh consent info, and if a form exists, loadForm loads it. The
 * form is shown while consent is REQUIRED and loaded again after each dismissal until consent is
 * OBTAINED or the status changes. Errors while updating or loading, and every path that needs no
 * form, lead to startApp.
 */
package com.bridaro.earthquake;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class SplashActivity extends AppCompatActivity {

    private ConsentInformation consentInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getConsentStatus();

    }

    private void getConsentStatus() {
        // Users are not tagged as under the age of consent.
        ConsentRequestParameters params
                = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Request an update to the consent information.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                if (consentInformation.isConsentFormAvailable()) {
                    loadForm();
                } else {
                    startApp();
                }
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                startApp();
            }
        });

    }

    private void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // The form is shown only while consent is REQUIRED; any other status goes
                        // straight on to startApp.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    SplashActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            // Handle dismissal by reloading form.
                                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                                startApp();
                                            } else loadForm();
                                        }
                                    });
                        } else {
                            startApp();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Handle the error.
                        startApp();
                    }
                });
    }

    /**
     * Initialises Mobile Ads, then after a 1000 ms pause opens ProgramActivity if a network is
     * present, or shows a no-network toast. Either way the splash activity finishes, so Back does
     * not return to it.
     */
    private void startApp() {

        MobileAds.initialize(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ConnectionDetector.isNetworkAvailable(getApplicationContext())) {
                    Intent intent = new Intent(getApplicationContext(), ProgramActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(SplashActivity.this, R.string.text_nonet, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }, 1000);

    }
}
