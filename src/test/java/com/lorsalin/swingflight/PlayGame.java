/*
 * Runs the app by hand under Robolectric: it sets the device's OpenGL ES version from a system
 * property, launches MainActivity, and if a game root exists, feeds each listed message to
 * "sendToNative" and reports the results after each one. Robolectric's log is routed to standard
 * output, so the ad and runtime lines print as well. report prints vibrations, started activities,
 * new toasts and banner visibility; the run then goes through pause, resume, the back key and
 * destroy. The Initialize shadow decides whether the engine start succeeds.
 */
package com.lorsalin.swingflight;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The start command: Robolectric is the Android host. It starts MainActivity, hands each message
 * of -Dmessages (comma-separated, in order) to the sendToNative interface as the game's JS would,
 * and prints the stand-ins' log and what Android was asked to do. -DglEs2=false starts it on a
 * device without OpenGL ES 2.0; -Dinitialize=false makes the runtime's initialize fail. Its name
 * keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayGame.Initialize.class, instrumentedPackages = "org.egret.egretnativeandroid")
public class PlayGame {
    /**
     * The number of toasts already printed, so report prints only one that is new since its last
     * call.
     */
    private int toastsShown;

    @Test
    public void play() {
        ShadowLog.stream = System.out;
        ConfigurationInfo device = new ConfigurationInfo();
        // glEs2 defaults to true; any value other than "true" (ignoring case) gives 0, which fails
        // the version check.
        device.reqGlEsVersion = Boolean.parseBoolean(System.getProperty("glEs2", "true")) ? 0x20000 : 0;
        ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setDeviceConfigurationInfo(device);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        report(activity);

        EgretNativeAndroid runtime = ReflectionHelpers.getField(activity, "nativeAndroid");
        String messages = System.getProperty("messages");
        // A null root means the launch stopped early, either on the version check or on
        // initialize, so there is no game to send messages to.
        if (runtime.getRootFrameLayout() == null) {
            System.out.println("no game: no messages are sent");
        } else if (messages != null) {
            // The limit of -1 keeps trailing empty strings, so "vibrateFunc,," sends "vibrateFunc"
            // followed by two empty messages.
            for (String message : messages.split(",", -1)) {
                System.out.println("> message \"" + message + "\"");
                runtime.callFromGame("sendToNative", message);
                // Runs only the tasks due now, so the report below shows the direct effects of
                // this message before a second of simulated time passes.
                shadowOf(Looper.getMainLooper()).idle();
                report(activity);
                // The game plays on for a second before its next message.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }

        System.out.println("> pause, resume, back key, destroy");
        controller.pause().resume();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        System.out.println("finishing: " + activity.isFinishing());
        controller.pause().stop().destroy();
    }

    private void report(MainActivity activity) {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        if (shadowOf(vibrator).isVibrating()) {
            System.out.println("vibration: " + shadowOf(vibrator).getMilliseconds() + " ms");
        }
        // Each call removes one started intent, so the loop drains them all and none is printed
        // twice.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started activity: " + describe(intent));
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        AdView banner = ReflectionHelpers.getField(activity, "mAdView");
        if (banner != null) {
            System.out.println("banner: " + (banner.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE"));
        }
    }

    /**
     * A chooser's inner intent is described recursively in brackets, so a share shows both the
     * chooser and the send intent.
     */
    private static String describe(Intent intent) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return "action=" + intent.getAction() + " type=" + intent.getType() + " data=" + intent.getData()
                + " stream=" + intent.getParcelableExtra(Intent.EXTRA_STREAM)
                + " title=" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE)
                + (inner == null ? "" : " intent=[" + describe(inner) + "]");
    }

    /** The host's part of a failed engine start: with -Dinitialize=false, initialize returns false. */
    @Implements(EgretNativeAndroid.class)
    public static class Initialize {
        @RealObject
        private EgretNativeAndroid runtime;

        @Implementation
        public boolean initialize(String url) {
            // When the property is "false" it fails without touching the runtime; otherwise the
            // real initialize runs through the reflector, which calls past this shadow instead of
            // back into it.
            return !"false".equals(System.getProperty("initialize"))
                    && reflector(Runtime.class, runtime).initialize(url);
        }

        @ForType(EgretNativeAndroid.class)
        interface Runtime {
            @Direct
            boolean initialize(String url);
        }
    }
}
