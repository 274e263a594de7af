// Stand-in for the MetaAd ad SDK, an ad service that no registry serves. It starts on any
// non-empty app key and plays each ad through at once, on the caller's thread, with no clicks or
// skips (a user makes those).
package com.meta.android.mpg.cm;

import android.app.Application;

import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.cm.api.InitCallback;

public final class MetaAdApi {

    private static final MetaAdApi INSTANCE = new MetaAdApi();

    private boolean started;

    private MetaAdApi() {
    }

    public static MetaAdApi get() {
        return INSTANCE;
    }

    public void init(Application application, String appKey, InitCallback callback) {
        started = appKey != null && !appKey.isEmpty();
        if (started) {
            callback.onInitSuccess();
        } else {
            callback.onInitFailed(1, "app key is empty");
        }
    }

    public void showVideoAd(int pos, IAdCallback.IVideoIAdCallback callback) {
        if (show(callback)) {
            callback.onAdReward();
            callback.onAdClose(true);
            callback.onAdClose();
        }
    }

    public void showInterstitialAd(int pos, IAdCallback callback) {
        if (show(callback)) {
            callback.onAdClose();
        }
    }

    public void showBannerAd(int pos, IAdCallback callback) {
        if (show(callback)) {
            callback.onAdClose();
        }
    }

    private boolean show(IAdCallback callback) {
        if (!started) {
            callback.onAdShowFailed(2, "SDK is not started");
            return false;
        }
        callback.onAdShow();
        return true;
    }
}
