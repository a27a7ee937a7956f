/* Stand-in for play-services-ads 19 (an ad service): an ad request. */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    /** There is no ad server, so every request ends with this code. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /**
         * Ignores the extras, which the library sends with its requests.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
