// Stand-in for the AnyThink (TopOn) ad SDK's native ad renderer type, which the app implements.
package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;

public interface ATNativeAdRenderer<T extends CustomNativeAd> {
    /** Makes the view that will hold the ad. */
    View createView(Context context, int networkFirmId);

    /** Fills the view that createView made with the ad. */
    void renderAdView(View view, T ad);
}
