// Stand-in for Google Mobile Ads' AdSize (ad service, not served here): names the one size the
// project asks for.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
