// Stand-in for the AnyThink (TopOn) ad SDK's native ad loader: makeAdRequest answers later, and
// getNativeAd hands out the loaded ad once.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdLoad;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATNative {
    private final Context context;
    private final ATAdLoad adLoad;
    private final ATNativeNetworkListener listener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.context = context;
        this.adLoad = new ATAdLoad(context, placementId);
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        // The stand-in fills every ad alike, so the size and user extras go unread.
    }

    public void makeAdRequest() {
        adLoad.load(new ATAdLoad.Answer() {
            @Override
            public void loaded() {
                listener.onNativeAdLoaded();
            }

            @Override
            public void failed(AdError error) {
                listener.onNativeAdLoadFail(error);
            }
        });
    }

    public NativeAd getNativeAd() {
        ATAdInfo info = adLoad.take();
        return info == null ? null : new NativeAd(context, info);
    }
}
