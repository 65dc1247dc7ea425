/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads): an ad service that is never ready. isReady()
 * stays false, show() does nothing and the listener is never called.
 */
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    /** How a shown ad ended; no ad is ever shown here. */
    public enum FinishState {
    }

    /** Why the service failed; it never reports here. */
    public enum UnityAdsError {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        // No ad ever becomes ready, so the listener has nothing to hear.
    }

    public static boolean isReady() {
        return false;
    }

    public static void show(Activity activity) {
        // Nothing is ready, so nothing is shown.
    }
}
