/*
 * Gives the ad SDK an empty frame for each native ad and fills it with the ad's own media view at
 * full screen width. The views it puts there are kept so they can be registered for clicks.
 */
package cn.pelnolia.hxqw;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a native express ad: createView makes the frame that holds it, and renderAdView puts the
 * ad's express view in it at the screen's width. getClickView lists the views that report clicks.
 */
public class ExpressRender implements ATNativeAdRenderer<CustomNativeAd> {
    private final Context mContext;
    private final List<View> mClickView = new ArrayList<>();

    public ExpressRender(Context context) {
        this.mContext = context;
    }

    @Override
    public View createView(Context context, int networkFirmId) {
        return new FrameLayout(context);
    }

    @Override
    public void renderAdView(View view, CustomNativeAd ad) {
        FrameLayout container = (FrameLayout) view;
        // Width comes from the constructor's context, not from the view, so the ad spans the whole
        // display; a 1080 px wide screen gives a 1080 px wide ad.
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        View expressView = ad.getAdMediaView(container, width);
        container.removeAllViews();
        mClickView.clear();
        if (expressView != null) {
            // A view can have only one parent, so a view still attached elsewhere is detached
            // first; otherwise addView would throw.
            if (expressView.getParent() != null) ((ViewGroup) expressView.getParent()).removeView(expressView);
            container.addView(expressView, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT));
            mClickView.add(expressView);
        }
    }

    public List<View> getClickView() {
        return mClickView;
    }
}
