// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
// MakeAd calls, with no network and no real ad.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
