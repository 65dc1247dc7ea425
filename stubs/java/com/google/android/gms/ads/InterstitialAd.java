/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads): a full-screen test ad that always
 * fills. Every load posts onAdLoaded to the main thread; isLoaded() is true from then until
 * show(), which shows nothing and posts onAdOpened then onAdClosed, as if the blank ad were
 * closed at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // The test ads are the same for every unit, so the id is not needed.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        AdRequest.fill(adListener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdRequest.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdClosed();
                }
            }
        });
    }
}
