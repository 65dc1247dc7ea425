/* Stand-in for the AdMob SDK (com.google.android.gms.ads): an ad request, which this stand-in never fills. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    private AdRequest() {
    }

    /** Answers a load the way this stand-in answers every one: no fill (3), on the main thread. */
    static void failToFill(final AdListener adListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
