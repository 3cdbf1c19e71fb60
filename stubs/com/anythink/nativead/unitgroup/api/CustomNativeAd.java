// Stand-in for the AnyThink (TopOn) ad SDK's native ad as the renderer gets it: an express ad,
// whose view is the placeholder ad.
package com.anythink.nativead.unitgroup.api;

import android.content.Context;
import android.view.View;

import com.anythink.core.api.ATAdLoad;

public class CustomNativeAd {
    private final Context context;

    public CustomNativeAd(Context context) {
        this.context = context;
    }

    /** The express ad's own view. */
    public View getAdMediaView(Object... args) {
        return ATAdLoad.placeholder(context);
    }
}
