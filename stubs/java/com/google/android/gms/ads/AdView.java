// Stand-in for Google Mobile Ads' AdView (ad service, not served here): a plain View in which no
// ad ever loads, so the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * There is no ad service, so nothing loads.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
