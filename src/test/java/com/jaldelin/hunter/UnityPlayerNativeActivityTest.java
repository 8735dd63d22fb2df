/*
 * Checks the activity as the game engine drives it: lifecycle through an ActivityController,
 * commands through reflective calls, and results read back from toasts, started intents, overlay
 * visibility and the messages the ad, GCM, analytics and Unity classes log under their own tags.
 * Every test calls launch first, which runs the full setup and drains the main looper, so
 * asynchronous ad answers and XTAD callbacks have already arrived. Push tests install the gsf
 * package before launch and add an AppServer when the server path is exercised.
 */
package com.jaldelin.hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdView;
import com.jaldelin.hunter.server.AppServer;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
    /**
     * Message InterstitialAd logs only when an ad is actually shown, which tells a shown
     * interstitial apart from a mere load.
     */
    private static final String AD = "show YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<UnityPlayerNativeActivity> controller;
    private UnityPlayerNativeActivity activity;

    private void launch() {
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        activity = controller.get();
        // Delivers the posted ad answers and XTAD preload callbacks that setup queued.
        idle();
    }

    private void installGoogleServices() {
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs(String tag) {
        // Messages for one tag in logging order; tests call ShadowLog.clear to look at a single
        // step.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Calls a method by name, private ones too, as Unity's AndroidJavaObject.Call does. */
    private void call(String name, Object... args) throws Exception {
        // Invokes every declared method with this name and argument count, so same-arity overloads
        // would all run.
        for (Method method : UnityPlayerNativeActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(activity, args);
            }
        }
        idle();
    }

    private Object field(String name) throws Exception {
        Field field = UnityPlayerNativeActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private void offline() {
        // With no active network, AdRequest answers "not loaded", so later ad loads fail with a
        // network error.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /**
     * Two characters: X when the XTAD panel is visible and B when the banner overlay is; "X."
     * means panel shown, banner hidden.
     */
    private String overlays() throws Exception {
        return (activity.parentLayput_xtad.getVisibility() == View.VISIBLE ? "X" : ".")
                + (((View) field("parentLayput")).getVisibility() == View.VISIBLE ? "B" : ".");
    }

    private void waitForRegistration() throws Exception {
        for (int i = 0; i < 200 && activity.mRegisterTask != null; i++) {
            Thread.sleep(25);
            idle();
        }
        // Fails the test if the task is still running after the 5 s wait.
        assertNull(activity.mRegisterTask);
    }

    @Test
    public void launchShowsThePlayerAndBothOverlaysAndStartsTheAds() throws Exception {
        launch();
        assertTrue(activity.mUnityPlayer.isFocused());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("XB", overlays());
        assertTrue(((ViewGroup) field("parentLayput")).getChildAt(0) instanceof AdView);
        // The count is the number of non-null ImageViews the activity handed to XTAD.getRootView.
        assertTrue(logs("XTAD").contains("getRootView 4 views"));
        assertEquals(Arrays.asList("init YOUR_STARTAPP_APP_ID with return ads", "loadAd"), logs("StartApp"));
        assertEquals(Arrays.asList("loadAd YOUR_ADMOB_INTERSTITIAL_UNIT_ID", "loaded"), logs("InterstitialAd"));
        assertEquals(Arrays.asList("loadAd YOUR_ADMOB_BANNER_UNIT_ID", "banner loaded"), logs("AdView"));
    }

    @Test
    public void xtadDialogShowsOnceHoweverOftenThePreloadFinishes() throws Exception {
        launch();
        // A second preload on top of the one launch started, so loadFinsh reaches the activity
        // twice.
        activity.xtad.start();
        idle();
        assertEquals(1, logs("XTAD").stream().filter("showDialog"::equals).count());
        assertEquals(1, field("adsproperty"));
    }

    @Test
    public void sceneAndButtonCodesSetTheOverlaysAndAds() throws Exception {
        launch();
        // Each entry is code, overlays and outcome; "10 X. ad" means code 10 leaves the panel
        // shown, the banner hidden, and an interstitial shown.
        List<String> expected = Arrays.asList("1 .. ad", "2 XB ", "3 .B ", "4 .. ", "5 .. ", "6 XB ad", "7 .. ",
                "8 XB ad", "9 XB ", "10 X. ad", "11 XB ", "12 XB rate", "20 .. ", "22 .. ", "23 .. ",
                "24 XB exit", "99 XB ");
        List<String> actual = new ArrayList<>();
        for (String line : expected) {
            int code = Integer.parseInt(line.split(" ")[0]);
            // Every code starts from the state showbannerapp(0) leaves, and logs are cleared so
            // only that code's output is judged.
            activity.showbannerapp(0);
            idle();
            ShadowLog.clear();
            activity.UnitySendToAndroidWithItemInfo(code);
            idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Outcomes are checked in order: a shown interstitial wins over a started activity
            // (rate), which wins over the XTAD exit image.
            actual.add(code + " " + overlays() + " " + (logs("InterstitialAd").contains(AD) ? "ad"
                    : started != null ? "rate" : logs("XTAD").contains("showBigImageExit true") ? "exit" : ""));
        }
        assertEquals(expected, actual);
    }

    @Test
    public void showxtadappMakesThePanelOnceAndShowsItAgain() throws Exception {
        launch();
        View panel = activity.parentLayput_xtad;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Compared afterwards to show that a second showxtadappUI adds no new panel.
        int children = content.getChildCount();
        activity.showbannerapp(2);
        idle();
        activity.showxtadappUI();
        idle();
        assertSame(panel, activity.parentLayput_xtad);
        assertEquals(children, content.getChildCount());
        assertEquals("XB", overlays());
        // getRootView logged once across launch and the second show proves the panel's views are
        // built only once.
        assertEquals(1, logs("XTAD").stream().filter(msg -> msg.startsWith("getRootView")).count());
    }

    @Test
    public void showadsShowsANewInterstitialOnlineAndAStartAppAdOffline() {
        launch();
        ShadowLog.clear();
        activity.showads();
        idle();
        assertTrue(logs("InterstitialAd").contains(AD));
        assertEquals(0, logs("StartApp").size());

        // Going offline after launch; the test expects no interstitial shown and StartApp to show
        // then load instead.
        offline();
        ShadowLog.clear();
        activity.showads();
        idle();
        assertTrue(!logs("InterstitialAd").contains(AD));
        assertEquals(Arrays.asList("showAd", "loadAd"), logs("StartApp"));
    }

    @Test
    public void preloadedInterstitialShowsReloadsAfterClosingAndFallsBackToStartApp() {
        launch();
        ShadowLog.clear();
        activity.displayInterstitial();
        idle();
        // Expected order: show, the player's posted close, a reload from the close, and its answer
        // on idle.
        assertEquals(Arrays.asList(AD, "closed", "loadAd YOUR_ADMOB_INTERSTITIAL_UNIT_ID", "loaded"),
                logs("InterstitialAd"));

        offline();
        // Reloads while offline, so the interstitial answers failed before displayInterstitial
        // runs.
        activity.initialads();
        ShadowLog.clear();
        activity.displayInterstitial();
        idle();
        assertEquals(Arrays.asList("showAd", "loadAd", "loadAd"), logs("StartApp"));
    }

    @Test
    public void randomAdShowsTheXtadDialogOrTheInterstitialAndPreloadsAgain() throws Exception {
        launch();
        Set<String> seen = new HashSet<>();
        // 40 rounds so that both random outcomes are seen; each round must produce exactly one of
        // them.
        for (int i = 0; i < 40; i++) {
            ShadowLog.clear();
            call("showxtadadmobrandomadsUI");
            boolean dialog = logs("XTAD").contains("showDialog");
            boolean interstitial = logs("InterstitialAd").containsAll(
                    Arrays.asList(AD, "loadAd YOUR_ADMOB_INTERSTITIAL_UNIT_ID"));
            assertNotEquals(dialog, interstitial);
            seen.add(dialog ? "dialog" : "interstitial");
        }
        assertEquals(2, seen.size());
    }

    @Test
    public void moreGamesGoToXtad() throws Exception {
        launch();
        call("showxtadadsmoreUI");
        assertTrue(logs("XTAD").contains("showMore false"));
    }

    @Test
    public void rateOpensTheGamesPlayStorePageInANewTask() throws Exception {
        launch();
        call("showrateUI");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.jaldelin.hunter", intent.getDataString());
        assertEquals("com.android.vending.AssetBrowserActivity", intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());

        // Without that store activity the tap does nothing, and the game keeps running.
        shadowOf(app).checkActivities(true);
        activity.Rate();
    }

    @Test
    public void purchaseResultGoesToTheCashShop() {
        launch();
        activity.buySuccessJava(3);
        assertTrue(logs("UnityPlayer").contains("UnitySendMessage CashShop(Clone).OnBillingResult(2000)"));
    }

    @Test
    public void messagesShowAsToastsAndLevelCompleteShowsNothing() throws Exception {
        launch();
        call("ShowMSG", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        call("showstatetoastUI", 1);
        assertEquals("Your Coins is not enough!", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        call("onLevelCompleteUI", 1);
        // An unchanged toast count shows onLevelCompleteUI raised no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void lifecycleAndInputReachUnityAndTheAnalyticsSession() throws Exception {
        // Debug mode makes MobclickAgent log its session lines under its tag.
        MobclickAgent.setDebugMode(true);
        launch();
        controller.pause();
        controller.resume();
        // Umeng logs from its own thread; a resume before this test's may be unpaired.
        String analytics = "";
        // Polls up to 150 × 20 ms = 3 s while fewer than two " session: " markers exist; indexOf
        // equals lastIndexOf until a second appears.
        for (int i = 0; i < 150 && analytics.indexOf(" session: ") == analytics.lastIndexOf(" session: "); i++) {
            Thread.sleep(20);
            analytics = String.join("\n", logs("MobclickAgent"));
        }
        int first = analytics.indexOf(" session: ");
        assertTrue(analytics, first >= 0 && first != analytics.lastIndexOf(" session: ")
                && !analytics.substring(first).contains("called before"));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The same instance means the activity was kept through the orientation change rather than
        // recreated.
        assertSame(activity, controller.get());
        controller.windowFocusChanged(false);
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // This constructor builds a multiple-character key event, a second kind of key input that
        // must also reach Unity.
        activity.dispatchKeyEvent(new KeyEvent(now, "abc", 0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 10, 10, 0));
        // Keeps the first word of each UnityPlayer message, the name of the call that reached the
        // player.
        List<String> unity = logs("UnityPlayer").stream().map(msg -> msg.split(" ")[0]).collect(Collectors.toList());
        // The first resume comes from launch; each of the four input events must produce one
        // injectEvent.
        assertEquals(Arrays.asList("resume", "pause", "resume", "configurationChanged", "windowFocusChanged",
                "injectEvent", "injectEvent", "injectEvent", "injectEvent"), unity);
    }

    @Test
    public void pushRegistrationNeedsGoogleServicesAndRegistersWithTheSender() {
        launch();
        // Without the gsf package, launch does no GCM work and no id is stored.
        assertEquals(0, logs("GCMRegistrar").size());
        assertEquals("", GCMRegistrar.getRegistrationId(app));

        installGoogleServices();
        // Second launch with the package present and no id yet, so registration with the sender
        // happens.
        launch();
        String regId = GCMRegistrar.getRegistrationId(app);
        assertTrue(logs("GCMRegistrar").contains("registered with YOUR_GCM_SENDER_ID: " + regId));
        assertNull(activity.mRegisterTask);
    }

    @Test
    public void knownIdGoesToTheAppServerOrIsUnregisteredWhenTheServerDoesNotTakeIt() throws Exception {
        installGoogleServices();
        // Storing an id before launch sends the activity down the path that reports a known id to
        // the app server.
        GCMRegistrar.register(app, "sender");
        String regId = GCMRegistrar.getRegistrationId(app);
        AppServer server = new AppServer(app);
        try {
            launch();
            waitForRegistration();
            assertEquals(Arrays.asList(regId), server.ids);
            assertEquals(regId, GCMRegistrar.getRegistrationId(app));
            // AppServer answers 400 to an empty id, so register returns false.
            assertTrue(!ServerUtilities.register(app, ""));
        } finally {
            server.stop();
        }
        // With the server stopped the connection fails, and the id is expected to be unregistered.
        launch();
        waitForRegistration();
        assertEquals("", GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void destroyQuitsUnityCancelsTheRegistrationAndEndsGcm() {
        installGoogleServices();
        GCMRegistrar.register(app, "sender");
        // An executor that drops tasks keeps the registration task pending, so destroy has a
        // running task to cancel.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        launch();
        AsyncTask<Void, Void, Void> task = activity.mRegisterTask;
        controller.pause().stop().destroy();
        assertTrue(task.isCancelled());
        assertTrue(logs("UnityPlayer").contains("quit"));
        assertTrue(logs("GCMRegistrar").contains("onDestroy"));
    }
}
