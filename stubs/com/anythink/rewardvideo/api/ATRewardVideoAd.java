// Stand-in for the AnyThink (TopOn) ad SDK's reward video: show plays the video to its end and
// closes it, or, when a test says so, the viewer closes it before the reward.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdLoad;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATRewardVideoAd {
    /** The viewer closes the next videos before their reward; a test may set it. */
    public static boolean closeBeforeReward = false;

    private final ATAdLoad adLoad;
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        adLoad = new ATAdLoad(context, placementId);
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        // The stand-in fills every ad alike, so the size and user extras go unread.
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        adLoad.load(new ATAdLoad.Answer() {
            @Override
            public void loaded() {
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void failed(AdError error) {
                listener.onRewardedVideoAdFailed(error);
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
     * The activity goes unused and nothing plays; the SDK shows the video over it, while this stub
     * never reports clicks or play failures.
     */
    public void show(Activity activity) {
        final ATAdInfo info = adLoad.take();
        if (info == null) return;
        final boolean closedEarly = closeBeforeReward;
        ATAdLoad.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdPlayStart(info);
                if (!closedEarly) {
                    listener.onReward(info);
                    listener.onRewardedVideoAdPlayEnd(info);
                }
                listener.onRewardedVideoAdClosed(info);
            }
        });
    }
}
