/*
 * Stand-in for a StartApp full-screen ad (the ad service is not part of this project). It draws
 * nothing and logs, under the tag StartApp, each ad it is asked to load or show.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    static final String TAG = "StartApp";

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        Log.i(TAG, "loadAd");
    }

    public void showAd() {
        Log.i(TAG, "showAd");
    }
}
