/* Stand-in for the Audience Network ad SDK, which no registry serves: no network, no real ads. */
package com.facebook.ads;

public class AdError {
    private String errorMessage;

    public String getErrorMessage() {
        // Always null in this stub; the SDK's errors carry a message.
        return errorMessage;
    }
}
