/* Stand-in for the AdMob SDK (com.google.android.gms.ads): an ad request, which this stand-in never fills. */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
