/* Stand-in for AdMob's ad sizes (the ad service is not part of this project); only the banner's height in dp is used. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
