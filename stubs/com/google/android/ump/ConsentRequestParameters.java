// Stand-in for the User Messaging Platform (consent service): the parameters of a consent request.
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {

        /**
         * This stub ignores the flag, which the library sends with the request.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
