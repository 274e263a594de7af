/*
 * Plays the game's side of the bridge once and prints the log to the console, for watching the
 * message flow rather than asserting it. The app key and four positions come from system
 * properties with defaults, and each ad is shown only if its check after loading says it is ready.
 */
package com.zalvazo.metaad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Unity game's part and prints the log. Run with
 * {@code mvn -q test -Dtest=UnityHostExample [-DappKey=demo -Dvideo=12 -Dfull=13 -Dinterstitial=14 -Dbanner=15]}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playTheGame() {
        // Echoes every log entry, Unity messages and debug lines alike, to standard output.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Both debug channels on, so each ad event also appears as a log line and a toast.
        MetaAdBridge.enableDebug(true, true);
        MetaAdBridge.bind(activity, System.getProperty("appKey", "demo"));
        // Idled so init has run before the first load.
        shadowOf(Looper.getMainLooper()).idle();

        MetaAdBridge.adLoadVideoAd(System.getProperty("video", "12"));
        if (MetaAdBridge.hasVideoAdCachedFinished()) {
            MetaAdBridge.adShowVideoAd();
        }
        MetaAdBridge.adLoadFullAd(System.getProperty("full", "13"));
        if (MetaAdBridge.hasFullAdCachedFinished()) {
            MetaAdBridge.adShowFullAd();
        }
        MetaAdBridge.adLoadInterstitialAd(System.getProperty("interstitial", "14"));
        if (MetaAdBridge.hasInterstitialAdCachedFinished()) {
            MetaAdBridge.adShowInterstitialAd();
        }
        MetaAdBridge.adLoadBannerAd(System.getProperty("banner", "15"));
        if (MetaAdBridge.hasBannerAdCachedFinished()) {
            MetaAdBridge.adShowBannerAd();
        }
        // Runs anything the shows left queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
