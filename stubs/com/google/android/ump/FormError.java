// Stand-in for the User Messaging Platform (consent service), which is not rebuilt here: an error of a consent form.
package com.google.android.ump;

public class FormError {
}
