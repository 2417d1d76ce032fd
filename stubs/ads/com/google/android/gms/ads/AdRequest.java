/*
 * Stand-in for the Mobile Ads SDK's ad request, which no registry here serves: it carries
 * nothing, as no ad service is reachable.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
