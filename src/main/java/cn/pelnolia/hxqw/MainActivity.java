/*
 * Hosts the game. onCreate builds the Egret player from the bundled index.html, stacks two
 * bottom-aligned ad containers over its root view, and hands the activity to TopOnCollection and
 * wxCollection, which serve the game's ad and WeChat calls. Other code reaches the activity
 * through the static getInstance and nativeAndroid. The activity holds the state those helpers
 * share: whether the first ad load chain is still running, when a show was last asked for, the
 * user's ids and the splash ad id.
 */
package cn.pelnolia.hxqw;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import cn.pelnolia.hxqw.uitls.DownloadUtils;
import cn.pelnolia.hxqw.uitls.TToast;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Starts the Egret game, lays the banner and express ad containers over its view, and registers
 * the game's interfaces for ads (TopOnCollection), WeChat (wxCollection) and APK download.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    public static EgretNativeAndroid nativeAndroid;
    public static TToast tToast;
    private static MainActivity instance;

    private final String gameUrl = "file:///android_asset/game/index.html";
    private TopOnCollection topOnCollection;
    private wxCollection mWxCollection;
    private FrameLayout mBannerContainer;
    private FrameLayout mExpressContainer;
    private boolean isFirstLoad = true;     //首次加载广告链是否未结束
    /**
     * 0 means no show has been asked for yet; updateShowAdTime stamps it with the wall clock in
     * milliseconds.
     */
    private long showAdTime = 0;            //上次请求展示广告的时间
    private String userId = "";
    private String openId = "";
    private String nickname = "";
    private String splashAdID = "";

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, because WXEntryActivity reaches this activity through getInstance.
        instance = this;
        tToast = new TToast(this);

        nativeAndroid = new EgretNativeAndroid(this);
        nativeAndroid.initialize(gameUrl);
        FrameLayout root = nativeAndroid.getRootFrameLayout();
        mBannerContainer = new FrameLayout(this);
        mExpressContainer = new FrameLayout(this);
        // Both containers are added after the game so they draw over it, and the express one is
        // added last so it lies above the banner where they overlap.
        root.addView(mBannerContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        root.addView(mExpressContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        topOnCollection = new TopOnCollection();
        topOnCollection.getGameActivity(this);
        topOnCollection.initEgretForTopon();

        mWxCollection = new wxCollection();
        mWxCollection.regToWX(this, getString(R.string.wx_app_id));
        mWxCollection.initWxForEgret();

        nativeAndroid.setExternalInterface("wxLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                mWxCollection.loginForWX(MainActivity.this);
            }
        });

        nativeAndroid.setExternalInterface("downloadApk", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // "url;apkName"
                String[] apk = s == null ? new String[0] : s.split(";");
                // Fields after the second are ignored; an empty or null message, or one without
                // ';', only logs an error and starts nothing.
                if (apk.length >= 2) {
                    new DownloadUtils(MainActivity.this, apk[0], apk[1]);
                } else {
                    Log.e(TAG, "downloadApk:message error=" + s);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ads are released while the activity is still alive, before super.onDestroy.
        topOnCollection.adDestroy();
        super.onDestroy();
    }

    public wxCollection getWxCollection() {
        return mWxCollection;
    }

    public boolean getIsFirstLoad() {
        return isFirstLoad;
    }

    public void setIsFirstLoad(boolean isFirstLoad) {
        this.isFirstLoad = isFirstLoad;
    }

    public void updateShowAdTime() {
        showAdTime = System.currentTimeMillis();
    }

    public long getShowAdTime() {
        return showAdTime;
    }

    public FrameLayout getmBannerContainer() {
        return mBannerContainer;
    }

    public FrameLayout getmExpressContainer() {
        return mExpressContainer;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId_2() {
        return userId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSplashAdID(String splashAdID) {
        this.splashAdID = splashAdID;
    }

    public void updateSplashAdID(String splashAdID) {
        // Unlike setSplashAdID, which keeps the id only in memory, this persists it to the
        // adConfig preferences; apply writes to disk in the background but updates the in-memory
        // copy at once.
        SharedPreferences sp = getSharedPreferences("adConfig", MODE_PRIVATE);
        sp.edit().putString("splashAdID", splashAdID).apply();
    }

    /**
     * 广告展示记录，clickType 0 为展示，1 为激励视频展示
     */
    public void adShowlogForCq(String adId, int clickType) {
        // Only writes to the log under the adlog tag, which is what tests count; clickType is
        // printed and nothing more.
        Log.i("adlog", "show adId=" + adId + ",clickType=" + clickType + ",openId=" + openId);
    }
}
