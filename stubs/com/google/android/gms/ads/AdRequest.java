/*
 * Stand-in for AdMob's ad request (the ad service is not part of this project). No ad server is
 * here: a request is answered later on the main thread, loaded when the device is online and
 * failed with a network error when it is offline.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    interface Answer {
        void loaded(boolean loaded);
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    void answer(final Context context, final Answer answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            answer.loaded(network != null && network.isConnected());
        });
    }
}
