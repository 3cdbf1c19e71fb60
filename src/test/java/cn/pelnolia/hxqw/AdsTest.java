/*
 * Drives MainActivity's ad calls the way the game would, through nativeAndroid.gameCall under
 * Robolectric. It checks what the native side sent back to the game, the views placed in the ad
 * containers, the toasts and the adlog entries. Time moves only when the main looper is idled, so
 * delayed retries and reloads happen only when a test calls run. Turning the active network off
 * makes ad loads fail, and the static switches ATRewardVideoAd.closeBeforeReward and
 * ATAdLoad.networkFirmId are set back after each test.
 */
package cn.pelnolia.hxqw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdLoad;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.rewardvideo.api.ATRewardVideoAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ConnectivityManager connectivity;
    private NetworkInfo network;

    @Before
    public void start() {
        // Robolectric's wall clock starts near 0, where the app's "never shown" time 0 lies
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // setup takes the activity through create, start and resume, so every game interface is
        // registered before a test calls it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
    }

    @After
    public void resetStandIn() {
        // These switches are static and outlive the test, so each test starts with a reward that
        // is earned and the default firm id.
        ATRewardVideoAd.closeBeforeReward = false;
        ATAdLoad.networkFirmId = 8;
    }

    private void call(String name, String message) {
        MainActivity.nativeAndroid.gameCall(name, message);
    }

    /** Runs what the main looper has due now, then after ms more. */
    private void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What the game got since the last call, then forgets it. */
    private List<String> got() {
        List<String> got = new ArrayList<>(MainActivity.nativeAndroid.sentToGame);
        MainActivity.nativeAndroid.sentToGame.clear();
        return got;
    }

    private void networkOn(boolean on) {
        // A null active network is how these tests make every ad load fail.
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }

    /**
     * Sends the ids and starts the reward load, which chains on through the other ad types; run(0)
     * lets the whole chain finish, and got() drops its messages so a test sees only what follows.
     */
    private void firstLoad(String ids) {
        call("sendADIDToNative", ids);
        call("loadRewardVideo", "user12345678;r1");
        run(0);
        got();
    }

    private int adLogs() {
        return ShadowLog.getLogsForTag("adlog").size();
    }

    @Test
    public void setUpAndFirstLoadChainEndsWithFullScreen() {
        call("sendADIDToNative", "e1|m1;b1|i1|r1|s1|f1");
        // The splash id s1 in the fifth field is saved to the adConfig preferences before any load
        // starts.
        assertEquals("s1", activity.getSharedPreferences("adConfig", Context.MODE_PRIVATE).getString("splashAdID", null));
        call("isServerAd_add", "1");
        call("adCallMode", "2");
        assertEquals("videoType=2", ShadowLog.getLogsForTag("adlog").get(0).msg);
        call("loadRewardVideo", "user12345678;r1");
        run(0);
        // The order matters: reward first, then express and interstitial requested together, then
        // banners, which send only a request here, and full screen last, after which isFirstLoad
        // turns false.
        assertEquals(Arrays.asList("RewardVideoAdRequest ", "RewardVideoAdLoaded ", "RewardVideoAdLoadedSuccess ",
                "ExpressAdRequest ", "InterAdRequest ", "ExpressAdLoaded ", "ExpressAdLoadedSuccess ",
                "InterAdLoaded ", "InterAdLoadedSuccess ",
                "BannerAdRequest ", "FullScreenAdRequest ", "FullScreenAdLoaded ", "FullScreenAdLoadedSuccess "), got());
        assertFalse(activity.getIsFirstLoad());
        // The two banner ids m1 and b1 give two banner views in the container.
        assertEquals(2, activity.getmBannerContainer().getChildCount());
        // The user id is the first ';' field of the loadRewardVideo message.
        assertEquals("user12345678", activity.getUserId_2());
    }

    @Test
    public void rewardVideoPlaysToEndAndReloads() {
        firstLoad("e1|m1;b1|i1|r1|s1|f1");
        call("showVideo", "");
        run(0);
        // videoComplete carries the network name, 0 and the reward id, and one adlog entry records
        // the show.
        assertEquals(Arrays.asList("videoComplete gdt;0;r1"), got());
        assertEquals(1, adLogs());
        // The reload after a finished video is scheduled, not immediate: run(0) sees none of it,
        // and run(600) sees it finish with RewardLoadedTime 0.
        run(600);
        assertEquals(Arrays.asList("RewardVideoAdLoaded ", "RewardVideoAdLoadedSuccess ", "RewardLoadedTime 0"), got());
    }

    @Test
    public void rewardVideoRules() {
        firstLoad("e1|m1;b1|i1|r1|s1|f1");
        // The network firm id picks the name in videoComplete: 15 gives csj here, 28 gives ks
        // below, and the default gives gdt.
        ATAdLoad.networkFirmId = 15;
        call("showVideo", "");
        run(0);
        assertEquals(Arrays.asList("videoComplete csj;0;r1"), got());
        // a second tap within 1 s
        call("showVideo", "");
        // A show asked for within 1 s of the last one does not play; it gets videoClose and the
        // loading toast instead.
        assertEquals(Arrays.asList("videoClose "), got());
        assertEquals("广告加载中，请稍后......", ShadowToast.getTextOfLatestToast());
        run(1000);
        got();
        ATAdLoad.networkFirmId = 28;
        call("showVideo", "");
        run(0);
        assertEquals(Arrays.asList("videoComplete ks;0;r1"), got());
        run(1000);
        got();
        // Closing before the reward is earned gives videoClose and the no-reward toast instead of
        // videoComplete.
        ATRewardVideoAd.closeBeforeReward = true;
        call("showVideo", "");
        run(0);
        assertEquals(Arrays.asList("videoClose "), got());
        assertEquals("未完成广告观看条件，不能获得奖励", ShadowToast.getTextOfLatestToast());
        // A message with fewer than two ';' fields, even an empty one, sends no request; each one
        // yields only RewardVideoAdLoaded, with no success message.
        call("loadRewardVideo", "onlyOneField");
        call("loadRewardVideo", "");
        run(0);
        assertEquals(Arrays.asList("RewardVideoAdLoaded ", "RewardVideoAdLoaded "), got());
    }

    @Test
    public void rewardVideoFailureIsRetriedByTheNextShow() {
        firstLoad("e1|m1;b1|i1|r1|s1|f1");
        // With the network off the r2 load fails: Request and Loaded arrive, but no Success.
        networkOn(false);
        call("loadRewardVideo", "user12345678;r2");
        run(0);
        assertEquals(Arrays.asList("RewardVideoAdRequest ", "RewardVideoAdLoaded "), got());
        call("showVideo", "");
        networkOn(true);
        // The show finds no loaded video, so it closes, sends adLoading and retries the load,
        // which succeeds once the network is back; RewardLoadedTime is 4 after this 4 s wait.
        run(4000);
        assertEquals(Arrays.asList("videoClose ", "adLoading ", "RewardVideoAdLoaded ", "RewardVideoAdLoadedSuccess ", "RewardLoadedTime 4"), got());
    }

    @Test
    public void firstShowAndHideHoldOnEveryDate() {
        // a date whose epoch millisecond has its 32nd bit set
        SystemClock.setCurrentTimeMillis(Instant.parse("2040-01-20T00:00:00Z").toEpochMilli());
        // A banner hide sent before the first load must not stop the later video from completing.
        call("sendADIDToNative", "e1|m1;b1|i1|r1|s1|f1");
        call("hideBannerAd", "1");
        firstLoad("e1|m1;b1|i1|r1|s1|f1");
        call("showVideo", "");
        run(0);
        assertEquals(Arrays.asList("videoComplete gdt;0;r1"), got());
    }

    @Test
    public void firstLoadPassesOverMissingIdsAndTheNextShowRetriesAFailure() {
        networkOn(false);
        // The express, banner and interstitial ids are empty, so the chain skips them and the
        // interstitial step sends only InterAdDismiss; the failed reward load does not stop the
        // chain from reaching full screen.
        call("sendADIDToNative", "|||r1|s1|f1");
        call("loadRewardVideo", "user12345678;r1");
        run(0);
        assertEquals(Arrays.asList("RewardVideoAdRequest ", "RewardVideoAdLoaded ", "InterAdDismiss ", "FullScreenAdRequest ", "FullScreenAdLoaded "), got());
        assertFalse(activity.getIsFirstLoad());
        networkOn(true);
        call("fullScreenAdShow", "");
        // The show finds nothing loaded, sends adLoading and retries the full-screen load, which
        // succeeds within 4 s.
        run(4000);
        assertEquals(Arrays.asList("adLoading ", "FullScreenAdLoaded ", "FullScreenAdLoadedSuccess "), got());
    }

    @Test
    public void interstitialShowsAndReloadsOnClose() {
        firstLoad("e1|m1;b1|i1|r1|s1|f1");
        call("interAdStart", "");
        run(0);
        // Closing the interstitial sends InterAdDismiss and reloads it at once.
        assertEquals(Arrays.asList("InterAdDismiss ", "InterAdLoaded ", "InterAdLoadedSuccess "), got());
        assertEquals(1, adLogs());
    }

    @Test
    public void interstitialFailuresRetryAfterTwoThenFiveSeconds() {
        firstLoad("e1|m1;b1|i1|r1|s1|f1");
        networkOn(false);
        call("createInterstitialAd", "i2");
        run(0);
        // A failed load sends InterAdLoaded and then InterAdDismiss, with no success message.
        assertEquals(Arrays.asList("InterAdRequest ", "InterAdLoaded ", "InterAdDismiss "), got());
        // a failure with nothing queued is not retried until the next show
        run(10000);
        assertEquals(0, got().size());
        networkOn(true);
        call("interAdStart", "");
        // The show retries the failed load, which succeeds within 2 s.
        run(2000);
        assertEquals(Arrays.asList("InterAdDismiss ", "InterAdLoaded ", "InterAdLoadedSuccess "), got());
        call("interAdStart", "");
        run(0);
        got();
        networkOn(false);
        call("interAdStart", "");
        run(0);
        // the reload after the close fails and is retried every 2 s, after 5 failures every 5 s
        assertEquals(Arrays.asList("InterAdDismiss ", "InterAdLoaded ", "InterAdDismiss "), got());
        // Failures 2 to 6 each come 2 s after the one before.
        for (int failure = 2; failure <= 6; failure++) {
            run(2000);
            assertEquals(Arrays.asList("InterAdLoaded ", "InterAdDismiss "), got());
        }
        networkOn(true);
        // After the sixth failure the wait grows to 5 s, so the 2 s run sees nothing and 3 s more
        // brings the load.
        run(2000);
        assertEquals(0, got().size());
        run(3000);
        assertEquals(Arrays.asList("InterAdLoaded ", "InterAdLoadedSuccess "), got());
    }

    @Test
    public void fullScreenShowsClosesAndAsksToWaitWhileNotReady() {
        firstLoad("e1|m1;b1|i1|r1|s1|f1");
        call("fullScreenAdLoad", "f1");
        // Loading the already loaded f1 answers FullScreenAdLoaded at once, without a success
        // message.
        assertEquals(Arrays.asList("FullScreenAdLoaded "), got());
        networkOn(false);
        call("fullScreenAdShow", "");
        run(0);
        // Show and close happen at once, and the reload after the close fails because the network
        // is off.
        assertEquals(Arrays.asList("FullScreenShow ", "FullScreenClose f1", "FullScreenAdLoaded "), got());
        call("fullScreenAdShow", "");
        assertEquals(0, got().size());
        run(1000);
        call("fullScreenAdShow", "");
        assertEquals(Arrays.asList("adLoading "), got());
        networkOn(true);
        run(4000);
        // the retry after the close loads, then the entry that the show queued behind it, then the show's own retry
        assertEquals(Arrays.asList("FullScreenAdLoaded ", "FullScreenAdLoadedSuccess ", "FullScreenAdLoaded ", "FullScreenAdLoadedSuccess ",
                "FullScreenAdLoaded ", "FullScreenAdLoadedSuccess "), got());
    }

    @Test
    public void bannersShowHideAndReloadAfterTwentySeconds() {
        firstLoad("e1|b0|i1|r1|s1|f1");
        // Banners are created here by createBannerAd, and its 'm2;b2' message gives the two views
        // this test reads.
        call("createBannerAd", "m2;b2");
        run(0);
        assertEquals(Arrays.asList("BannerAdLoaded "), got());
        ViewGroup container = activity.getmBannerContainer();
        // bannerAd 1 shows the view at index 1, and bannerAd 2 shows the one at index 0.
        ATBannerView main = (ATBannerView) container.getChildAt(1);
        ATBannerView banner = (ATBannerView) container.getChildAt(0);
        assertEquals(View.GONE, main.getVisibility());
        call("bannerAd", "1");
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(Arrays.asList("mainBannerShowDot "), got());
        main.getChildAt(0).performClick();
        assertEquals(Arrays.asList("mainBannerAdClick "), got());
        call("hideBannerAd", "1");
        assertEquals(View.GONE, main.getVisibility());
        call("bannerAd", "2");
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Once more than 20 s have passed, a hide removes the banner view and loads it again
        // instead of only hiding it.
        run(21000);
        call("hideBannerAd", "2");
        assertEquals(-1, container.indexOfChild(banner));
        run(0);
        assertEquals(Arrays.asList("BannerAdLoaded ", "BannerAdLoadedSuccess "), got());
        call("hideBannerAd", "1");
        assertEquals(-1, container.indexOfChild(main));
        run(0);
        assertEquals(Arrays.asList("BannerAdLoaded "), got());
        call("bannerAd", "1");
        assertEquals(main, container.getChildAt(0));
        assertEquals(View.VISIBLE, main.getVisibility());
    }

    @Test
    public void expressAdShowsClicksClosesAndReloads() {
        firstLoad("e1|m1;b1|i1|r1|s1|f1");
        call("expressAdShow", "");
        ATNativeAdView adView = (ATNativeAdView) activity.getmExpressContainer().getChildAt(0);
        assertTrue(adView.isShown());
        ViewGroup rendered = (ViewGroup) adView.getChildAt(0);
        // The first child of the rendered ad carries the text AD and spans the screen width that
        // ExpressRender sets.
        assertEquals("AD", ((TextView) rendered.getChildAt(0)).getText().toString());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, rendered.getChildAt(0).getLayoutParams().width);
        rendered.getChildAt(0).performClick();
        assertEquals(Arrays.asList("expressClicked "), got());
        // The ad view's second child closes the ad and empties the container.
        adView.getChildAt(1).performClick();
        assertEquals(0, activity.getmExpressContainer().getChildCount());
        call("expressAdShow", "");
        // A hide within 20 s of the show only clears the container; after 21 s a hide also
        // requests a new express ad.
        call("expressAdHide", "");
        assertEquals(0, activity.getmExpressContainer().getChildCount());
        run(21000);
        call("expressAdHide", "");
        run(0);
        assertEquals(Arrays.asList("ExpressAdRequest ", "ExpressAdLoaded ", "ExpressAdLoadedSuccess "), got());
    }

    @Test
    public void exitReleasesAdsAndShowLogNeedsChannelTwo() {
        firstLoad("e1|m1;b1|i1|r1|s1|f1");
        // With channel 1, interAdStart writes no adlog entry; channel 2 is set for the rest of the
        // test.
        AFApplication.getInstance().packageChannel = 1;
        call("interAdStart", "");
        assertEquals(0, adLogs());
        AFApplication.getInstance().packageChannel = 2;
        ATBannerView banner = (ATBannerView) activity.getmBannerContainer().getChildAt(1);
        call("expressAdShow", "");
        ATNativeAdView adView = (ATNativeAdView) activity.getmExpressContainer().getChildAt(0);
        // Destroying the activity empties the banner views and stops clicks on the express ad from
        // reaching the game.
        controller.pause().stop().destroy();
        assertEquals(0, banner.getChildCount());
        ((ViewGroup) adView.getChildAt(0)).getChildAt(0).performClick();
        assertFalse(got().contains("expressClicked "));
    }
}
