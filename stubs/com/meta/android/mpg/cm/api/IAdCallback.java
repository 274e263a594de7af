// Stand-in for the MetaAd ad SDK's ad callbacks, written from the plug-in's callers only.
package com.meta.android.mpg.cm.api;

public interface IAdCallback {

    void onAdShow();

    void onAdShowFailed(int errorCode, String errorMsg);

    void onAdClick();

    void onAdClose();

    interface IVideoIAdCallback extends IAdCallback {

        void onAdClose(Boolean complete);

        void onAdClickSkip();

        void onAdReward();
    }
}
