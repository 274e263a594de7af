// Stand-in for the MetaAd ad SDK's init callback, written from the plug-in's callers only.
package com.meta.android.mpg.cm.api;

public interface InitCallback {

    void onInitSuccess();

    void onInitFailed(int errorCode, String errorMsg);
}
