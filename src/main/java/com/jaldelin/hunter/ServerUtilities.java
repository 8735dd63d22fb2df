package com.jaldelin.hunter;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class ServerUtilities
{
    /**
     * Sends the GCM registration id to the app's server (the server_url setting) and returns
     * true only when the server took it with HTTP 200. Runs network I/O: call it off the UI
     * thread.
     */
    public static boolean register(Context context, String regId)
    {
        String url = context.getString(R.string.server_url) + "/register";
        try
        {
            byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try
            {
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
                return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
            }
            finally
            {
                conn.disconnect();
            }
        }
        catch (Exception e)
        {
            Log.e("ServerUtilities", "registration with " + url + " failed", e);
            return false;
        }
    }
}
