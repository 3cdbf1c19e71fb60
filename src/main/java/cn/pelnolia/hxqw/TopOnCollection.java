/*
 * Loads and shows AnyThink reward video, interstitial, full-screen, two banner and native express
 * ads, driven by string commands the game sends through external interfaces and answered with
 * named callExternalInterface events. While MainActivity reports a first load, loading runs as one
 * chain in which each load result starts the next: reward video, express, interstitial, main
 * banner, banner, then full screen, whose result ends the first-load phase. After that phase,
 * failed loads and closed ads append type codes to two queues, interOrFullList and
 * bannerOrExpressList, and loadInterOrFull and loadBannerOrExpress reload whatever sits at each
 * head, often after a delay. Per-type loading, closed and error flags, failure counters and load
 * timestamps decide whether a request shows an ad, queues a reload or only reports that the ad is
 * still loading. Every field is shared by the listeners, the registered interfaces and the public
 * methods.
 */
package cn.pelnolia.hxqw;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Runs the AnyThink ads for the Egret game: reward video, interstitial, full screen, two banners
 * and a native express ad. Results go back to the game through callExternalInterface.
 * getGameActivity must be called before any other method, since almost every method dereferences
 * mainActivity.
 */
public class TopOnCollection {
    /**
     * Written only by the adCallMode interface, which stores the game's string unchanged; the
     * shown loaders do not read it.
     */
    public String adLoadType = "";
    private static String TAG = "TopOnCollection";

    private MainActivity mainActivity;
    /**
     * Read only when loadRewardAd builds a new reward ad object: true attaches the user_id and
     * user_custom_data local extras, false builds the ad without them. The isServerAd_add
     * interface switches it, and reloads of an existing reward object keep whatever extras that
     * object was built with.
     */
    private boolean isServer = true;      //是否为服务端回调奖励
    /**
     * Replaced by the first field of the loadRewardVideo string before the reward ad is built,
     * then sent as the user_id local extra.
     */
    private String userId = "user123";

    private ATRewardVideoAd mRewardVideoAd = null;  //激励视频
    private String rewardAdID = "";  //激励视频代码位ID
    private boolean isVideoComplete = false;  //是否完成广告观看，完成发奖励
    private boolean rewardLoadIsError = false;         //广告加载是否有错误
    private long loadRewardTime = 0;           //加载时间
    private int rewardErrorCount = 0;          //加载失败次数
    /**
     * True from the start of a reward load, or from the moment a delayed reload is scheduled,
     * until a load succeeds or fails; showRewardAd returns early while it is set so a second retry
     * is not scheduled.
     */
    private boolean rewardIsLoading = false;

    private ATInterstitial mInterstitialAd = null;  //插屏广告
    private String interAdID = "";                       //插屏广告代码位ID
    private boolean interLoadIsError = false;            //广告加载是否有错误
    private long interLoadErrorTime = 0;            //加载失败时间
    private int interErrorCount = 0;                 //加载失败次数
    /**
     * Starts true and is cleared by each load result; showInterAd queues no reload while it is
     * set, and both showInterAd and the video-error callback set it again when they queue one.
     */
    private boolean isLoadInter = true;

    private ATBannerView mBannerView = null;           //Banner广告
    private String bannerAdID = "";                         //Banner代码位ID
    private String mainBannerAdID = "";
    /**
     * Both loading flags start true, so showBannerAd and showMainBannerAd do nothing until the
     * first load result for that banner arrives; the queue sets them true again before each
     * reload.
     */
    private boolean isBannerLoading = true;
    private boolean isMainBannerLoading = true;
    /**
     * Each close flag is set when a close queues a reload and is cleared only by a successful
     * load, so repeated closes between two loads add one queue entry instead of several.
     */
    private boolean isBannerClose = false;
    private boolean isMainBannerClose = false;
    private ATBannerView mMainBannerView;
    /**
     * Both banner timestamps are also set when a load fails; the hideBannerAd interface measures
     * from them to choose between hiding and closing.
     */
    private long bannerTimeShow = 0;           //Banner广告加载完成时间
    private long mainBannerTimeShow = 0;           //主页Banner广告加载完成时间

    private String expressAdID = "";                       //原生模板（Express）广告代码位ID
    private NativeAd mNativeAd = null;
    /**
     * A new view is created for every express ad that arrives; showExpressAd re-attaches the
     * current one after hideExpressAd or closeExpressAd cleared the container.
     */
    private ATNativeAdView anyThinkNativeAdView = null;
    /**
     * isLoadExpress covers an express request in flight, isExpressClose stops repeated closes from
     * queuing more than one reload, and isShowExpress records whether the game last asked for the
     * express ad to be visible.
     */
    private boolean isLoadExpress = false;
    private boolean isExpressClose = false;
    private boolean isShowExpress = false;
    /**
     * Set on both load success and failure; expressAdHide closes the ad instead of hiding it once
     * more than 20 s have passed since then.
     */
    private long expressTimeShow = 0;

    private ATInterstitial mFullScreenAd = null;       //全屏广告
    private String fullScreenAdID = "";                       //全屏广告代码位ID
    private boolean fullLoadIsError = false;                  //广告加载是否有错误
    private long fullLoadErrorTime = 0;                  //加载失败时间
    private int fullErrorCount = 0;                       //加载失败次数
    /**
     * Set when a full-screen load starts or a reload is queued and cleared by the load result;
     * showFullScreenAd skips queuing while it is true.
     */
    private boolean isFullLoading = false;

    private ArrayList<Integer> interOrFullList = new ArrayList<>();       //插屏和全屏队列
    /**
     * Entries are 1 for the main banner, 2 for the banner and 3 for the express ad; the head is
     * the next one loadBannerOrExpress reloads, and a successful load of any of the three removes
     * the head outside the first load.
     */
    private ArrayList<Integer> bannerOrExpressList = new ArrayList<>();       //Banner和原生模板队列

    /**
     * Replaced on every loadExpressAd call; loadExpressView takes the loaded ad from whichever
     * instance is current.
     */
    private ATNative atNatives;
    /**
     * Time of the last successful reward load, 0 before any; the next success reports the seconds
     * elapsed since it.
     */
    private long loadTime;

    /**
     * Builds a new reward ad object with its listener on every call. With an empty id it only logs
     * and, unlike the other loaders, starts no next step, so the first-load chain stops here.
     */
    private void loadRewardAd() {
        if (rewardAdID.equals("")) {
            Log.i(TAG, "loadRewardAd:id is null");
            return;
        }

        rewardIsLoading = true;
        // The field is replaced, so later show and reload calls use this new object and its
        // listener.
        mRewardVideoAd = new ATRewardVideoAd(mainActivity, rewardAdID);
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("user_id", userId);
        localExtra.put("user_custom_data", "jumpover");
        if (isServer) {
            mRewardVideoAd.setLocalExtra(localExtra);
        }
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                MainActivity.nativeAndroid.callExternalInterface("RewardVideoAdLoaded", "");
                MainActivity.nativeAndroid.callExternalInterface("RewardVideoAdLoadedSuccess", "");
                // On the first load a reward result hands over to the express ad, the next step of
                // the chain; afterwards it reports the seconds since the previous successful load
                // as RewardLoadedTime.
                if (mainActivity.getIsFirstLoad()) {
                    loadExpressAd();
                } else {
                    int time = getTotalTime(loadTime);
                    MainActivity.nativeAndroid.callExternalInterface("RewardLoadedTime", String.valueOf(time));
                }
                // Example: a previous success at 100000 ms and this one at 145500 ms gives
                // getTotalTime 45 on the next report.
                loadTime = System.currentTimeMillis();  //从第二次加载时开始计时

                rewardLoadIsError = false;
                rewardIsLoading = false;
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                // The chain continues on failure too, so one failing ad does not stall the first
                // load. No retry is scheduled here; the next showRewardAd call schedules it
                // through loadRewardForError.
                Log.i(TAG, "loadRewardAd:onRewardedVideoAdFailed=" + adError.printStackTrace());
                isVideoComplete = false;
                MainActivity.nativeAndroid.callExternalInterface("RewardVideoAdLoaded", "");
                if (mainActivity.getIsFirstLoad()) {
                    loadExpressAd();
                }
                rewardLoadIsError = true;
                rewardErrorCount++;
                rewardIsLoading = false;
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {

            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {

            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                Log.i(TAG, "loadRewardAd:onRewardedVideoAdPlayFailed=" + adError.printStackTrace());
                isVideoComplete = false;
                // Marking the ad as loading before the delayed retry stops a show request during
                // the wait from scheduling a second retry; the retry waits 4 s, or 12 s after more
                // than five failures.
                rewardIsLoading = true;
                loadRewardForError();
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                // isVideoComplete is true only if onReward fired before the close; it is reset
                // afterwards so a later close without a reward takes the else branch.
                if (isVideoComplete) {
                    // The network firm id picks the prefix of the videoComplete payload: firm id
                    // 28 with placement "p1" sends "ks;0;p1", and any id other than 15 or 28 gets
                    // the "gdt" prefix.
                    if (entity.getNetworkFirmId() == 15) {       //CSJ广告
                        MainActivity.nativeAndroid.callExternalInterface("videoComplete", "csj;0;"+entity.getNetworkPlacementId());
                    } else if (entity.getNetworkFirmId() == 28) {       //KS广告
                        MainActivity.nativeAndroid.callExternalInterface("videoComplete", "ks;0;"+entity.getNetworkPlacementId());
                    } else {      //GDT广告
                        MainActivity.nativeAndroid.callExternalInterface("videoComplete", "gdt;0;"+entity.getNetworkPlacementId());
                    }
                    isVideoComplete = false;
                } else {
                    MainActivity.tToast.showLToast("未完成广告观看条件，不能获得奖励");
                    MainActivity.nativeAndroid.callExternalInterface("videoClose", "");
                }
                // Restarts the 1 s window that the showVideo and fullScreenAdShow interfaces
                // measure from.
                mainActivity.updateShowAdTime();
                // rewardIsLoading is set before the delayed reload so a show request in the next
                // 600 ms waits rather than starting a second load. The load's result clears it.
                rewardIsLoading = true;
                // Handler() binds to the looper of the thread running this callback; the same
                // reward object is loaded again after 600 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRewardVideoAd.load();
                    }
                }, 600);
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {

            }

            @Override
            public void onReward(ATAdInfo entity) {
                // The only place isVideoComplete becomes true; the close callback reads it to
                // decide between videoComplete and videoClose.
                isVideoComplete = true;
            }
        });
        // The request event is sent after load() is called, so the game sees it even if the load
        // result arrives quickly.
        mRewardVideoAd.load();
        MainActivity.nativeAndroid.callExternalInterface("RewardVideoAdRequest", "");
    }

    public void showRewardAd(MainActivity gameActivity) {
        // A null ad means no load was ever started. During the first load the chain owns loading,
        // so this call does nothing and sends no event.
        if (mRewardVideoAd == null) {
            if (!mainActivity.getIsFirstLoad()) {
                loadRewardAd();
            }
        } else if (mRewardVideoAd.isAdReady()) {
            Log.i(TAG, "showRewardAd:show");
            // Showing resets the failure counter, so retry delays fall back to 4 s after the next
            // failure.
            rewardErrorCount = 0;
            adShowlogForCq(rewardAdID, 1);
            mRewardVideoAd.show(gameActivity);
            rewardLoadIsError = false;
        } else {
            Log.i(TAG, "showRewardAd:Not Loaded");
            // The game gets videoClose and adLoading at once so it stops waiting, whether or not a
            // retry follows.
            MainActivity.nativeAndroid.callExternalInterface("videoClose", "");
            MainActivity.nativeAndroid.callExternalInterface("adLoading", "");
            if (rewardIsLoading) return;      //广告正在加载
            // A retry is scheduled only when the SDK reports a status that is not loading, which
            // covers a failed load left idle.
            if (mRewardVideoAd.checkAdStatus() != null && !mRewardVideoAd.checkAdStatus().isLoading()) {
                loadRewardForError();
            }
        }
    }

    /**
     * With an empty id the game is told at once that there is nothing to show, and the first-load
     * chain moves on to the main banner.
     */
    private void loadInterAd() {
        if (interAdID.equals("")) {
            Log.i(TAG, "loadInterAd:id is null");
            MainActivity.nativeAndroid.callExternalInterface("InterAdDismiss", "");
            if (mainActivity.getIsFirstLoad()) {
                loadMainBannerAd();
            }
            return;
        }
        isLoadInter = true;
        mInterstitialAd = new ATInterstitial(mainActivity, interAdID);
        mInterstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                if (mainActivity.getIsFirstLoad()) {
                    loadMainBannerAd();
                } else {
                    // Outside the first load a success consumes the queue head that asked for this
                    // reload.
                    if (interOrFullList != null && interOrFullList.size() > 0) {
                        interOrFullList.remove(0);
                    }
                }
                MainActivity.nativeAndroid.callExternalInterface("InterAdLoaded", "");
                MainActivity.nativeAndroid.callExternalInterface("InterAdLoadedSuccess", "");
                interLoadIsError = false;
                isLoadInter = false;
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.i(TAG, "loadInterAd:onInterstitialAdLoadFail=" + adError.printStackTrace());
                // A failure appends 1 and loadInterOrFull(false) drops the head: an empty queue
                // becomes [1] then [] and nothing is retried, while [1] from an earlier close
                // becomes [1,1] then [1] and is retried after 2 s. During the first load the
                // appended 1 stays queued until the full-screen step processes the queue.
                interOrFullList.add(1);
                MainActivity.nativeAndroid.callExternalInterface("InterAdLoaded", "");
                MainActivity.nativeAndroid.callExternalInterface("InterAdDismiss", "");
                interLoadIsError = true;
                interLoadErrorTime = System.currentTimeMillis();
                interErrorCount++;
                isLoadInter = false;
                if (mainActivity.getIsFirstLoad()) {
                    loadMainBannerAd();
                } else {
                    loadInterOrFull(false);
                }
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                MainActivity.nativeAndroid.callExternalInterface("InterAdClick", "");
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {

            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                // A close queues 1 and asks for the queue to be processed as it stands, so with 1
                // at the head and no earlier error the ad reloads at once.
                MainActivity.nativeAndroid.callExternalInterface("InterAdDismiss", "");
                interOrFullList.add(1);
                loadInterOrFull(true);
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {

            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                Log.i(TAG, "loadInterAd:onInterstitialAdVideoError=" + adError.printStackTrace());
                MainActivity.nativeAndroid.callExternalInterface("InterAdDismiss", "");
                // The ad is marked loading so showInterAd does not queue a second reload while
                // this one runs.
                isLoadInter = true;
                interOrFullList.add(1);
                loadInterOrFull(true);
            }

        });
        mInterstitialAd.load();
        MainActivity.nativeAndroid.callExternalInterface("InterAdRequest", "");
    }

    public void showInterAd(MainActivity gameActivity) {
        // With no ad yet, a load starts outside the first load, and the game always gets
        // InterAdDismiss so it does not wait for a show.
        if (mInterstitialAd == null) {
            if (!mainActivity.getIsFirstLoad()) {
                loadInterAd();
            }
            MainActivity.nativeAndroid.callExternalInterface("InterAdDismiss", "");
            return;
        }
        if (mInterstitialAd.isAdReady()) {
            Log.i(TAG, "showInterAd:show");
            interErrorCount = 0;
            adShowlogForCq(interAdID, 0);
            mInterstitialAd.show(gameActivity);
            interLoadIsError = false;
        } else {
            // When the ad isn't ready the game is released immediately; a reload is queued only if
            // none is running and the SDK status says it is idle.
            MainActivity.nativeAndroid.callExternalInterface("InterAdDismiss", "");
            if (isLoadInter) return;
            if (mInterstitialAd.checkAdStatus() != null && !mInterstitialAd.checkAdStatus().isLoading()) {
                isLoadInter = true;
                // The 1 goes to the tail; the head decides what reloads, so with a queue of [2]
                // the full-screen ad is handled first.
                interOrFullList.add(1);
                loadInterOrFull(true);
            }
        }
    }

    /**
     * Last step of the first-load chain: its result, or an empty id, ends the first-load phase,
     * after which the show methods start loading on their own.
     */
    private void loadFullScreenAd() {
        if (fullScreenAdID.equals("")) {
            Log.i(TAG, "loadFullScreenAd:id is null");
            if (mainActivity.getIsFirstLoad()) {
                mainActivity.setIsFirstLoad(false);
            }
            return;
        }
        isFullLoading = true;
        mFullScreenAd = new ATInterstitial(mainActivity, fullScreenAdID);
        mFullScreenAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                // Only outside the first load does a success consume a queue head; on the first
                // load the phase just ends.
                if (mainActivity.getIsFirstLoad()) {
                    mainActivity.setIsFirstLoad(false);
                } else {
                    if (interOrFullList != null && interOrFullList.size() > 0) {
                        interOrFullList.remove(0);
                    }
                }
                MainActivity.nativeAndroid.callExternalInterface("FullScreenAdLoaded", "");
                MainActivity.nativeAndroid.callExternalInterface("FullScreenAdLoadedSuccess", "");
                fullLoadIsError = false;
                isFullLoading = false;
                // After a full-screen success, whatever is still queued behind it is processed.
                if (interOrFullList != null && interOrFullList.size() > 0) {
                    loadInterOrFull(true);
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.i(TAG, "loadFullScreenAd:onInterstitialAdLoadFail=" + adError.printStackTrace());
                if (mainActivity.getIsFirstLoad()) {
                    mainActivity.setIsFirstLoad(false);
                }
                MainActivity.nativeAndroid.callExternalInterface("FullScreenAdLoaded", "");

                fullLoadIsError = true;
                fullLoadErrorTime = System.currentTimeMillis();
                fullErrorCount++;
                isFullLoading = false;
                // Example: an empty queue becomes [2] then [] and nothing retries; a queue of [2]
                // becomes [2,2] then [2] and fullLoadIsError makes the reload wait 4 s, or 12 s
                // after more than five failures.
                interOrFullList.add(2);
                loadInterOrFull(false);
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                MainActivity.nativeAndroid.callExternalInterface("FullScreenClick", "");
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                MainActivity.nativeAndroid.callExternalInterface("FullScreenShow", "");
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                // The placement id of the closed ad goes to the game, and updateShowAdTime
                // restarts the 1 s tap window.
                MainActivity.nativeAndroid.callExternalInterface("FullScreenClose", entity.getNetworkPlacementId());
                mainActivity.updateShowAdTime();
                interOrFullList.add(2);
                loadInterOrFull(true);
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {

            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                Log.i(TAG, "loadFullScreenAd:onInterstitialAdVideoError=" + adError.printStackTrace());
                // Marking the ad as loading stops showFullScreenAd from queuing a duplicate while
                // the queued reload runs.
                isFullLoading = true;
                interOrFullList.add(2);
                loadInterOrFull(true);
            }

        });
        mFullScreenAd.load();
        MainActivity.nativeAndroid.callExternalInterface("FullScreenAdRequest", "");
    }

    public void showFullScreenAd(MainActivity gameActivity) {
        // With no ad yet a load starts only outside the first load; no event is sent in this
        // branch.
        if (mFullScreenAd == null) {
            if (!mainActivity.getIsFirstLoad()) {
                loadFullScreenAd();
            }
        } else if (mFullScreenAd.isAdReady()) {
            fullErrorCount = 0;
            adShowlogForCq(fullScreenAdID, 0);
            mFullScreenAd.show(gameActivity);
            fullLoadIsError = false;
        } else {
            // During the first load the chain will load this ad, so the request is dropped
            // silently.
            if (mainActivity.getIsFirstLoad()) return;
            Log.i(TAG, "showFullScreenAd:Not Loaded");
            MainActivity.nativeAndroid.callExternalInterface("adLoading", "");
            if (isFullLoading) return;
            if (mFullScreenAd.checkAdStatus() != null && !mFullScreenAd.checkAdStatus().isLoading()) {
                isFullLoading = true;
                // Example: with [1] left from an interstitial close the queue becomes [1,2], the
                // head 1 wins, and the interstitial reloads before the full-screen ad.
                interOrFullList.add(2);
                loadInterOrFull(true);
            }
        }
    }

    /**
     * Builds a new main banner view for each call. With an empty id the first-load chain skips
     * ahead to the regular banner; outside the first load nothing happens.
     */
    private void loadMainBannerAd() {
        if (mainBannerAdID.equals("")) {
            Log.i(TAG, "loadInterAd:id is null");
            if (mainActivity.getIsFirstLoad()) {
                loadBannerAd();
            }
            return;
        }
        isMainBannerLoading = true;
        // The view is added to the banner container at full screen width and 40 dp tall, then set
        // GONE right after loadAd so it appears only through showMainBannerAd.
        mMainBannerView = new ATBannerView(mainActivity);         //贴片
        mainActivity.getmBannerContainer().addView(mMainBannerView, new FrameLayout.LayoutParams(mainActivity.getResources().getDisplayMetrics().widthPixels, dip2px(40)));
        mMainBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                // During the first load a result only advances the chain to the regular banner;
                // BannerAdLoaded is sent only after that phase.
                if (mainActivity.getIsFirstLoad()) {
                    loadBannerAd();
                } else {
                    MainActivity.nativeAndroid.callExternalInterface("BannerAdLoaded", "");
                    if (bannerOrExpressList != null && bannerOrExpressList.size() > 0) {
                        bannerOrExpressList.remove(0);
                    }
                }
                isMainBannerLoading = false;
                isMainBannerClose = false;
                // The timestamp is set on success and failure alike, so the 20 s hide-or-close
                // test counts from the latest result.
                loadMainBannerTime();
            }

            @Override
            public void onBannerFailed(AdError adError) {
                Log.i(TAG, "loadBannerAd:onBannerFailed=" + adError.printStackTrace());
                if (mainActivity.getIsFirstLoad()) {
                    loadBannerAd();
                } else {
                    MainActivity.nativeAndroid.callExternalInterface("BannerAdLoaded", "");
                }
                loadMainBannerTime();
                // A failure appends 1 and loadBannerOrExpress(false) drops the head, so a queue of
                // [1] left by a close becomes [1,1] then [1] and the main banner reloads after 3
                // s.
                bannerOrExpressList.add(1);
                isMainBannerLoading = false;
                loadBannerOrExpress(false);
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                MainActivity.nativeAndroid.callExternalInterface("mainBannerAdClick", "");
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                // The show callback, not showMainBannerAd, is where the impression is reported and
                // logged.
                MainActivity.nativeAndroid.callExternalInterface("mainBannerShowDot", "");
                adShowlogForCq(mainBannerAdID, 0);
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                // removeAllViews clears the whole banner container, which also holds the regular
                // banner view.
                mainActivity.getmBannerContainer().removeAllViews();
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {

            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                Log.i(TAG, "loadBannerAd:onBannerAutoRefreshFail=" + adError.printStackTrace());
            }
        });
        // The size extras repeat the layout size in pixels so the loaded creative matches the 40
        // dp slot.
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", mainActivity.getResources().getDisplayMetrics().widthPixels);
        localExtra.put("key_height", dip2px(40));
        mMainBannerView.setPlacementId(mainBannerAdID);
        mMainBannerView.setLocalExtra(localExtra);
        mMainBannerView.loadAd();
        mMainBannerView.setVisibility(View.GONE);
    }

    public void showMainBannerAd(MainActivity gameActivity) {
        // Shows only after a load result has arrived and when a main banner id is set.
        if (!isMainBannerLoading && !mainBannerAdID.equals("")) {
            // The express container is cleared so a banner and the express ad are not visible
            // together; the express view itself stays in its field.
            mainActivity.getmExpressContainer().removeAllViews();
            // A close removes the view from its container, so it is added back before being made
            // visible.
            if (mMainBannerView.getParent()==null) mainActivity.getmBannerContainer().addView(mMainBannerView, new FrameLayout.LayoutParams(mainActivity.getResources().getDisplayMetrics().widthPixels, dip2px(40)));
            mMainBannerView.setVisibility(View.VISIBLE);    //show banner ad
        } else {
            Log.i(TAG, "bannerAd is loading");
        }
    }

    public void hideMainBannerAd(MainActivity gameActivity) {
        Log.i(TAG, "hideBannerAd");
        // Hiding only changes visibility; the view stays attached, so a later show needs no
        // re-add.
        if (mainBannerAdID.equals("") || mMainBannerView == null) return;
        if (mMainBannerView.getParent() != null)
            mMainBannerView.setVisibility(View.GONE);    //hide banner ad
    }

    public void closeMainBannerAd(MainActivity gameActivity) {
        Log.i(TAG, "closeBannerAd");
        // The stored activity is replaced by the argument, and every later call in this class uses
        // it.
        this.mainActivity = gameActivity;
        if (mainBannerAdID.equals("")) return;
        mainActivity.getmBannerContainer().removeView(mMainBannerView);
        // A reload is queued only once per loaded ad and never while a load is running; the 1 is
        // processed at once because the queue is taken as it stands.
        if (!isMainBannerLoading && !isMainBannerClose) {
            isMainBannerClose = true;
            bannerOrExpressList.add(1);
            loadBannerOrExpress(true);
        }
    }

    /**
     * Same flow as the main banner but 110 dp tall; an empty id, or any load result during the
     * first load, moves the chain on to the full-screen ad.
     */
    private void loadBannerAd() {
        if (bannerAdID.equals("")) {
            Log.i(TAG, "loadInterAd:id is null");
            if (mainActivity.getIsFirstLoad()) {
                loadFullScreenAd();
            }
            return;
        }
        isBannerLoading = true;
        mBannerView = new ATBannerView(mainActivity);         //贴片
        mainActivity.getmBannerContainer().addView(mBannerView, new FrameLayout.LayoutParams(mainActivity.getResources().getDisplayMetrics().widthPixels, dip2px(110)));
        mBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                // The flags are cleared before the chain continues, so showBannerAd works even
                // while later first-load steps are still running.
                isBannerClose = false;
                isBannerLoading = false;
                if (mainActivity.getIsFirstLoad()) {
                    loadFullScreenAd();
                } else {
                    MainActivity.nativeAndroid.callExternalInterface("BannerAdLoaded", "");
                    MainActivity.nativeAndroid.callExternalInterface("BannerAdLoadedSuccess", "");
                    if (bannerOrExpressList != null && bannerOrExpressList.size() > 0) {
                        bannerOrExpressList.remove(0);
                    }
                }
                loadBannerTime();
            }

            @Override
            public void onBannerFailed(AdError adError) {
                Log.i(TAG, "loadBannerAd:onBannerFailed=" + adError.printStackTrace());
                isBannerLoading = false;
                if (mainActivity.getIsFirstLoad()) {
                    loadFullScreenAd();
                } else {
                    MainActivity.nativeAndroid.callExternalInterface("BannerAdLoaded", "");
                }
                loadBannerTime();
                // A failure appends 2 and drops the head, so the banner retries after 3 s only
                // when a close had queued it before.
                bannerOrExpressList.add(2);
                loadBannerOrExpress(false);
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                MainActivity.nativeAndroid.callExternalInterface("bannerAdClick", "");
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                // Every impression is passed to adShowlogForCq, which forwards it only for one
                // package channel.
                adShowlogForCq(bannerAdID, 0);
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                // As with the main banner, a close clears every view in the shared banner
                // container.
                mainActivity.getmBannerContainer().removeAllViews();
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {

            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                Log.i(TAG, "loadBannerAd:onBannerAutoRefreshFail=" + adError.printStackTrace());
            }
        });
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", mainActivity.getResources().getDisplayMetrics().widthPixels);
        localExtra.put("key_height", dip2px(110));
        mBannerView.setPlacementId(bannerAdID);
        mBannerView.setLocalExtra(localExtra);
        mBannerView.loadAd();
        // The view is loaded hidden; showBannerAd makes it visible, and BannerAdRequest follows
        // the request.
        mBannerView.setVisibility(View.GONE);
        MainActivity.nativeAndroid.callExternalInterface("BannerAdRequest", "");
    }

    public void showBannerAd(MainActivity gameActivity) {
        // Requires a load result and a view; a null view after adDestroy also lands in the else
        // branch.
        if (!isBannerLoading && mBannerView != null) {
            mainActivity.getmExpressContainer().removeAllViews();
            if (mBannerView.getParent()==null) mainActivity.getmBannerContainer().addView(mBannerView, new FrameLayout.LayoutParams(mainActivity.getResources().getDisplayMetrics().widthPixels, dip2px(110)));
            mBannerView.setVisibility(View.VISIBLE);    //show banner ad
        } else {
            Log.i(TAG, "bannerAd is loading");
        }
    }

    public void hideBannerAd(MainActivity gameActivity) {
        Log.i(TAG, "hideBannerAd");
        // Returns for a null view, so hiding after adDestroy is a no-op.
        if (mBannerView == null) return;
        if (mBannerView.getParent() != null)
            mBannerView.setVisibility(View.GONE);    //hide banner ad
    }

    public void closeBannerAd(MainActivity gameActivity) {
        Log.i(TAG, "closeBannerAd");
        // The view is always removed, but a reload is queued only outside the first load, with no
        // load running and no close already pending.
        mainActivity.getmBannerContainer().removeView(mBannerView);
        if (!isBannerLoading && !mainActivity.getIsFirstLoad() && !isBannerClose) {
            isBannerClose = true;
            bannerOrExpressList.add(2);
            loadBannerOrExpress(true);
        }
    }

    /**
     * Each call makes a new ATNative request for a 220 dp express ad. With an empty id the
     * first-load chain moves on to the interstitial.
     */
    private void loadExpressAd() {
        if (expressAdID.equals("")) {
            Log.i(TAG, "loadExpressAd:id is null");
            if (mainActivity.getIsFirstLoad()) {
                loadInterAd();
            }
            return;
        }
        isLoadExpress = true;

        atNatives = new ATNative(mainActivity, expressAdID, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                // During the first load any result hands over to the interstitial, the next step
                // of the chain; outside it a success consumes the queue head.
                if (mainActivity.getIsFirstLoad()) {
                    loadInterAd();
                } else {
                    if (bannerOrExpressList != null && bannerOrExpressList.size() > 0) {
                        bannerOrExpressList.remove(0);
                    }
                }
                isLoadExpress = false;
                isExpressClose = false;
                // The view is built before the loaded events go out, so an expressAdShow sent in
                // reply finds it.
                loadExpressView();
                MainActivity.nativeAndroid.callExternalInterface("ExpressAdLoaded", "");
                MainActivity.nativeAndroid.callExternalInterface("ExpressAdLoadedSuccess", "");
                loadExpressTime();
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                Log.i(TAG, "loadExpressAd:onNativeAdLoadFail=" + adError.printStackTrace());
                if (mainActivity.getIsFirstLoad()) {
                    Log.i(TAG, "first loadInterAd");
                    loadInterAd();
                }
                MainActivity.nativeAndroid.callExternalInterface("ExpressAdLoaded", "");
                isLoadExpress = false;
                loadExpressTime();
                // A failure appends 3 and drops the head; a queue of [3] left by a close becomes
                // [3,3] then [3] and a new express request goes out after 3 s.
                bannerOrExpressList.add(3);
                loadBannerOrExpress(false);
            }
        });
        // The size extras are in pixels: full screen width and 220 dp converted by dip2px,
        // matching the layout used in loadExpressView.
        int width = mainActivity.getResources().getDisplayMetrics().widthPixels;
        int height = dip2px(220);
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", width);
        localExtra.put("key_height", height);
        atNatives.setLocalExtra(localExtra);
        atNatives.makeAdRequest();
        MainActivity.nativeAndroid.callExternalInterface("ExpressAdRequest", "");
    }

    /**
     * Turns the ad just loaded by atNatives into a view in the express container; if the SDK
     * returns no ad, nothing changes.
     */
    private void loadExpressView() {
        final NativeAd nativeAd = atNatives.getNativeAd();
        if (nativeAd != null) {
            anyThinkNativeAdView = new ATNativeAdView(mainActivity);
            // The previous native ad is destroyed before the new one replaces it, so only one ad
            // object is held at a time.
            if (mNativeAd != null) {
                mNativeAd.destory();
                mNativeAd = null;
            }
            mNativeAd = nativeAd;

            mNativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo entity) {

                }

                @Override
                public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo entity) {
                    MainActivity.nativeAndroid.callExternalInterface("expressClicked", "");
                }

                @Override
                public void onAdVideoStart(ATNativeAdView atNativeAdView) {

                }

                @Override
                public void onAdVideoEnd(ATNativeAdView atNativeAdView) {

                }

                @Override
                public void onAdVideoProgress(ATNativeAdView atNativeAdView, int progress) {
                    Log.i(TAG, "loadExpressView:onAdVideoProgress=" + progress);
                }

            });

            mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo entity) {
                    // The dislike close button only detaches the view; it queues no reload, unlike
                    // closeExpressAd.
                    if (atNativeAdView.getParent()!=null) ((ViewGroup)atNativeAdView.getParent()).removeView(atNativeAdView);
                }
            });

            // A rendering exception is caught and logged, and prepare still runs with the
            // renderer's click view.
            ExpressRender render = new ExpressRender(mainActivity);
            try {
                nativeAd.renderAdView(anyThinkNativeAdView, render);
            } catch (Exception e) {
                Log.e(TAG, "loadExpressView:error=" + e.getMessage());
                e.printStackTrace();
            }
            this.mNativeAd.prepare(anyThinkNativeAdView, render.getClickView(), null);

            mainActivity.getmExpressContainer().addView(anyThinkNativeAdView, new FrameLayout.LayoutParams(mainActivity.getResources().getDisplayMetrics().widthPixels, dip2px(220)));
            // isShowExpress carries a show request made while this ad was loading, so the view
            // appears as soon as it is built.
            if (isShowExpress) {
                anyThinkNativeAdView.setVisibility(View.VISIBLE);
            } else {
                anyThinkNativeAdView.setVisibility(View.GONE);
            }
        }
    }

    public void showExpressAd() {
        // The flag is set before the null and loading checks on purpose. If a load is in progress,
        // loadExpressView reads it and makes the new view visible when it arrives.
        isShowExpress = true;
        if (anyThinkNativeAdView == null) {
            Log.i(TAG, "showExpressAd:anyThinkNativeAdView is null");
            return;
        }
        // While a load is running the view is left alone; loadExpressView makes the new view
        // visible when it arrives.
        if (isLoadExpress) return;
        if (anyThinkNativeAdView.getParent() == null)
            mainActivity.getmExpressContainer().addView(anyThinkNativeAdView, new FrameLayout.LayoutParams(mainActivity.getResources().getDisplayMetrics().widthPixels, dip2px(220)));
        anyThinkNativeAdView.setVisibility(View.VISIBLE);
    }

    public void hideExpressAd() {
        Log.i(TAG, "hideExpressAd");
        // Clearing isShowExpress stops a load in progress from making its view visible; the view
        // stays in its field for a later show.
        isShowExpress = false;
        mainActivity.getmExpressContainer().removeAllViews();
    }

    public void closeExpressAd(MainActivity gameActivity) {
        isShowExpress = false;
        Log.i(TAG, "closeExpressAd");
        mainActivity.getmExpressContainer().removeAllViews();
        // Like the banner closes, a reload is queued once per loaded ad and only while no load is
        // running; the 3 is processed at once.
        if (!isLoadExpress && !isExpressClose) {
            isExpressClose = true;
            bannerOrExpressList.add(3);
            loadBannerOrExpress(true);
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest integer: at density
     * 2.75, 40 dp gives 40 × 2.75 + 0.5 = 110.5, truncated to 110.
     */
    public int dip2px(float dpValue) {
        final float scale = mainActivity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Only the two banner views and the native ad are released here.
     */
    public void adDestroy() {
        // Fields are set to null so the show and hide methods see no view afterwards and skip it.
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
        if (mMainBannerView != null) {
            mMainBannerView.destroy();
            mMainBannerView = null;
        }
        if (mNativeAd != null) {
            mNativeAd.destory();
            mNativeAd = null;
        }
    }

    /**
     * The elapsed milliseconds are cast to int before the division by 1000: start 1000 and now
     * 5999 give 4999, so 4 seconds.
     */
    private int getTotalTime(long start) {
        return (int) (System.currentTimeMillis() - start) / 1000;
    }

    /**
     * Registers every callback the game can call. The loaders it reaches use mainActivity, so
     * the activity must be set first.
     */
    public void initEgretForTopon() {
        //加载激励广告（激励视频，插屏，贴片）
        MainActivity.nativeAndroid.setExternalInterface("loadRewardVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Expects "userId;rewardId", for example "u42;r1", which stores u42 as the user id
                // on both this class and the activity and loads reward id r1. A string with no
                // ';', or an empty or null one, only reports RewardVideoAdLoaded so the game stops
                // waiting.
                if (s != null && !s.equals("")) {
                    String[] videoIdStr = s.split(";");
                    if (videoIdStr.length <= 1) {       //当广告代码位ID为空时，直接返回
                        MainActivity.nativeAndroid.callExternalInterface("RewardVideoAdLoaded", "");
                        return;
                    }
                    userId = videoIdStr[0];
                    mainActivity.setUserId(userId);
                    setRewardAdID(videoIdStr[1]);
                    topOnLoadReward();
                } else {
                    Log.e(TAG, "videoId is null");
                    MainActivity.nativeAndroid.callExternalInterface("RewardVideoAdLoaded", "");
                }
            }
        });

        // The time since the last ad action is read first and the timestamp is then always
        // updated, so taps keep pushing the window: a show at 0 ms, a tap at 500 ms (rejected) and
        // one at 1200 ms (700 ms gap, rejected again).
        MainActivity.nativeAndroid.setExternalInterface("showVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                long timeGap = System.currentTimeMillis() - MainActivity.getInstance().getShowAdTime();

                mainActivity.updateShowAdTime();
                if (timeGap < 1000) {
                    MainActivity.nativeAndroid.callExternalInterface("videoClose", "");
                    MainActivity.tToast.showSToast("广告加载中，请稍后......");
                    return;
                }

                showRewardAd(mainActivity);
            }
        });

        // During the first load the id is only stored and InterAdLoaded is reported at once, since
        // the chain loads the interstitial later; afterwards a load starts right away.
        MainActivity.nativeAndroid.setExternalInterface("createInterstitialAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                if (s != null && !s.equals("")) {
                    interAdID = s;
                    if (mainActivity.getIsFirstLoad()) {
                        MainActivity.nativeAndroid.callExternalInterface("InterAdLoaded", "");
                    } else {
                        topOnLoadInter();
                    }
                } else {
                    Log.e(TAG, "createInterstitialAd id is null");
                    MainActivity.nativeAndroid.callExternalInterface("InterAdLoaded", "");
                }
            }
        });

        // Every call goes to showInterAd, which always ends with a show or an InterAdDismiss
        // event.
        MainActivity.nativeAndroid.setExternalInterface("interAdStart", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.i(TAG, "showInterAd:new");
                showInterAd(mainActivity);
            }
        });

        // Accepts "mainId;bannerId" or a single banner id. During the first load the ids are only
        // stored; otherwise topOnLoadBanner starts the main banner, and the regular banner loads
        // through the first-load chain or its queue.
        MainActivity.nativeAndroid.setExternalInterface("createBannerAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                if (s != null && !s.equals("")) {
                    String[] bannerStr = s.split(";");
                    // With "a;b", a is the main banner id and b the banner id, as in
                    // sendADIDToNative.
                    if (bannerStr.length > 1) {
                        setMainBannerAdID(bannerStr[0]);
                        setBannerAdID(bannerStr[1]);
                    } else {
                        setBannerAdID(s);
                    }
                    if (MainActivity.getInstance().getIsFirstLoad()) {
                        MainActivity.nativeAndroid.callExternalInterface("BannerAdLoaded", "");
                    } else {
                        topOnLoadBanner();
                    }
                } else {
                    Log.e(TAG, "createBannerAd id is null");
                    MainActivity.nativeAndroid.callExternalInterface("BannerAdLoaded", "");
                }
            }
        });

        // "1" selects the main banner; any other value, including empty or null, shows the regular
        // banner.
        MainActivity.nativeAndroid.setExternalInterface("bannerAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                if (s != null && !s.equals("")) {
                    if (s.equals("1")) {        //1主页，2 非主页
                        showMainBannerAd(mainActivity);
                        return;
                    }
                }
                Log.i(TAG, "showBannerAd:new");
                showBannerAd(mainActivity);
            }
        });

        // Both ages are in whole seconds since the last load result; a banner that never loaded
        // counts from 0 and so is very old.
        MainActivity.nativeAndroid.setExternalInterface("hideBannerAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                long nowTime = System.currentTimeMillis();
                long bannerTime = (nowTime - bannerTimeShow) / 1000;
                long mainBannerTime = (nowTime -  mainBannerTimeShow) / 1000;
                Log.i(TAG, "hideBannerAd:new");
                if (s != null && !s.equals("")) {
                    if (s.equals("1")) {        //1主页，2 非主页
                        // The age must exceed 20 s after integer division: 20999 ms gives 20 and
                        // only hides, 21000 ms gives 21 and closes, which removes the view and
                        // queues a reload.
                        if (mainBannerTime > 20) {
                            // closeMainBannerAd stores the instance passed here as the activity
                            // for later calls.
                            closeMainBannerAd(MainActivity.getInstance());
                        } else {
                            hideMainBannerAd(mainActivity);
                        }
                        return;
                    }
                }

                if (bannerTime > 20) {
                    closeBannerAd(mainActivity);
                } else {
                    hideBannerAd(mainActivity);
                }
            }
        });

        // Only stores the id; both branches report FullScreenAdLoaded, and the full-screen load
        // waits for the first-load chain or a showFullScreenAd call.
        MainActivity.nativeAndroid.setExternalInterface("fullScreenAdLoad", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                if (s != null && !s.equals("")) {
                    fullScreenAdID = s;
                    MainActivity.nativeAndroid.callExternalInterface("FullScreenAdLoaded", "");
                } else {
                    Log.e(TAG, "FullScreenAd id is null");
                    MainActivity.nativeAndroid.callExternalInterface("FullScreenAdLoaded", "");
                }
            }
        });

        // Same 1 s tap window as showVideo, but a rejected tap sends no event to the game.
        MainActivity.nativeAndroid.setExternalInterface("fullScreenAdShow", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                long timeGap = System.currentTimeMillis() - MainActivity.getInstance().getShowAdTime();
                mainActivity.updateShowAdTime();
                if (timeGap < 1000) {
                    Log.i(TAG, "showFullScreenAd: touch frequently");
                    return;
                }
                showFullScreenAd(mainActivity);
            }
        });
        // Same pattern as the interstitial: during the first load the id is only stored and
        // ExpressAdLoaded is reported; afterwards a request starts at once.
        MainActivity.nativeAndroid.setExternalInterface("expressAdLoad", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                if (s != null && !s.equals("")) {
                    expressAdID = s;
                    if (mainActivity.getIsFirstLoad()) {
                        MainActivity.nativeAndroid.callExternalInterface("ExpressAdLoaded", "");
                    } else {
                        topOnLoadExpress();
                    }
                } else {
                    Log.e(TAG, "ExpressAd id is null");
                    MainActivity.nativeAndroid.callExternalInterface("ExpressAdLoaded", "");
                }
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("expressAdShow", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.i(TAG, "showExpressAd:new");
                showExpressAd();
            }
        });

        // More than 20 s since the last express load result closes the ad and queues a new
        // request; otherwise it is only hidden.
        MainActivity.nativeAndroid.setExternalInterface("expressAdHide", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                long expressTime = (System.currentTimeMillis() - expressTimeShow) / 1000;
                Log.i(TAG, "expressAdHide:new");
                if (expressTime > 20) {
                    closeExpressAd(mainActivity);
                } else {
                    hideExpressAd();
                }
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("adCallMode", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                if (s != null && !s.equals("")) {
                    adLoadType = s;
                    Log.i("adlog", "videoType=" + adLoadType);
                }
            }
        });

        // 以下接口仅注册，不做处理
        MainActivity.nativeAndroid.setExternalInterface("adStartCount", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("rewardIdStr", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("interIdStr", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("bannerIdStr", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("fullscreenIdStr", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("expressIdStr", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("splashIdStr", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });

        // Expects at least six '|'-separated fields in the order express, banner, interstitial,
        // reward, splash, full screen; fewer make the array indexing throw. "e|m;b|i|r|s|f" sets
        // main banner m and banner b, and a banner field without ';' is used as the banner id
        // alone.
        MainActivity.nativeAndroid.setExternalInterface("sendADIDToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.i(TAG, "adid list = " +s);
                String[] adidArray = s.split("\\|");
                expressAdID = adidArray[0];
                bannerAdID = adidArray[1];
                interAdID = adidArray[2];
                rewardAdID = adidArray[3];
                String splashAdID = adidArray[4];
                // The splash id goes to the activity twice, once through setSplashAdID and again
                // through updateSplashAdID after all ids are stored.
                mainActivity.setSplashAdID(splashAdID);
                fullScreenAdID = adidArray[5];
                String[] bannerAdArray = bannerAdID.split(";");
                if (bannerAdArray.length > 1) {
                    setMainBannerAdID(bannerAdArray[0]);
                    setBannerAdID(bannerAdArray[1]);
                } else {
                    setBannerAdID(bannerAdID);
                }

                mainActivity.updateSplashAdID(splashAdID);
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("isServerAd_add", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                if (s != null && !s.equals("")) {
                    // "1" turns server reward extras off, any other non-empty value turns them on,
                    // and empty or null keeps the current setting.
                    if (s.equals("1")) {        //1 不使用服务端回调奖励
                        isServer = false;
                    } else {
                        isServer = true;
                    }
                }
            }
        });
    }

    public void setRewardAdID(String rewardAdID) {
        this.rewardAdID = rewardAdID;
    }

    public void setBannerAdID(String bannerAdID) {
        this.bannerAdID = bannerAdID;
    }

    public void setMainBannerAdID(String mainBannerAdID) {
        this.mainBannerAdID = mainBannerAdID;
    }

    /**
     * Must run before any other method here, including initEgretForTopon's callbacks, because they
     * dereference the stored activity.
     */
    public void getGameActivity(MainActivity gameActivity) {
        this.mainActivity = gameActivity;
    }

    public void topOnLoadReward() {
        loadRewardAd();
    }

    public void topOnLoadInter() {
        loadInterAd();
    }

    /**
     * Starts only the main banner; the regular banner is reached through the first-load chain or
     * its queue entry.
     */
    public void topOnLoadBanner() {
        loadMainBannerAd();
    }

    public void topOnLoadExpress() {
        loadExpressAd();
    }

    public void topOnLoadFullScreen() {
        loadFullScreenAd();
    }

    /**
     * Logs only when the application's packageChannel is 2; the second argument is 1 for the
     * reward video and 0 for every other caller.
     */
    private void adShowlogForCq(String adId, int clickType) {
        if (AFApplication.getInstance().packageChannel == 2) {
            MainActivity.getInstance().adShowlogForCq(adId, clickType);
        }
    }

    private void loadExpressTime() {
        expressTimeShow = System.currentTimeMillis();
    }

    private void loadBannerTime() {
        bannerTimeShow = System.currentTimeMillis();
    }

    private void loadMainBannerTime() {
        mainBannerTimeShow = System.currentTimeMillis();
    }

    /**
     * Retries the current reward object after 4 s, or 12 s once more than five failures have built
     * up; the counter is reset only when an ad is shown, not on a successful load.
     */
    private void loadRewardForError() {
        testLog("loadRewardForError:begin");
        long loadTime = 4000;
        if (rewardErrorCount > 5) {
            loadTime = 12000;      //延时12s
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRewardVideoAd.load();
            }
        }, loadTime);
    }

    /**
     * interOrFullList entries are 1 for interstitial and 2 for full screen; the head is the next
     * one to reload, and a successful load of either removes the head. isOtherLoad false means the
     * caller's own request just failed, so the head is dropped before choosing. True means the
     * queue is taken as it stands.
     */
    private void loadInterOrFull(boolean isOtherLoad) {
        testLog("loadInterOrFullForError:begin");
        if (!isOtherLoad) {
            if (interOrFullList != null && interOrFullList.size() > 0) {
                interOrFullList.remove(0);
            }
        }
        if (interOrFullList == null || interOrFullList.size() <= 0) return;
        testLog("loadInterOrFullForError:interOrFullList=" + interOrFullList);
        // Values above 1 select the full-screen ad, so only entry 2 takes this branch and 1 falls
        // to the interstitial branch.
        if (interOrFullList.get(0) > 1) {
            testLog("showFullScreenAd:fullLoadIsError=" + fullLoadIsError);
            // After a full-screen failure the reload waits 4 s, or 12 s after more than five
            // failures; otherwise it runs at once.
            if (fullLoadIsError) {
                long loadTime = 4000;
                if (fullErrorCount > 5) {
                    loadTime = 12000;      //延时12s
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The status is checked again when the delay ends, so a load started in
                        // the meantime is not repeated.
                        if (mFullScreenAd.checkAdStatus() != null) {
                            if (mFullScreenAd.checkAdStatus().isLoading()) {
                                testLog("loadFullScreenAd:fullAd is loading or show");
                            } else {
                                mFullScreenAd.load();
                            }
                        } else {
                            // With no status the full-screen ad is built again through
                            // loadFullScreenAd.
                            loadFullScreenAd();
                        }
                    }
                }, loadTime);
            } else {
                if (mFullScreenAd.checkAdStatus() != null) {
                    if (mFullScreenAd.checkAdStatus().isLoading()) {
                        testLog("loadFullScreenAd:fullAd is loading or show");
                    } else {
                        mFullScreenAd.load();
                    }
                } else {
                    loadFullScreenAd();
                }
            }
        } else {            //插屏
            testLog("loadInterOrFull:Not Loaded; interLoadIsError=" + interLoadIsError);
            // After an interstitial failure the reload waits 2 s, or 5 s once more than five
            // failures have built up.
            if (interLoadIsError) {
                long loadTime = 0;
                if (interErrorCount > 5) {
                    loadTime = 5000;      //延时5s
                } else {
                    loadTime = 2000;
                }
                testLog("loadInterAd:loadTime=" + loadTime);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mInterstitialAd.checkAdStatus() != null) {
                            testLog("showInterAd:checkAdStatus isLoading=" + mInterstitialAd.checkAdStatus().isLoading());
                            if (mInterstitialAd.checkAdStatus().isLoading()) {
                                testLog("loadInterAd:interAd is loading or show");
                            } else {
                                mInterstitialAd.load();
                            }
                        } else {
                            mInterstitialAd.load();
                        }
                    }
                }, loadTime);
            } else {
                testLog("loadInterOrFull:checkAdStatus");
                if (mInterstitialAd.checkAdStatus() != null) {
                    testLog("loadInterOrFull:checkAdStatus isLoading=" + mInterstitialAd.checkAdStatus().isLoading());
                    if (!mInterstitialAd.checkAdStatus().isLoading()) {
                        mInterstitialAd.load();
                    }
                } else {
                    testLog("loadInterOrFull:checkAdStatus is null");
                    // With no status a new interstitial object is built instead of reloading the
                    // existing one.
                    loadInterAd();
                }
            }
        }
    }

    private void loadBannerOrExpress(final boolean isOtherLoad) {
        testLog("loadBannerOrExpress:begin");
        if (!isOtherLoad) {
            if (bannerOrExpressList != null && bannerOrExpressList.size() > 0) {
                bannerOrExpressList.remove(0);
            }
        }
        if (bannerOrExpressList == null || bannerOrExpressList.size() <= 0) return;
        testLog("loadBannerOrExpress:bannerOrExpressList=" + bannerOrExpressList);
        // Reloads after the caller's own failure wait 3 s; reloads queued by a close start at
        // once.
        long loadTime = 3000;
        if (isOtherLoad) {
            loadTime = 0;
        }
        // Values other than 1, 2 and 3 match no case, so nothing reloads and the entry stays at
        // the head.
        switch (bannerOrExpressList.get(0)) {
            case 1:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cases 1 and 2 reload the existing view, so it keeps its container slot
                        // and its hidden state; case 3 starts a new express request.
                        isMainBannerLoading = true;
                        mMainBannerView.loadAd();
                    }
                }, loadTime);
                break;
            case 2:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isBannerLoading = true;
                        mBannerView.loadAd();
                    }
                }, loadTime);
                break;
            case 3:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadExpressAd();
                    }
                }, loadTime);
                break;
        }
    }

    private void updateLoadRewardTime() {
        loadRewardTime = System.currentTimeMillis();
    }

    /**
     * The body is empty, so the testLog calls in this class produce no output.
     */
    private void testLog(String s) {
    }
}
