/*
 * Starts MainActivity once and checks what onCreate leaves behind: the static instance, both ad
 * containers attached to the game's root view, the channel read at start, and every game call name
 * registered by the activity and its ad and WeChat helpers.
 */
package cn.pelnolia.hxqw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsGameWithAdContainersAndRegistersEveryInterface() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, MainActivity.getInstance());
        assertSame(MainActivity.nativeAndroid.getRootFrameLayout(), activity.getmBannerContainer().getParent());
        assertSame(MainActivity.nativeAndroid.getRootFrameLayout(), activity.getmExpressContainer().getParent());
        assertTrue(MainActivity.nativeAndroid.getRootFrameLayout().isShown());
        // The manifest's packageChannel meta-data is expected to set 2, replacing the default 1.
        assertEquals(2, AFApplication.getInstance().packageChannel);
        for (String name : new String[]{"loadRewardVideo", "showVideo", "createInterstitialAd", "interAdStart",
                "createBannerAd", "bannerAd", "hideBannerAd", "fullScreenAdLoad", "fullScreenAdShow", "expressAdLoad",
                "expressAdShow", "expressAdHide", "adCallMode", "adStartCount", "rewardIdStr", "interIdStr", "bannerIdStr",
                "fullscreenIdStr", "expressIdStr", "splashIdStr", "sendADIDToNative", "isServerAd_add",
                "wxShare", "wxPYQ", "wxLogin", "downloadApk"}) {
            // The name is passed as the failure message, so a missing interface is named in the
            // report.
            assertTrue(name, MainActivity.nativeAndroid.hasExternalInterface(name));
        }
    }
}
