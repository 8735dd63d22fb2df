/*
 * Stand-in for the GCM client library (the push service is not part of this project). It keeps
 * the app's registration id in shared preferences; register stores a new id as the service's
 * answer and unregister clears it. It logs under the tag GCMRegistrar.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {
    static final String TAG = "GCMRegistrar";
    private static final String REG_ID = "regId";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = "APA91" + UUID.randomUUID().toString().replace("-", "");
        prefs(context).edit().putString(REG_ID, regId).commit();
        Log.i(TAG, "registered with " + String.join(",", senderIds) + ": " + regId);
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove(REG_ID).commit();
        Log.i(TAG, "unregistered");
    }

    public static void onDestroy(Context context) {
        Log.i(TAG, "onDestroy");
    }
}
