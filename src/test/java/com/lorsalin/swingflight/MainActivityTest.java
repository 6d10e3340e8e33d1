/*
 * Drives MainActivity under Robolectric and checks what it does from outside: each test sets the
 * device's OpenGL ES version on the shadow ActivityManager, builds the activity, then plays the
 * game's side by handing messages to the "sendToNative" interface. Results are read back through
 * ShadowLog, where MobileAds.TAG lines record ad calls and EgretNativeAndroid.TAG lines record
 * calls into the game, and through the shadows of the vibrator, started activities and toasts. Ad
 * loads only finish once the main looper has been idled for MobileAds.LOAD_MILLIS, so the order of
 * sends and waitForLoads decides which shows succeed.
 */
package com.lorsalin.swingflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so tests can drive later lifecycle steps such as pause, stop and destroy on the same
     * activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * The device configuration must be set before setup(), because checkGlEsVersion reads
     * reqGlEsVersion during the launch and passes only for values of at least 0x20000, so 0 makes
     * it fail.
     */
    private void launch(int reqGlEsVersion) {
        ConfigurationInfo device = new ConfigurationInfo();
        device.reqGlEsVersion = reqGlEsVersion;
        ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setDeviceConfigurationInfo(device);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Launches on an OpenGL ES 2.0 device and lets the first ads load. */
    private void launchAndLoad() {
        launch(0x20000);
        waitForLoads();
    }

    /**
     * Moves the main looper clock forward by LOAD_MILLIS so the delayed tasks posted by loadAd run
     * and mark the ads as loaded.
     */
    private static void waitForLoads() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MobileAds.LOAD_MILLIS));
    }

    /**
     * Reads private fields by name through reflection, so renaming the field in the activity
     * breaks these helpers.
     */
    private EgretNativeAndroid runtime() {
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    private AdView banner() {
        return ReflectionHelpers.getField(activity, "mAdView");
    }

    private void send(String message) {
        runtime().callFromGame("sendToNative", message);
    }

    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Each call into the game is logged as "callExternalInterface name value"; stripping the
     * prefix leaves "name value", for example "backLanguage en".
     */
    private static List<String> replies() {
        return log(EgretNativeAndroid.TAG).stream().filter(line -> line.startsWith("callExternalInterface "))
                .map(line -> line.substring("callExternalInterface ".length())).collect(Collectors.toList());
    }

    @Test
    public void launchConfiguresRuntimeShowsGameAndStartsAdsFromSetAOrB() {
        Set<String> sets = new HashSet<>();
        // Relaunches up to 50 times until both set letters have been seen, and clears the log
        // first so index 2 always refers to this launch's lines.
        for (int i = 0; i < 50 && sets.size() < 2; i++) {
            ShadowLog.clear();
            launch(0x20000);
            List<String> ads = log(MobileAds.TAG);
            // The letter is the last character of the interstitial load line, for example
            // "YOUR_INTERSTITIAL_AD_UNIT_ID_B" gives "B".
            String set = ads.get(2).substring(ads.get(2).length() - 1);
            // The interstitial and the banner must both use the letter picked for this launch.
            assertEquals(List.of("initialize YOUR_ADMOB_APP_ID", "rewarded load YOUR_REWARDED_AD_UNIT_ID",
                    "interstitial load YOUR_INTERSTITIAL_AD_UNIT_ID_" + set,
                    "banner load YOUR_BANNER_AD_UNIT_ID_" + set + " 320x50", "banner resume"), ads);
            sets.add(set);
        }
        assertEquals(Set.of("A", "B"), sets);
        assertEquals(60, runtime().config.fpsLogTime);
        FrameLayout root = runtime().getRootFrameLayout();
        // The runtime's root layout must be the first child of the content view, and the banner
        // the first child of that root.
        assertSame(root, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(banner(), root.getChildAt(0));
        assertEquals(Gravity.CENTER | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
    }

    @Test
    public void unsupportedDeviceShowsToastAndSurvivesLifecycle() {
        // A reqGlEsVersion of 0 fails the version check; the assertions below require that no root
        // is created, that no ad call is made, and that the lifecycle still runs to destroy.
        launch(0);
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        assertNull(runtime().getRootFrameLayout());
        assertTrue(log(MobileAds.TAG).isEmpty());
    }

    /**
     * Makes initialize report failure; the test's instrumentedPackages setting lets Robolectric
     * apply this shadow to a class outside Android.
     */
    @Implements(EgretNativeAndroid.class)
    public static class FailingInitialize {
        @Implementation
        public boolean initialize(String url) {
            return false;
        }
    }

    @Test
    @Config(shadows = FailingInitialize.class, instrumentedPackages = "org.egret.egretnativeandroid")
    public void engineStartFailureShowsToastAndSurvivesLifecycle() {
        launch(0x20000);
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        assertTrue(log(MobileAds.TAG).isEmpty());
    }

    @Test
    public void vibrationsLast150Or800MillisecondsAndAreEchoed() {
        launchAndLoad();
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        send("vibrateFunc");
        // getMilliseconds reports only the most recent vibration, so each duration is checked
        // right after its own message.
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
        send("deadVibrateFunc");
        assertEquals(800, shadowOf(vibrator).getMilliseconds());
        assertEquals(List.of("backVibrateFunc 150", "backVibrateFunc 800"), replies());
    }

    @Test
    public void openUrlStartsViewIntent() {
        launchAndLoad();
        send("openUrlFunc");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.developer.example/"), intent.getData());
    }

    @Test
    public void shareOffersBundledImageInChooser() {
        launchAndLoad();
        send("shareFunc");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals(Uri.parse("android.resource://com.lorsalin.swingflight/drawable/share"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rewardedAdFailsUntilLoadedThenRewardsClosesAndReloads() {
        launch(0x20000);
        send("rewardedVideoAd");
        waitForLoads();
        send("rewardedVideoAd");
        send("rewardedVideoAd");
        assertEquals(List.of("backRwardedAdFailFunc 1", "backRwardedAdFunc 1", "backRwardedAdCloseFunc 1",
                "backRwardedAdFailFunc 1"), replies());
        assertEquals(2, log(MobileAds.TAG).stream().filter(line -> line.startsWith("rewarded load")).count());
    }

    @Test
    public void interstitialShowsOnlyWhenLoadedAndReloadsAfterClose() {
        launch(0x20000);
        send("interstitialAd");
        waitForLoads();
        send("interstitialAd");
        send("interstitialAd");
        List<String> ads = log(MobileAds.TAG);
        assertEquals(1, ads.stream().filter(line -> line.startsWith("interstitial show")).count());
        assertEquals(2, ads.stream().filter(line -> line.startsWith("interstitial load")).count());
        assertTrue(replies().isEmpty());
    }

    @Test
    public void refreshBannerLoadsAgainIntoTheSameBanner() {
        launchAndLoad();
        AdView banner = banner();
        send("refreshBannerAd");
        assertSame(banner, banner());
        assertEquals(1, runtime().getRootFrameLayout().getChildCount());
        assertEquals(2, log(MobileAds.TAG).stream().filter(line -> line.startsWith("banner load")).count());
    }

    @Test
    public void bannerVisibilityPausesAndHidesOrResumesAndShows() {
        launchAndLoad();
        send("bannerAdVis_false");
        assertEquals(View.GONE, banner().getVisibility());
        send("bannerAdVis_true");
        assertEquals(View.VISIBLE, banner().getVisibility());
        List<String> ads = log(MobileAds.TAG);
        assertEquals(List.of("banner pause", "banner resume"), ads.subList(ads.size() - 2, ads.size()));
    }

    @Test
    public void languageReplyHasNoRegion() {
        launchAndLoad();
        send("default_language");
        assertEquals(List.of("backLanguage en"), replies());
    }

    @Test
    public void emptyAndUnknownMessagesAreIgnored() {
        launchAndLoad();
        int adCalls = log(MobileAds.TAG).size();
        send(null);
        send("");
        send("unknownFunc");
        assertTrue(replies().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(adCalls, log(MobileAds.TAG).size());
    }

    @Test
    public void lifecyclePausesResumesExitsAndDestroys() {
        launchAndLoad();
        ShadowLog.clear();
        controller.pause().resume();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(List.of("pause", "resume", "exitGame", "pause"), log(EgretNativeAndroid.TAG));
        assertEquals(List.of("banner pause", "banner resume", "banner pause", "banner destroy"), log(MobileAds.TAG));
    }
}
