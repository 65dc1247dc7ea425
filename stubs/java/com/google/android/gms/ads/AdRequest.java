/* Stand-in for the AdMob SDK (com.google.android.gms.ads): an ad request, which this stand-in always fills. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    private AdRequest() {
    }

    /** Answers a load the way this stand-in answers every one: filled, on the main thread. */
    static void fill(final AdListener adListener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /** Runs an ad callback on the main thread, where the ad service calls its listeners. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
