/*
 * Drives MetaAdBridge the way the game does, under Robolectric, and checks what it sends back by
 * reading android.util.Log: UnityPlayer writes each message under the tag "Unity" as
 * GameObject.Method(message), and a successful init is expected under the tag "SDK". Each test
 * first resets the bridge's static state, then binds an app key, loads a position and shows.
 * MetaAdApi plays an ad through synchronously on the caller's thread, so one show call yields the
 * whole Show, Complete and Closed run, and a test can assert the full list right after it.
 */
package com.zalvazo.metaad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MetaAdBridgeTest {

    /**
     * Expected Unity message body on a failed init, carrying the code 1 and text that
     * MetaAdApi.init reports for an empty key; each ad manager gets it after its own InitResult
     * method name.
     */
    private static final String INIT_FAILED =
            "(SDK initialize onFailed,error msg = code: 1,  msg: app key is empty)";

    private Activity activity;

    /** The bridge keeps its state in static fields, which outlive a test in the sandbox. */
    @Before
    public void setUp() throws Exception {
        // An empty position keeps every has...CachedFinished check false until a test loads a
        // numeric one, as showNeedsANumericPosition expects right after bind.
        for (String pos : new String[] {"sVideoPos", "sFullPos", "sInterstitialPos", "sBannerPos"}) {
            setStatic(pos, "");
        }
        setStatic("sCurrentActivity", null);
        // Without this reset a later test would count as already initialised and, as
        // secondBindDoesNotInitAgain shows, would never log onInitSuccess.
        setStatic("bHasInit", false);
        // Both debug channels off, so toasts or debug logs switched on by an earlier test do not
        // leak into the counts here.
        MetaAdBridge.enableDebug(false, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Throws NoSuchFieldException if MetaAdBridge has no such field, so a renamed field fails
     * setUp instead of silently leaving state behind.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = MetaAdBridge.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The tests expect bind to take effect only once the main looper is idled;
     * showBeforeBindHasRunSendsNothing skips this helper to show what happens otherwise.
     */
    private void bind(String appKey) {
        MetaAdBridge.bind(activity, appKey);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Message text of each entry with the given tag, in logged order, so a test can compare the
     * whole sequence.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void bindStartsTheSdk() {
        bind("key");
        assertEquals(Arrays.asList("onInitSuccess"), logs("SDK"));
        MetaAdBridge.adLoadBannerAd("15");
        MetaAdBridge.adShowBannerAd();
        assertTrue(logs("Unity").contains("MetaAdBannerMgr.MetaAdBannerAdShow()"));
    }

    /**
     * MetaAdApi calls onAdReward, onAdClose(true) and then onAdClose(), which the test expects as
     * Complete then Closed; Loaded comes from the load call itself.
     */
    @Test
    public void videoAdCompletesThenCloses() {
        bind("key");
        MetaAdBridge.adLoadVideoAd("12");
        assertTrue(MetaAdBridge.hasVideoAdCachedFinished());
        MetaAdBridge.adShowVideoAd();
        assertEquals(Arrays.asList("MetaAdVideoADMgr.MetaAdVideoAdLoaded()",
                "MetaAdVideoADMgr.MetaAdVideoAdShow()",
                "MetaAdVideoADMgr.MetaAdVideoAdComplete()",
                "MetaAdVideoADMgr.MetaAdVideoAdClosed()"), logs("Unity"));
    }

    /**
     * Unlike the video ad, the expected sequence has no Complete between Show and Closed.
     */
    @Test
    public void fullAdClosesWithoutCompletion() {
        bind("key");
        MetaAdBridge.adLoadFullAd("13");
        assertTrue(MetaAdBridge.hasFullAdCachedFinished());
        MetaAdBridge.adShowFullAd();
        assertEquals(Arrays.asList("MetaAdFullscreenMgr.MetaAdFullAdLoaded()",
                "MetaAdFullscreenMgr.MetaAdFullAdShow()",
                "MetaAdFullscreenMgr.MetaAdFullAdClosed()"), logs("Unity"));
    }

    @Test
    public void interstitialAdShowsAndCloses() {
        bind("key");
        MetaAdBridge.adLoadInterstitialAd("14");
        assertTrue(MetaAdBridge.hasInterstitialAdCachedFinished());
        MetaAdBridge.adShowInterstitialAd();
        assertEquals(Arrays.asList("MetaAdInterstitialMgr.MetaAdInterstitialLoaded()",
                "MetaAdInterstitialMgr.MetaAdInterstitialAdShow()",
                "MetaAdInterstitialMgr.MetaAdInterstitialAdClosed()"), logs("Unity"));
    }

    @Test
    public void bannerAdShowsAndCloses() {
        bind("key");
        MetaAdBridge.adLoadBannerAd("15");
        assertTrue(MetaAdBridge.hasBannerAdCachedFinished());
        MetaAdBridge.adShowBannerAd();
        assertEquals(Arrays.asList("MetaAdBannerMgr.MetaAdBannerLoaded()",
                "MetaAdBannerMgr.MetaAdBannerAdShow()",
                "MetaAdBannerMgr.MetaAdBannerAdClosed()"), logs("Unity"));
    }

    @Test
    public void debugShowsToastsOrLogs() {
        bind("key");
        MetaAdBridge.adLoadVideoAd("12");
        // Debug is turned on only after the load, so only the three show-time events (show,
        // complete, closed) make toasts.
        MetaAdBridge.enableDebug(false, true);
        MetaAdBridge.adShowVideoAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("VideoAd closed", ShadowToast.getTextOfLatestToast());
        // Toast-only mode writes nothing under the manager's own tag.
        assertTrue(logs("MetaAdVideoADMgr").isEmpty());

        ShadowToast.reset();
        MetaAdBridge.enableDebug(true, false);
        // Shown again without a new load; the test expects the same three events.
        MetaAdBridge.adShowVideoAd();
        shadowOf(Looper.getMainLooper()).idle();
        // Log-only mode: the same three events go to the log under MetaAdVideoADMgr and no toast
        // appears.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList("VideoAd show", "MetaAdVideoAdComplete", "VideoAd closed"),
                logs("MetaAdVideoADMgr"));
    }

    @Test
    public void initFailureIsReportedAndCanBeRetried() {
        // Expected order: each manager's InitResult with the failure, one Loaded per load even
        // though the SDK is not started, then one Failed per show carrying the text MetaAdApi
        // passes to onAdShowFailed.
        bind("");
        MetaAdBridge.adLoadVideoAd("12");
        MetaAdBridge.adLoadFullAd("13");
        MetaAdBridge.adLoadInterstitialAd("14");
        MetaAdBridge.adLoadBannerAd("15");
        showAll();
        assertEquals(Arrays.asList("MetaAdVideoADMgr.MetaAdInitResult" + INIT_FAILED,
                "MetaAdFullscreenMgr.MetaFullAdInitResult" + INIT_FAILED,
                "MetaAdInterstitialMgr.MetaInterstitialAdInitResult" + INIT_FAILED,
                "MetaAdBannerMgr.MetaBannerAdInitResult" + INIT_FAILED,
                "MetaAdVideoADMgr.MetaAdVideoAdLoaded()",
                "MetaAdFullscreenMgr.MetaAdFullAdLoaded()",
                "MetaAdInterstitialMgr.MetaAdInterstitialLoaded()",
                "MetaAdBannerMgr.MetaAdBannerLoaded()",
                "MetaAdVideoADMgr.MetaAdVideoAdFailed(SDK is not started)",
                "MetaAdFullscreenMgr.MetaAdFullAdFailed(SDK is not started)",
                "MetaAdInterstitialMgr.MetaAdInterstitialAdFailed(SDK is not started)",
                "MetaAdBannerMgr.MetaAdBannerAdFailed(SDK is not started)"), logs("Unity"));

        // A failed init does not block a later bind, which starts the SDK normally.
        bind("key");
        assertEquals(Arrays.asList("onInitSuccess"), logs("SDK"));
    }

    @Test
    public void secondBindDoesNotInitAgain() {
        bind("key");
        // After a successful init a second bind is ignored even with an empty key: no second init
        // and no failure message.
        bind("");
        assertEquals(Arrays.asList("onInitSuccess"), logs("SDK"));
        assertTrue(logs("Unity").isEmpty());
    }

    @Test
    public void showBeforeBindHasRunSendsNothing() {
        // Looper not idled: the test expects the load's Loaded message to go out at once, but the
        // show to send nothing.
        MetaAdBridge.bind(activity, "key");
        MetaAdBridge.adLoadVideoAd("12");
        MetaAdBridge.adShowVideoAd();
        assertEquals(Arrays.asList("MetaAdVideoADMgr.MetaAdVideoAdLoaded()"), logs("Unity"));
    }

    @Test
    public void showNeedsANumericPosition() {
        bind("key");
        // No position loaded yet: every check is false and every show sends nothing.
        assertFalse(MetaAdBridge.hasVideoAdCachedFinished());
        assertFalse(MetaAdBridge.hasFullAdCachedFinished());
        assertFalse(MetaAdBridge.hasInterstitialAdCachedFinished());
        assertFalse(MetaAdBridge.hasBannerAdCachedFinished());
        showAll();
        assertTrue(logs("Unity").isEmpty());

        // Empty and non-numeric positions still send one Loaded each (4 messages), yet the checks
        // stay false and the shows add nothing.
        MetaAdBridge.adLoadVideoAd("");
        MetaAdBridge.adLoadFullAd("");
        MetaAdBridge.adLoadInterstitialAd("x");
        MetaAdBridge.adLoadBannerAd("x");
        assertFalse(MetaAdBridge.hasVideoAdCachedFinished());
        assertFalse(MetaAdBridge.hasFullAdCachedFinished());
        showAll();
        assertEquals(4, logs("Unity").size());
    }

    /**
     * Same order as the loads, video, full, interstitial, banner, so expected lists line up.
     */
    private static void showAll() {
        MetaAdBridge.adShowVideoAd();
        MetaAdBridge.adShowFullAd();
        MetaAdBridge.adShowInterstitialAd();
        MetaAdBridge.adShowBannerAd();
    }
}
