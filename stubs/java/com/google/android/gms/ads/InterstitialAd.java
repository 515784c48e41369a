// Stand-in for Google Mobile Ads' InterstitialAd (ad service, not served here): no ad ever loads,
// so isLoaded() stays false and the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * There is no ad service, so nothing loads.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Never reached while isLoaded() is false; there is nothing to show.
     */
    public void show() {
    }
}
