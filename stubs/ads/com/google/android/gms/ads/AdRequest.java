// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
// MakeAd calls, with no network and no real ad.
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {
    public boolean isTestDevice(Context context) {
        return true;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
