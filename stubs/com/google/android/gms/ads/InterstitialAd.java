/*
 * Stand-in for AdMob's full-screen interstitial (the ad service is not part of this project). It
 * draws nothing: show() logs under the tag InterstitialAd, and the player closes it at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    static final String TAG = "InterstitialAd";
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + adUnitId);
        request.answer(context, loaded -> {
            this.loaded = loaded;
            Log.i(TAG, loaded ? "loaded" : "failed: network error");
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows a loaded ad once; the player then closes it. */
    public void show() {
        if (!loaded) {
            Log.w(TAG, "show: no ad loaded");
            return;
        }
        loaded = false;
        Log.i(TAG, "show " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "closed");
            if (listener != null) {
                listener.onAdClosed();
            }
        });
    }
}
