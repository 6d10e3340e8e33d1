/*
 * Hosts a native game engine in an activity and links it to device features and Google Mobile Ads.
 * onCreate checks OpenGL ES support, configures and starts the engine with a game URL, picks one
 * set of ad unit IDs, then preloads a rewarded ad and an interstitial ad and adds a bottom banner.
 * The game sends string messages through one named interface, sendToNative, and each message is
 * routed to vibration, URL opening, sharing, ad display, banner visibility or language lookup.
 * Results go back to the game through callExternalInterface with named callbacks. Lifecycle
 * methods pass pause and resume on to the engine and the banner.
 */
package com.lorsalin.swingflight;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.AnyRes;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Locale;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {
    /**
     * Engine wrapper created first in onCreate; every bridge call and lifecycle forward goes
     * through it.
     */
    private EgretNativeAndroid nativeAndroid;

    /**
     * Banner view, null until playBannerAd first runs; later calls reuse it and only request a new
     * ad.
     */
    private AdView mAdView;

    /**
     * Current rewarded ad; it is replaced by a freshly loaded one after it is closed.
     */
    private RewardedAd rwdAd;
    private InterstitialAd mInterstitialAd;
    /**
     * Ad unit IDs for the rewarded, interstitial and banner ads, set in onCreate before any ad
     * object is built from them.
     */
    private String strRwdAd;
    private String strInter;
    private String strBanner;

    /**
     * When true, onCreate uses the fixed unit-ID set; when false, it picks one of two groups at
     * random.
     */
    private boolean isCeShi=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nativeAndroid = new EgretNativeAndroid(this);

        // Without the required GL ES support the activity shows a toast and returns, so no content
        // view, ads or bridge handlers are set up.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * 引擎运行配置
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 60;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        /**
         * 设置外部接口，接口命名会用于外部调用时区分
         */
        setExternalInterfaces();


        /**
         * 设置游戏的url
         */

        String gameUrl = "http://tool.egret-labs.org/Weiduan/game/index.html";
        // Handlers were registered just above, before initialize loads the game from gameUrl; a
        // false result ends onCreate with a toast and no content.
        if (false == nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        // The engine's root frame layout becomes the screen; playBannerAd later adds the banner
        // into this same layout.
        setContentView(nativeAndroid.getRootFrameLayout());


        //初始化广告，非测试模式下随机选择一组广告位
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        if(isCeShi){
            strRwdAd="ca-app-pub-3940256099942544/5224354917";
            strInter="ca-app-pub-3940256099942544/1033173712";
            strBanner="ca-app-pub-3940256099942544/6300978111";
        }else {
            // Math.random() is in [0,1), so bucket runs from 0 to 9 and each group gets five of
            // the ten values: 0.47 gives 4 and group A, 0.5 gives 5 and group B.
            int bucket = (int) (Math.random() * 10);
            if (bucket < 5) {
                strRwdAd = "YOUR_REWARDED_AD_UNIT_ID";
                strInter = "YOUR_INTERSTITIAL_AD_UNIT_ID_A";
                strBanner = "YOUR_BANNER_AD_UNIT_ID_A";
            } else {
                strRwdAd = "YOUR_REWARDED_AD_UNIT_ID";
                strInter = "YOUR_INTERSTITIAL_AD_UNIT_ID_B";
                strBanner = "YOUR_BANNER_AD_UNIT_ID_B";
            }
        }
        // Must follow the ID choice above because it reads strRwdAd.
        rwdAd = createAndLoadRewardedAd();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(strInter);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // After an interstitial closes, the listener starts loading the next one so that a later
        // interstitialAd message can find an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // This creates mAdView. The lifecycle methods use it only when it exists, since an early
        // return above leaves it null; the banner messages arrive only after a good start.
        playBannerAd();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Engine pause and resume follow the activity's own lifecycle calls.
        nativeAndroid.pause();

        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back tells the engine to exit the game, and the event is then still passed to the
        // default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            nativeAndroid.exitGame();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setExternalInterfaces() {

          //===========================================================
          //===js与安卓交互
          //===========================================================
          nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
              @Override
              public void callback(String message) {
                  // Null or empty messages are ignored; any other string not matched below is also
                  // dropped without a reply.
                  if(isEmpty(message)) {
                      return;
                  }
                  // Both vibration messages share one handler, which picks the duration from the
                  // message itself.
                  if(message.equals("vibrateFunc")||message.equals("deadVibrateFunc")){
                      sendVibratorFunc(message);
                  }else if(message.equals("openUrlFunc")){
                      openUrlFunc();
                  }else if(message.equals("shareFunc")){
                      shareFunc();
                  }else if(message.equals("rewardedVideoAd")){
                      openRewardedVideoAd();
                  }else if(message.equals("interstitialAd")){
                      openInterstitialAd();
                  }else if(message.equals("refreshBannerAd")){
                      playBannerAd();
                  }else if(message.equals("bannerAdVis_true")){
                      // Showing resumes the banner before making it visible; hiding pauses it and
                      // removes it from the layout with GONE.
                      mAdView.resume();
                      mAdView.setVisibility(View.VISIBLE);
                  }else if(message.equals("bannerAdVis_false")){
                      mAdView.pause();
                      mAdView.setVisibility(View.GONE);
                  }else if(message.equals("default_language")){
                      // The answer goes back through the backLanguage callback, since this
                      // callback returns nothing.
                      sendLanguage();
                  }
              }
          });
    }

    //==============================================================
    //==========获取系统语言
    //==============================================================

    private void sendLanguage() {
        // getLanguage gives only the language code, for example "en" for an English locale
        // whatever its region.
        String locale = Locale.getDefault().getLanguage();//获取"语言"
        nativeAndroid.callExternalInterface("backLanguage", locale);
    }

    //==================================================================
    //==========震动
    //==================================================================

    //震动
    protected void sendVibratorFunc(String vibration) {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // deadVibrateFunc vibrates for 800 ms and any other message, which from the bridge is only
        // vibrateFunc, for 150 ms; the chosen duration is echoed to the game as a string.
        if (vibration.equals("deadVibrateFunc")) {
            vibrator.vibrate(800);
            nativeAndroid.callExternalInterface("backVibrateFunc", "800");
        } else {
            vibrator.vibrate(150);
            nativeAndroid.callExternalInterface("backVibrateFunc", "150");
        }
    }

    //==============================================================
    //==========打开URL
    //==============================================================
    protected void openUrlFunc(){
        // Opens the fixed address with whatever app handles ACTION_VIEW for it.
        Uri uri = Uri.parse("http://www.developer.example/");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    //==============================================================
    //==========分享
    //==============================================================

    protected void shareFunc() {
        // The drawable is passed as an android.resource URI built from its resource ID, and the
        // chooser lets the user pick the receiving app.
        String uriString = getResourcesUri(R.drawable.share);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriString));
        startActivity(Intent.createChooser(shareIntent,"分享"));
    }


    private String getResourcesUri(@AnyRes int id) {
        Resources resources = getResources();
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                resources.getResourcePackageName(id) + '/' +
                resources.getResourceTypeName(id) + '/' +
                resources.getResourceEntryName(id);
    }

    //==========工具

    protected boolean isEmpty(String string) {
        // Null is checked first, so length() is never called on null.
        return string == null || string.length() == 0;
    }

    //==============================================================
    //==========广告
    //==============================================================
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner exists only if onCreate got past its early returns.
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    public RewardedAd createAndLoadRewardedAd() {
        //激励视频
        RewardedAd rewardAd = new RewardedAd(this,strRwdAd);
        // Load results are not acted on; openRewardedVideoAd checks isLoaded instead.
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
            }
        };
        // Loading starts at once, so the returned ad may still be loading when it is assigned to
        // rwdAd.
        rewardAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardAd;
    }

    public void openRewardedVideoAd(){
        // If no ad is ready, the game is told through backRwardedAdFailFunc instead of waiting for
        // a load.
        if (rwdAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }

                @Override
                public void onRewardedAdClosed() {
                    // Closing reports backRwardedAdCloseFunc whether or not a reward was earned,
                    // then preloads the next ad for the following request.
                    nativeAndroid.callExternalInterface("backRwardedAdCloseFunc", "1");

                    rwdAd = createAndLoadRewardedAd();
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // The reward is reported through its own callback name, separate from the
                    // close report.
                    nativeAndroid.callExternalInterface("backRwardedAdFunc", "1");

                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // Ad failed to display.
                }
            };
            rwdAd.show(this, adCallback);
        } else {
            nativeAndroid.callExternalInterface("backRwardedAdFailFunc", "1");
        }
    }

    public void openInterstitialAd(){
        // An interstitial that has not loaded is skipped, and no message goes back to the game.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void playBannerAd(){
        // The view is built and attached once, so repeated refreshBannerAd messages reuse one
        // view.
        if(null==mAdView){
            mAdView = new AdView(this);
            mAdView.setAdUnitId(strBanner);
            mAdView.setAdSize(AdSize.BANNER);
            FrameLayout rootFrameLayout = nativeAndroid.getRootFrameLayout();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Full width, wrapping its height, anchored bottom-center above the game view, because
            // a FrameLayout draws later children over earlier ones.
            params.gravity = Gravity.CENTER | Gravity.BOTTOM;
            rootFrameLayout.addView(mAdView, params);
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // Each call requests a new ad into the same view, which is how refreshBannerAd refreshes
        // the banner.
        mAdView.loadAd(adRequest);
    }
}
