/*
 * Stand-in for AdMob's banner view (the ad service is not part of this project). A loaded banner
 * is a solid green placeholder of the ad size; it logs under the tag AdView.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    static final String TAG = "AdView";
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + adUnitId);
        request.answer(getContext(), loaded -> {
            Log.i(TAG, loaded ? "banner loaded" : "banner failed: network error");
            if (loaded) {
                float density = getResources().getDisplayMetrics().density;
                setMinimumHeight((int) (adSize.height * density));
                setBackgroundColor(0xFF43A047);
            }
        });
    }
}
