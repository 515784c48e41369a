// Stand-in for Google Mobile Ads' AdListener (ad service, not served here): no ad ever loads, so
// nothing calls these.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
