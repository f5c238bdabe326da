/* Stand-in for the Audience Network ad SDK, which no registry serves: no network, no real ads. */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
