// Stand-in for the AnyThink (TopOn) ad SDK's banner view: a loaded banner shows the placeholder
// ad, reports its show once it is on screen, and reports clicks on it.
package com.anythink.banner.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdLoad;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATBannerView extends FrameLayout {
    private ATAdLoad adLoad;
    private ATBannerListener listener;
    private ATAdInfo shownAd;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void setPlacementId(String placementId) {
        adLoad = new ATAdLoad(getContext(), placementId);
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        // The stand-in fills every ad alike, so the size and user extras go unread.
    }

    /**
     * This stub never refreshes a shown banner, so the auto-refresh callbacks never come, unlike
     * the SDK, which can refresh a banner on its own.
     */
    public void loadAd() {
        adLoad.load(new ATAdLoad.Answer() {
            @Override
            public void loaded() {
                removeAllViews();
                shownAd = null;
                View ad = ATAdLoad.placeholder(getContext());
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && shownAd != null) listener.onBannerClicked(shownAd);
                    }
                });
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onBannerLoaded();
                reportShow();
            }

            @Override
            public void failed(AdError error) {
                listener.onBannerFailed(error);
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        reportShow();
    }

    private void reportShow() {
        if (listener != null && shownAd == null && adLoad != null && isShown()) {
            shownAd = adLoad.take();
            if (shownAd != null) listener.onBannerShow(shownAd);
        }
    }

    public void destroy() {
        if (adLoad != null) adLoad.cancel();
        listener = null;
        removeAllViews();
    }
}
