// Stand-in for the AnyThink (TopOn) ad SDK's interstitial and full-screen ad: show reports the
// ad shown and then closed.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdLoad;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private final ATAdLoad adLoad;
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        adLoad = new ATAdLoad(context, placementId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        adLoad.load(new ATAdLoad.Answer() {
            @Override
            public void loaded() {
                listener.onInterstitialAdLoaded();
            }

            @Override
            public void failed(AdError error) {
                listener.onInterstitialAdLoadFail(error);
            }
        });
    }

    public boolean isAdReady() {
        return adLoad.isReady();
    }

    public ATAdStatusInfo checkAdStatus() {
        return adLoad.status();
    }

    /**
     * The activity goes unused and nothing is drawn; the SDK shows the ad over it and reports the
     * close only when the viewer closes it.
     */
    public void show(Activity activity) {
        final ATAdInfo info = adLoad.take();
        if (info == null) return;
        ATAdLoad.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdShow(info);
                listener.onInterstitialAdClose(info);
            }
        });
    }
}
