/* Stand-in for the Audience Network ad SDK, which no registry serves: no network, no real ads. */
package com.facebook.ads;

import android.content.Context;

/** loadAd marks the ad loaded at once; show tells the listener it was displayed. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;
    private boolean loaded, destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    /**
     * Only notifies the listener; the SDK opens a full-screen ad.
     */
    public void show() {
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
