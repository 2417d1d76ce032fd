/*
 * Stand-in for the Mobile Ads SDK's load error. NO_FILL is what every load ends in here.
 */
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The failure of a load with no ad service to answer it. */
    public static LoadAdError noAdService() {
        return new LoadAdError(NO_FILL, "No ad service is reachable");
    }
}
