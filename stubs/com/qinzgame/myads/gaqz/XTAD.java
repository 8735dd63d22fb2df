/*
 * Stand-in for the XTAD cross-promotion ad SDK (the ad service is not part of this project). It
 * draws nothing and logs under the tag XTAD. No ad server is here: start() finishes its preload
 * later on the main thread and reports to whichever listeners are set by then; its ads switch is
 * on (1).
 */
package com.qinzgame.myads.gaqz;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

public class XTAD {
    static final String TAG = "XTAD";

    public interface resultForDown {
        void loadFinsh();
    }

    public interface resultForDownads {
        void loadFinshads();
    }

    private resultForDown downListener;
    private resultForDownads adsListener;

    public XTAD(Activity activity, String newUrl, String allUrl, String exitUrl, String adsUrl) {
        Log.i(TAG, "created for " + adsUrl);
    }

    public void addJFQ() {
        Log.i(TAG, "addJFQ");
    }

    public void setCacheMemory(boolean cache) {
    }

    public void setDownAllAtStart(boolean downAll) {
    }

    public void setResultForDown(resultForDown listener) {
        downListener = listener;
    }

    public void setResultForDownads(resultForDownads listener) {
        adsListener = listener;
    }

    public void start() {
        Log.i(TAG, "start");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (downListener != null) {
                downListener.loadFinsh();
            }
            if (adsListener != null) {
                adsListener.loadFinshads();
            }
        });
    }

    public int getads() {
        return 1;
    }

    /** Takes the views that show the promoted apps' icons; null slots are left out. */
    public void getRootView(Activity activity, ImageView... views) {
        int count = 0;
        for (ImageView view : views) {
            if (view != null) {
                count++;
            }
        }
        Log.i(TAG, "getRootView " + count + " views");
    }

    public void showDialog() {
        Log.i(TAG, "showDialog");
    }

    public void showBigImageExit(boolean exit) {
        Log.i(TAG, "showBigImageExit " + exit);
    }

    public void showMore(boolean more) {
        Log.i(TAG, "showMore " + more);
    }
}
