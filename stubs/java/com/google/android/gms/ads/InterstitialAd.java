/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads): a full-screen ad that is never filled.
 * Every load ends in onAdFailedToLoad(3) (no fill) on the main thread; isLoaded() stays false and
 * show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // No ad is ever requested, so the unit id is not needed.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failToFill(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Nothing is loaded, so nothing is shown.
    }
}
