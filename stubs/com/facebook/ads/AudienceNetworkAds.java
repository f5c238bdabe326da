/* Stand-in for the Audience Network ad SDK, which no registry serves: no network, no real ads. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing in this stub; the SDK initializes itself here.
     */
    public static void initialize(Context context) {
    }
}
