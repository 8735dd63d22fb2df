/*
 * Hosts the Unity player as a native activity and layers ad overlays over it, switching them as
 * the game reports scenes. onCreate builds the Unity view first. It then registers for GCM, starts
 * StartApp and preloads interstitials, adds a bottom banner overlay, and builds the XTAD top
 * overlay; that order matters because showxtadapp calls xtad, so xtad must already exist. Unity
 * calls UnitySendToAndroidWithItemInfo with a scene or button code, which may show an interstitial
 * through showads and sets overlay visibility through showbannerapp. Lifecycle, key and touch
 * events are forwarded to the UnityPlayer, and MobclickAgent is told of pause and resume.
 */
package com.jaldelin.hunter;

import android.app.NativeActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.qinzgame.myads.gaqz.XTAD;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends NativeActivity
{
	/**
	 * Self-reference set at the start of onCreate; the toast helpers use it as their Context.
	 */
	private UnityPlayerNativeActivity _instance;
    /**
     * Owned by this activity: created in onCreate, set as the content view and quit in onDestroy;
     * every input and lifecycle hook below forwards to it.
     */
    protected UnityPlayer mUnityPlayer;

    //Units Number List
    public int MainmenuScene = 1;
    /**
     * Each value matches a case label in UnitySendToAndroidWithItemInfo, e.g. GameScene 7 selects
     * case 7, which hides both overlays.
     */
    public int OptionScene = 2;
    public int ModeScene = 3;
    public int LevelScene = 4;
    public int ShopScene = 5;
    public int LoadingScene = 6;
    public int GameScene = 7;
    public int PauseScene = 8;
    public int MissionCompleteScene = 9;
    public int MissionFailScene = 10;
    public int WeaponBtn = 11;
    public int RateBtn = 12;
    public int OptionBtn = 13;
    public int PlayBtn = 14;
    public int ModeBtn = 15;
    public int LevelBtn = 16;
    public int BuyBtn = 17;
    public int BackBtn = 18;
    public int PauseBtn = 19;
    public int ResumeBtn = 20;
    public int MainmenuBtn = 21;
    public int RetryBtn = 22;

    public int NextBtn = 23;
    public int GetEscape = 24;

	//Start Ads
    private InterstitialAd interstitial;
    /**
     * Preloaded at start by initialads and reloaded after each close, so displayInterstitial can
     * show it at once; the interstitial field above is instead rebuilt on every showads call.
     */
    private InterstitialAd init_interstitial;
    private AdView adView;
    /**
     * Full-screen overlay holding the bottom banner; showbannerapp toggles it together with
     * parentLayput_xtad, the overlay built by showxtadapp.
     */
    private RelativeLayout parentLayput;
    public RelativeLayout parentLayput_xtad;

    /**
     * Background GCM server registration, kept so onDestroy can cancel it while it runs.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;

    public ImageView first_image,second_image,third_image,forth_image,present_img;
	
	@Override protected void onCreate (Bundle savedInstanceState)
    {
		_instance = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Passing null to takeSurface leaves the window surface to the view hierarchy, so the
        // UnityPlayer view set below draws into it rather than the native activity's surface
        // callbacks.
        getWindow().takeSurface(null);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        // The setting defaults to true, so the window goes full-screen unless the setting exists
        // and is false.
        if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
            getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView (mUnityPlayer);
        // Focus on the Unity view so that key events reach it.
        mUnityPlayer.requestFocus();

        // Add GCM
        addGCM();
        // Add Start App
        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
        // Add StartApp ads
        startAppAd.loadAd();

        // Add Ads on Loading them
        initialads();

        // Add Banner Ads
        addbanner();
        // Must be built before showxtadapp runs, because that method passes views to
        // xtad.getRootView.
        xtad = new XTAD(UnityPlayerNativeActivity.this, jfnew, jfall, jfexit,jfads);
        showxtadapp();
        xtad.addJFQ();
        xtad.start(); //初始化

        xtad.setCacheMemory(true);
        //调用以下函数，所有程序开始一次性预下载
        xtad.setDownAllAtStart(true);
        //预下载结果监听接口
        xtad.setResultForDown(new XTAD.resultForDown() {
            //接口定义的方法
            public void loadFinsh() {
                // loadFinsh may arrive off the UI thread, so it only posts message 0 to mHandler,
                // which runs xtad.showDialog on the thread that created the activity; sjpadsready
                // lets only the first completion send it.
                Message message = mHandler.obtainMessage();
                message.what = 0;
                if (!sjpadsready) {
                    message.sendToTarget();
                    sjpadsready = true;
                }
            }
        });
        //广告开关监听接口
        xtad.setResultForDownads(new XTAD.resultForDownads() {
            //接口定义的方法
            public void loadFinshads() {
                // adsproperty stays 0 until this listener has run.
                adsproperty = xtad.getads();
            }
        });

        xtad.start(); //初始化
    }

    /**
     * Entry point called from Unity with a scene or button code. Banner modes: 0 shows both
     * overlays, 1 only the XTAD overlay, 2 only the banner, and 3 neither. For example, code 10
     * (mission fail) requests an interstitial and then mode 1, leaving the XTAD overlay visible
     * and the banner hidden. Codes without a case, such as 9, fall to default and change nothing.
     */
    public void UnitySendToAndroidWithItemInfo(int item){
        switch (item){
            case 1://MainMenu
                showadmobadsUI();
                showbannerapp(3);
                break;
            case 2://Option Scene
                showbannerapp(0);
                break;
            case 3://Mode Scene
                showbannerapp(2);
                break;
            case 4://Level Scene
                showbannerapp(3);
                break;
            case 5://Shop Scene
                showbannerapp(3);
                break;
            case 6://Loading Scene
                showadmobadsUI();
                showbannerapp(0);
                break;
            case 7://Game Scene
                showbannerapp(3);
                break;
            case 8://Pause Scene
                showadmobadsUI();
                showbannerapp(0);
                break;
            case 10://Mission Fail Scene
                showadmobadsUI();
                showbannerapp(1);
                break;
            case 12://Rate Button
                showrateUI();
                break;
            case 20://Resume Button
                showbannerapp(3);
                break;
            case 22://Retry Button
                showbannerapp(3);
                break;
            case 24://GetEscapeButton
                showxtadadsUI();
                break;
            case 23://NextButton
                showbannerapp(3);
                break;
            default:
                break;
        }

    }

    /**
     * Toasts must be shown on the UI thread, so the call is posted with runOnUiThread; an
     * exception while posting is logged rather than thrown back to the caller.
     */
    private void ShowMSG(final String msg)
    {
    	try
        {
			runOnUiThread(new Runnable(){
	            public void run (){
	                Toast.makeText(UnityPlayerNativeActivity.this._instance, msg, Toast.LENGTH_SHORT).show();
	            }
	    	});
        }
    	catch (Exception e)
        {
            Log.e("error","error",e);
        }
    }
	
    private void onLevelCompleteUI(final int adspoint)
	{
		try
        {
			runOnUiThread(new Runnable(){
	            public void run (){
               	if(adspoint == 1 || adspoint == 2)
                    {
                    }
	            }
	    	});
        }
    	catch (Exception e)
        {
            Log.e("djjd","error",e);
        }
	}

    public void buySuccessJava(final int realIndex)
    {
        // Reports a billing result to Unity by calling OnBillingResult on the object named
        // "CashShop(Clone)", always with the string argument "2000".
        UnityPlayer.UnitySendMessage("CashShop(Clone)", "OnBillingResult", "2000");
    }
    /**
     * Shows a fixed not-enough-coins toast on the UI thread.
     */
    private void showstatetoastUI(final int item)
    {
        try
        {
            runOnUiThread(new Runnable(){
                public void run (){
                    Toast.makeText(UnityPlayerNativeActivity.this._instance, "Your Coins is not enough!", Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception e)
        {
            Log.e("djjd","error",e);
        }
    }





    /**
     * Unity calls arrive on its own thread, so showads is posted to the UI thread, where the ad
     * objects are created and shown.
     */
    private void showadmobadsUI()
    {
        try
        {
            runOnUiThread(new Runnable(){
                public void run (){
                    showads();
                }
            });
        }
        catch (Exception e)
        {
            Log.e("djjd","error",e);
        }
    }

    private void showxtadadsUI()
    {
        try
        {
            runOnUiThread(new Runnable(){
                public void run (){
                    // Passes true to showBigImageExit; what the flag selects is decided inside
                    // XTAD.
                    xtad.showBigImageExit(true);
                }
            });
        }
        catch (Exception e)
        {
            Log.e("djjd","error",e);
        }
    }
    private void showxtadadsmoreUI()
    {
        try
        {
            runOnUiThread(new Runnable(){
                public void run (){
                    xtad.showMore(false);
                }
            });
        }
        catch (Exception e)
        {
            Log.e("djjd","error",e);
        }
    }

    /**
     * Picks one of two interstitial sources at random, on the UI thread.
     */
    private void showxtadadmobrandomadsUI()
    {
        try
        {
            runOnUiThread(new Runnable(){
                public void run (){
                    // Math.random is in [0,1), so r is in [1,11) and the cast gives 1 through 10;
                    // values 1 to 6 (six in ten) show the XTAD dialog, and values 7 to 10 show the
                    // preloaded interstitial.
                    double r = 1 + Math.random() * 10;
                    int randomresult = (int)r;
                    if(randomresult < 7)
                    {
                        xtad.showDialog();
                    }
                    else
                    {
                        displayInterstitial();
                        // Starts loading a fresh interstitial for the next call.
                        initialads();
                    }
                }
            });
        }
        catch (Exception e)
        {
            Log.e("djjd","error",e);
        }
    }

	@Override protected void onPause() {
    	super.onPause();
        // Pairs with MobclickAgent.onResume so that sessions are tracked; Unity is paused after
        // the analytics call.
        MobclickAgent.onPause(this);
        mUnityPlayer.pause();
    }
	
	@Override protected void onResume() {
    	super.onResume();
        MobclickAgent.onResume(this);
        mUnityPlayer.resume();
    }
    
    /**
     * Keeps the Unity player in step with configuration and focus changes.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
    	// ACTION_MULTIPLE events would otherwise reach onKeyMultiple, which is not forwarded, so
    	// they go to Unity directly; single presses pass through dispatch to onKeyDown and onKeyUp
    	// below.
    	if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
    		return mUnityPlayer.injectEvent(event);
    	return super.dispatchKeyEvent(event);
    }

    /**
     * Every key press and release goes to Unity only; the Activity's own key handlers are never
     * called.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    	return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return mUnityPlayer.injectEvent(event);
    }

    /**
     * Touch and generic motion events likewise go to Unity alone.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
    	return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event) {
    	return mUnityPlayer.injectEvent(event);
    }
   /**
    * Wraps the banner in a full-screen RelativeLayout pinned to the bottom and adds it with
    * addContentView, so it draws over the game view. The request starts loading right away and the
    * overlay starts visible.
    */
   private void addbanner()
    {
        //Set ad size and id
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
        adView.setAdSize(AdSize.BANNER);

        //create Ad and set it into Layout ParentLayput
        parentLayput = new RelativeLayout(this);
        RelativeLayout.LayoutParams parentLayputParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        parentLayput.addView(adView, layoutParams);
        addContentView(parentLayput, parentLayputParams);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        
        parentLayput.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Each call makes a new interstitial and shows it as soon as it finishes loading, so the ad
	 * appears after a delay. If loading fails, a StartApp ad is shown and another is preloaded.
	 */
	public void showads()
	{
    	interstitial = new InterstitialAd(this);
    	interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                		interstitial.show();
                	} else {
                    Log.d("aa", "Interstitial ad was not ready to be shown.");
                }
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                startAppAd.showAd();
                startAppAd.loadAd();

            }
        });

    	AdRequest adRequest = new AdRequest.Builder()
  		.build();
  		interstitial.loadAd(adRequest);
	}
    /**
     * A field initializer, so it exists before onCreate calls loadAd on it.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Preloads init_interstitial; after each close the listener loads another, so one is usually
     * ready for displayInterstitial. On a load failure a StartApp ad is preloaded as the fallback.
     */
    public void initialads()
    {
        init_interstitial = new InterstitialAd(this);
        init_interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        init_interstitial.loadAd(adRequest);

        init_interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                init_interstitial.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                startAppAd.loadAd();
            }
        });
    }
    /**
     * Shows the preloaded interstitial if it is ready; otherwise falls back to StartApp and
     * preloads the next StartApp ad.
     */
    public void displayInterstitial() {
        if (init_interstitial.isLoaded()) {
            init_interstitial.show();
        } else {
            startAppAd.showAd();
            startAppAd.loadAd();
        }
    }
    private void showrateUI()
    {
        try
        {
            runOnUiThread(new Runnable(){
                public void run (){
                    Rate();
                }
            });
        }
        catch (Exception e)
        {
            Log.e("djjd","error",e);
        }
    }

    /**
     * Opens this app's own store listing, built from its package name, in the store app's browser
     * activity named here; NEW_TASK starts it in its own task. If that activity is absent, the
     * ActivityNotFoundException is logged and nothing opens.
     */
    public void Rate()
    {
        Uri uri = Uri.parse("market://details?id=" +
                getPackageName());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.setClassName("com.android.vending","com.android.vending.AssetBrowserActivity");
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            startActivity(it);
        }
        catch (ActivityNotFoundException e)
        {
            Log.e("djjd","error",e);
        }
    }

    /**
     * These four strings are handed to the XTAD constructor in onCreate.
     */
    String jfnew = "http://ads.example/api/a.php?cid=007002";  //应用 cid参数值
    String jfall = "http://ads.example/api/a.php?cid=007001";  //应用系列广告 cid参数值
    String jfexit = "http://ads.example/api/a.php?cid=007001"; //应用退出广告 cid参数值
    String jfads = "http://ad.ads.example/new/kv.php?type=jiaping&k=TankBattle";
    XTAD xtad;
    private boolean sjpadsready = false;
    // 开关
    private int adsproperty = 0;

    private boolean isfailedshow = false;
    /**
     * Created as a field, so it is bound to the thread that constructs the activity; message 0
     * shows the XTAD dialog, and other codes do nothing.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                xtad.showDialog();
            }
        }
    };

    /**
     * Posts showxtadapp to the UI thread for callers on other threads.
     */
    public void showxtadappUI()
    {
        try
        {
            runOnUiThread(new Runnable(){
                public void run (){
                    showxtadapp();
                }
            });
        }
        catch (Exception e)
        {
            Log.e("djjd","error",e);
        }
    }

    private boolean xtadshowed = false;
    /**
     * The first call inflates the layout, hands its image views to xtad.getRootView and adds the
     * view top-aligned in a full-screen overlay; later calls only make that overlay visible again.
     * It must run on the UI thread after xtad is created.
     */
    public void showxtadapp()
    {
        if(parentLayput_xtad == null)
        {
            View mView = LayoutInflater.from(getBaseContext()).inflate(R.layout.xxtadshow, null);

            first_image = mView.findViewById(R.id.simage1);
            second_image = mView.findViewById(R.id.simage2);
            third_image = mView.findViewById(R.id.simage3);
            forth_image = mView.findViewById(R.id.simage4);
            present_img = mView.findViewById(R.id.present_image);
            xtad.getRootView(UnityPlayerNativeActivity.this, first_image,present_img, third_image, forth_image,null,null,null,null);

            parentLayput_xtad = new RelativeLayout(this);
            RelativeLayout.LayoutParams parentLayputParams2 =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            RelativeLayout.LayoutParams layoutParams1 =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP , RelativeLayout.TRUE);

            parentLayput_xtad.addView(mView, layoutParams1);
            addContentView(parentLayput_xtad, parentLayputParams2);

        }
        else
        {
            parentLayput_xtad.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets both overlays from mode, with the mode values listed at UnitySendToAndroidWithItemInfo.
     * It relies on addbanner and showxtadapp having built both layouts in onCreate.
     */
    public void showbannerapp(final int mode)
    {
        try
        {
            runOnUiThread(new Runnable(){
                public void run (){
                    if (mode == 0)
                    {
                        parentLayput_xtad.setVisibility(View.VISIBLE);
                        parentLayput.setVisibility(View.VISIBLE);
                    }
                    else if(mode == 1)
                    {
                        parentLayput_xtad.setVisibility(View.VISIBLE);
                        parentLayput.setVisibility(View.INVISIBLE);
                    }
                    else if(mode == 2)
                    {
                        parentLayput_xtad.setVisibility(View.INVISIBLE);
                        parentLayput.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        parentLayput_xtad.setVisibility(View.INVISIBLE);
                        parentLayput.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        catch (Exception e)
        {
            Log.e("ll", "购买过程发送异常", e);
        }
    }


    @Override
    protected void onDestroy ()
    {
    	// Unity is shut down before the GCM cleanup and before super.onDestroy.
    	mUnityPlayer.quit();

        if (mRegisterTask != null) {
            // Cancels a registration still running so it does not outlive the activity;
            // onPostExecute clears the field when the task ends normally.
            mRegisterTask.cancel(true);
        }
        try
        {
            // Exceptions from GCMRegistrar.onDestroy are swallowed so that super.onDestroy still
            // runs.
            GCMRegistrar.onDestroy(this);
        }
        catch(Exception e)
        {

        }
    	super.onDestroy();
    }

    /**
     * Does nothing unless CheckPackage reports the package named here as installed. An empty
     * registration id means none is stored yet, so GCM registration starts; otherwise the stored
     * id is sent to the app server off the UI thread.
     */
    public void addGCM()
    {
        CheckPackage chk = new CheckPackage();
        if(chk.isInstall("com.google.android.gsf",UnityPlayerNativeActivity.this))
        {
            final String regId = GCMRegistrar.getRegistrationId(this);
            Log.v("StringID=", regId);
            System.out.println(regId);
            Toast.makeText(UnityPlayerNativeActivity.this,regId, Toast.LENGTH_SHORT).show();
            if (regId.equals("")) {
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            } else {
                // Device is already registered on GCM, register it with the server.
                // Try to register again, but not in the UI thread.
                // It's also necessary to cancel the task in onDestroy().
                final UnityPlayerNativeActivity activity = this;
                mRegisterTask  = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        boolean registered =
                                ServerUtilities.register(activity, regId);
                        // Registration with the app server failed, so
                        // unregister the device from GCM.
                        if (!registered) {
                            GCMRegistrar.unregister(activity);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Clears the field so onDestroy will not cancel a task that has already
                        // finished.
                        mRegisterTask = null;
                    }
                };
                mRegisterTask.execute(null, null, null);
            }
        }
    }
}
