/*
 * Connects a Unity game to the MetaAdApi SDK through static methods, and reports each ad event
 * back by sending a named message to a Unity GameObject. bind must run first: it posts SDK
 * initialization to the main thread and stores the activity there, and every show method quietly
 * returns until that activity is set. The adLoad methods only store a position string and report
 * it as loaded at once. The adShow methods parse that string to an int and pass it to the SDK with
 * a callback that forwards show, fail, click, close and skip events. The activity, the main-thread
 * handler, the debug flags and the four position strings are static state shared by all methods.
 */
package com.zalvazo.metaad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.cm.api.InitCallback;
import com.unity3d.player.UnityPlayer;

/**
 * MetaAd provider
 */
public class MetaAdBridge {

    /**
     * Unity GameObject names that receive the video and full-screen messages through
     * UnitySendMessage; the interstitial and banner code passes literal object names instead.
     */
    private static final String METAAD_VIDEO_ADMGR = "MetaAdVideoADMgr";
    private static final String METAAD_FULLSCREEN_ADMGR = "MetaAdFullscreenMgr";
    private static final String METAAD_INTERSTITIAL_ADMGR = "MetaAdInterstitialADMgr";
    private static final String METAAD_BANNER_ADMGR = "MetaAdBannerADMgr";

    /**
     * This is set only inside the Runnable that bind posts, so it stays null until the main thread
     * runs that Runnable, even after bind has returned.
     */
    private static Activity sCurrentActivity = null;
    /**
     * The handler is bound to the main looper, so SDK initialization and toasts run on the UI
     * thread whatever thread the caller is on.
     */
    private static Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static boolean bIsDebug = false;
    private static boolean bIsShowToast = false;
    /**
     * This is set before initialization is posted, so a second bind call is ignored at once; only
     * onInitFailed clears it, which lets a later bind try again.
     */
    private static boolean bHasInit = false;

    /**
     * Each adLoad method writes one of these and the matching adShow method parses it; an empty
     * string means nothing is loaded, which is what the hasXCachedFinished checks test.
     */
    private static String sVideoPos = "";
    private static String sFullPos = "";
    private static String sInterstitialPos = "";
    private static String sBannerPos = "";

    /**
     * Enable debug logging and toasts.
     *
     * @param bDebug log messages if true
     * @param bToast show messages as toasts if true
     */
    public static void enableDebug(boolean bDebug, boolean bToast) {
        // showToast reads both flags on every call, so they can be changed at any time; each one
        // works without the other.
        bIsDebug = bDebug;
        bIsShowToast = bToast;
    }

    /**
     * SDK initialization entry
     *
     * @param activity Activity
     * @param appKey   string
     */
    public static void bind(final Activity activity, final String appKey) {
        // While the flag is set, later calls are dropped along with their activity and appKey.
        if (!bHasInit) {
            bHasInit = true;

            // Because initialization is deferred, an adShow call made right after bind can still
            // find sCurrentActivity null and return without doing anything.
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sCurrentActivity = activity;

                    MetaAdApi.get().init(sCurrentActivity.getApplication(), appKey, new InitCallback() {
                        @Override
                        public void onInitSuccess() {
                            // A successful init sends nothing to Unity; only a failure is
                            // forwarded.
                            Log.d("SDK", "onInitSuccess");
                        }

                        @Override
                        public void onInitFailed(int errorCode, String errorMsg) {
                            // Clearing the guard lets bind run initialization again on a later
                            // call.
                            bHasInit = false;
                            // The same failure text goes to all four ad managers, each under its
                            // own method name; with code 3 and message "x" the text ends in "code:
                            // 3,  msg:  x", because %2s pads "x" to a width of two.
                            SendMessageToUnity(METAAD_VIDEO_ADMGR, "MetaAdInitResult", "SDK initialize onFailed,error msg = " + String.format("code: %1d,  msg: %2s", errorCode, errorMsg));
                            SendMessageToUnity(METAAD_FULLSCREEN_ADMGR, "MetaFullAdInitResult", "SDK initialize onFailed,error msg = " + String.format("code: %1d,  msg: %2s", errorCode, errorMsg));
                            SendMessageToUnity("MetaAdInterstitialMgr", "MetaInterstitialAdInitResult", "SDK initialize onFailed,error msg = " + String.format("code: %1d,  msg: %2s", errorCode, errorMsg));
                            SendMessageToUnity("MetaAdBannerMgr", "MetaBannerAdInitResult", "SDK initialize onFailed,error msg = " + String.format("code: %1d,  msg: %2s", errorCode, errorMsg));
                        }
                    });

                }
            });
        }
    }

    /**
     * Preload video ad
     *
     * @param videoPos the video ad position number
     */
    public static void adLoadVideoAd(String videoPos) {
        // No SDK call is made here; the position is only kept for adShowVideoAd, and Unity is told
        // the ad loaded before anything is fetched.
        sVideoPos = videoPos;
        SendMessageToUnity(METAAD_VIDEO_ADMGR, "MetaAdVideoAdLoaded", "");
    }

    /**
     * Preload full screen ad
     *
     * @param fullPos the full screen ad position number
     */
    public static void adLoadFullAd(String fullPos) {
        // Works the same way as adLoadVideoAd, storing the position for adShowFullAd.
        sFullPos = fullPos;
        SendMessageToUnity(METAAD_FULLSCREEN_ADMGR, "MetaAdFullAdLoaded", "");
    }

    /**
     * Preload interstitial ad
     *
     * @param interstitialPos the interstitial ad position number
     */
    public static void adLoadInterstitialAd(String interstitialPos) {
        sInterstitialPos = interstitialPos;
        SendMessageToUnity("MetaAdInterstitialMgr", "MetaAdInterstitialLoaded", "");
    }

    /**
     * Preload banner ad
     *
     * @param bannerPos the banner ad position number
     */
    public static void adLoadBannerAd(String bannerPos) {
        sBannerPos = bannerPos;
        SendMessageToUnity("MetaAdBannerMgr", "MetaAdBannerLoaded", "");
    }

    /**
     * Show video ad
     */
    public static void adShowVideoAd() {
        // This needs bind's main-thread step to have run first; otherwise the call is dropped and
        // Unity gets no message.
        if (sCurrentActivity == null)
            return;
        // With no stored position the method also returns silently instead of sending a failure
        // message.
        if (sVideoPos == null || sVideoPos.length() <= 0)
            return;

        // The position must be a decimal int: "1001" becomes 1001, while "abc" or an out-of-range
        // "99999999999" throws NumberFormatException, which is logged, and Unity is not told.
        int videoRealPos = 0;
        try {
            videoRealPos = Integer.parseInt(sVideoPos);
        } catch (NumberFormatException e) {
            Log.e("SDK", "error : videoPos = " + sVideoPos);
            return;
        }

        // A new callback is created for each show, and every event it handles is logged and
        // forwarded to the video manager object.
        MetaAdApi.get().showVideoAd(videoRealPos, new IAdCallback.IVideoIAdCallback() {
            @Override
            public void onAdShow() {
                Log.d("MetaAdApi", "onAdShow");
                showToast(METAAD_VIDEO_ADMGR, "VideoAd show");
                SendMessageToUnity(METAAD_VIDEO_ADMGR, "MetaAdVideoAdShow", "");
            }

            @Override
            public void onAdShowFailed(int errorCode, String errorMsg) {
                Log.d("MetaAdApi", "onAdShowFailed： " + errorMsg);
                showToast(METAAD_VIDEO_ADMGR, errorMsg);
                SendMessageToUnity(METAAD_VIDEO_ADMGR, "MetaAdVideoAdFailed", errorMsg);
            }

            @Override
            public void onAdClick() {
                Log.d("MetaAdApi", "onAdClick");
                showToast(METAAD_VIDEO_ADMGR, "VideoAd clicked");

                SendMessageToUnity(METAAD_VIDEO_ADMGR, "MetaAdVideoAdClick", "");
            }

            @Override
            public void onAdClose() {
                // The no-argument close is the one that tells Unity; the Boolean overload below
                // only logs.
                showToast(METAAD_VIDEO_ADMGR, "VideoAd closed");

                SendMessageToUnity(METAAD_VIDEO_ADMGR, "MetaAdVideoAdClosed", "");
            }

            @Override
            public void onAdClose(Boolean complete) {
                Log.d("MetaAdApi", "onAdClose");
            }

            @Override
            public void onAdClickSkip() {
                Log.d("MetaAdApi", "onAdClickSkip");
                // A skip sends the same MetaAdVideoAdClosed message as a normal close, so Unity
                // cannot tell the two apart.
                showToast(METAAD_VIDEO_ADMGR, "VideoAd closed");

                SendMessageToUnity(METAAD_VIDEO_ADMGR, "MetaAdVideoAdClosed", "");
            }

            @Override
            public void onAdReward() {
                Log.d("MetaAdApi", "onAdReward");
                showToast(METAAD_VIDEO_ADMGR, "MetaAdVideoAdComplete");

                SendMessageToUnity(METAAD_VIDEO_ADMGR, "MetaAdVideoAdComplete", "");
            }
        });
    }

    /**
     * Show full screen ad
     */
    public static void adShowFullAd() {
        if (sCurrentActivity == null)
            return;
        if (sFullPos == null || sFullPos.length() <= 0)
            return;

        int fullRealPos = 0;
        try {
            fullRealPos = Integer.parseInt(sFullPos);
        } catch (NumberFormatException e) {
            Log.e("SDK", "error : videoPos = " + sFullPos);
            return;
        }

        // Full-screen ads use the same SDK video call with their own position; they differ from
        // video ads only in the Unity messages they send.
        MetaAdApi.get().showVideoAd(fullRealPos, new IAdCallback.IVideoIAdCallback() {
            @Override
            public void onAdShow() {
                Log.d("MetaAdApi", "onAdShow");
                showToast(METAAD_FULLSCREEN_ADMGR, "FullAd show");
                SendMessageToUnity(METAAD_FULLSCREEN_ADMGR, "MetaAdFullAdShow", "");
            }

            @Override
            public void onAdShowFailed(int errorCode, String errorMsg) {
                Log.d("MetaAdApi", "onAdShowFailed： " + errorMsg);
                showToast(METAAD_FULLSCREEN_ADMGR, errorMsg);
                SendMessageToUnity(METAAD_FULLSCREEN_ADMGR, "MetaAdFullAdFailed", errorMsg);
            }

            @Override
            public void onAdClick() {
                Log.d("MetaAdApi", "onAdClick");
                showToast(METAAD_FULLSCREEN_ADMGR, "VideoAd clicked");

                SendMessageToUnity(METAAD_FULLSCREEN_ADMGR, "MetaAdFullAdClick", "");
            }

            @Override
            public void onAdClose() {
                showToast(METAAD_FULLSCREEN_ADMGR, "VideoAd closed");

                SendMessageToUnity(METAAD_FULLSCREEN_ADMGR, "MetaAdFullAdClosed", "");
            }

            @Override
            public void onAdClose(Boolean complete) {
                Log.d("MetaAdApi", "onAdClose");
            }

            // Unlike the video ad, a skip here gets its own MetaAdFullAdSkip message.
            @Override
            public void onAdClickSkip() {
                Log.d("MetaAdApi", "onAdClickSkip");
                showToast(METAAD_FULLSCREEN_ADMGR, "FullAd skiped");
                SendMessageToUnity(METAAD_FULLSCREEN_ADMGR, "MetaAdFullAdSkip", "");
            }

            // The reward is only logged, so Unity gets no completion message for full-screen ads.
            @Override
            public void onAdReward() {
                Log.d("MetaAdApi", "onAdReward");
            }
        });
    }

    /**
     * Show interstitial ad
     */
    public static void adShowInterstitialAd() {
        if (sCurrentActivity == null)
            return;
        if (sInterstitialPos == null || sInterstitialPos.length() <= 0)
            return;

        int interstitialRealPos = 0;
        try {
            interstitialRealPos = Integer.parseInt(sInterstitialPos);
        } catch (NumberFormatException e) {
            Log.e("SDK", "error : InterstitialPos = " + sInterstitialPos);
            return;
        }

        // The plain IAdCallback has four events, so interstitials report only show, fail, click
        // and close.
        MetaAdApi.get().showInterstitialAd(interstitialRealPos, new IAdCallback() {
            @Override
            public void onAdShow() {
                Log.d("MetaAdApi", "onAdShow");
                showToast("MetaAdInterstitialMgr", "InterstitialAd show");
                SendMessageToUnity("MetaAdInterstitialMgr", "MetaAdInterstitialAdShow", "");
            }

            @Override
            public void onAdShowFailed(int errorCode, String errorMsg) {
                Log.d("MetaAdApi", "onAdShowFailed： " + errorMsg);
                showToast("MetaAdInterstitialMgr", errorMsg);
                SendMessageToUnity("MetaAdInterstitialMgr", "MetaAdInterstitialAdFailed", errorMsg);
            }

            @Override
            public void onAdClick() {
                Log.d("MetaAdApi", "onAdClick");
                showToast("MetaAdInterstitialMgr", "InterstitialAd clicked");

                SendMessageToUnity("MetaAdInterstitialMgr", "MetaAdInterstitialAdClick", "");
            }

            @Override
            public void onAdClose() {
                showToast("MetaAdInterstitialMgr", "InterstitialAd closed");

                SendMessageToUnity("MetaAdInterstitialMgr", "MetaAdInterstitialAdClosed", "");
            }
        });
    }

    /**
     * Show banner ad
     */
    public static void adShowBannerAd() {
        if (sCurrentActivity == null)
            return;
        if (sBannerPos == null || sBannerPos.length() <= 0)
            return;

        int bannerRealPos = 0;
        try {
            bannerRealPos = Integer.parseInt(sBannerPos);
        } catch (NumberFormatException e) {
            Log.e("SDK", "error : BannerPos = " + sBannerPos);
            return;
        }

        // Banners follow the interstitial pattern, with a plain callback and the same four events.
        MetaAdApi.get().showBannerAd(bannerRealPos, new IAdCallback() {
            @Override
            public void onAdShow() {
                Log.d("MetaAdApi", "onAdShow");
                showToast("MetaAdBannerMgr", "BannerAd show");
                SendMessageToUnity("MetaAdBannerMgr", "MetaAdBannerAdShow", "");
            }

            @Override
            public void onAdShowFailed(int errorCode, String errorMsg) {
                Log.d("MetaAdApi", "onAdShowFailed： " + errorMsg);
                showToast("MetaAdBannerMgr", errorMsg);
                SendMessageToUnity("MetaAdBannerMgr", "MetaAdBannerAdFailed", errorMsg);
            }

            @Override
            public void onAdClick() {
                Log.d("MetaAdApi", "onAdClick");
                showToast("MetaAdBannerMgr", "BannerAd clicked");

                SendMessageToUnity("MetaAdBannerMgr", "MetaAdBannerAdClick", "");
            }

            @Override
            public void onAdClose() {
                showToast("MetaAdBannerMgr", "BannerAd closed");

                SendMessageToUnity("MetaAdBannerMgr", "MetaAdBannerAdClosed", "");
            }
        });
    }

    /**
     * Judging whether the video is preloaded or not
     *
     * @return bool
     */
    public static boolean hasVideoAdCachedFinished() {
        // The result reflects only the stored string: after adLoadVideoAd("abc") it is true, yet
        // adShowVideoAd logs a parse error and returns.
        return sVideoPos != null && sVideoPos.length() > 0;
    }

    /**
     * Judging whether the full screen ad is preloaded or not
     *
     * @return bool
     */
    public static boolean hasFullAdCachedFinished() {
        return sFullPos != null && sFullPos.length() > 0;
    }

    /**
     * Judging whether the interstitial ad is preloaded or not
     *
     * @return bool
     */
    public static boolean hasInterstitialAdCachedFinished() {
        return sInterstitialPos != null && sInterstitialPos.length() > 0;
    }

    /**
     * Judging whether the banner ad is preloaded or not
     *
     * @return bool
     */
    public static boolean hasBannerAdCachedFinished() {
        return sBannerPos != null && sBannerPos.length() > 0;
    }

    /**
     * Log the message in debug mode and show it as a toast if enabled
     *
     * @param tag     log tag
     * @param message message string
     */
    public static void showToast(final String tag, final String message) {
        if (bIsDebug) {
            Log.i(tag, message);
        }

        // A toast needs an activity, so before bind stores one, only the debug log happens.
        if (bIsShowToast && null != sCurrentActivity) {
            // The toast is posted to the main looper so it shows correctly even when this is
            // called from an SDK callback or a Unity thread.
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The application context is used so the toast does not hold the activity.
                    Toast.makeText(sCurrentActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Every message to Unity goes through here, and any exception from UnitySendMessage is logged
     * as a warning, so it never reaches SDK callbacks or the adLoad callers.
     */
    private static void SendMessageToUnity(String objName, String funcName, String args) {
        try {
            UnityPlayer.UnitySendMessage(objName, funcName, args);
        } catch (Exception e) {
            Log.w("MetaAd", "UnitySendMessage failed" + e.getMessage());
        }
    }
}
