/*
 * Sets up a device where com.google.android.gsf is installed, starts the AppServer on the
 * server_url address, and builds the activity through Robolectric's full setup. Then each entry of
 * the calls property is turned into a reflective call on UnityPlayerNativeActivity, one name and
 * at most one argument per entry. After launch and after every call, show drains the main looper
 * and waits for registration to finish. It prints only what changed since the previous step; the
 * two counters carry that state between steps.
 */
package com.jaldelin.hunter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.jaldelin.hunter.server.AppServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the activity on a device where com.google.android.gsf is
 * installed and the app server stand-in runs, then this plays the Unity engine's part, calling
 * the activity's methods by name, private ones too, from -Dcalls="name arg, name arg", and
 * prints what a player would see once the registration task has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    /**
     * Number of ShadowLog entries already printed; show prints from this index on, so each step
     * lists only its own new log lines.
     */
    private int logsShown;
    /**
     * Toast count already reported; a toast is printed only when the count has grown since the
     * previous step.
     */
    private int toastsShown;

    @Test
    public void play() throws Exception {
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
        AppServer server = new AppServer(RuntimeEnvironment.getApplication());
        UnityPlayerNativeActivity activity =
                Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        show(activity, "launch");
        // For -Dcalls="showbannerapp 2, showrateUI" the entries become name showbannerapp with
        // argument "2", and showrateUI with none. An unset property yields one empty entry, which
        // the check below skips.
        for (String call : System.getProperty("calls", "").split(",")) {
            String[] words = call.trim().split(" ", 2);
            if (words[0].isEmpty()) {
                continue;
            }
            Method method = null;
            // With overloads the last matching declared method wins; methods taking two or more
            // parameters can never be picked.
            for (Method m : UnityPlayerNativeActivity.class.getDeclaredMethods()) {
                if (m.getName().equals(words[0]) && m.getParameterCount() <= 1) {
                    method = m;
                }
            }
            if (method == null) {
                System.out.println("== " + call.trim() + "\nno such method: " + words[0]);
                continue;
            }
            method.setAccessible(true);
            // With no argument given, an int method gets "" and parseInt throws, which the catch
            // below reports as a failed call.
            String arg = words.length > 1 ? words[1] : "";
            try {
                if (method.getParameterCount() == 0) {
                    method.invoke(activity);
                } else if (method.getParameterTypes()[0] == int.class) {
                    method.invoke(activity, Integer.parseInt(arg));
                } else {
                    method.invoke(activity, arg);
                }
            } catch (Exception e) {
                // Errors thrown inside the called method reach here wrapped by reflection, so the
                // printed text names that wrapper exception.
                System.out.println(call.trim() + " failed: " + e);
            }
            // Runs even after a failed call, so the state that call left is still printed.
            show(activity, call.trim());
        }
        server.stop();
    }

    private void show(UnityPlayerNativeActivity activity, String step) throws Exception {
        // Runs work posted to the main thread, such as ad answers and XTAD's preload callbacks,
        // before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits at most 200 × 25 ms = 5 s for mRegisterTask to clear, idling the looper each round
        // so work posted to the main thread can run.
        for (int i = 0; i < 200 && activity.mRegisterTask != null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + step);
        // parentLayput is read through reflection because the test cannot reach it directly, while
        // parentLayput_xtad is read as a plain field.
        Field banner = UnityPlayerNativeActivity.class.getDeclaredField("parentLayput");
        banner.setAccessible(true);
        System.out.println("banner overlay " + visibility((View) banner.get(activity))
                + ", XTAD panel " + visibility(activity.parentLayput_xtad));
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity consumes the intent, so each started activity is printed only
        // once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("started activity: " + started.toUri(0));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logsShown, logs.size())) {
            System.out.println("log " + item.tag + ": " + item.msg);
        }
        logsShown = logs.size();
    }

    /**
     * Any state other than VISIBLE, INVISIBLE or GONE alike, counts as hidden.
     */
    private static String visibility(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
