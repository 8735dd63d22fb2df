/* Stand-in for the StartApp ad SDK's set-up (the ad service is not part of this project); it logs under the tag StartApp. */
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public final class StartAppSDK {
    public static void init(Activity activity, String developerId, String appId, boolean returnAds) {
        Log.i(StartAppAd.TAG, "init " + appId + (returnAds ? " with return ads" : ""));
    }
}
