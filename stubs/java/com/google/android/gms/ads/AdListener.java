/* Stand-in for the AdMob SDK (com.google.android.gms.ads): ad callbacks; here every load ends in onAdLoaded and onAdFailedToLoad is never called. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
