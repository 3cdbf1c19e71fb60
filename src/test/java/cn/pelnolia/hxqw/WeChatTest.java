/*
 * Drives MainActivity under Robolectric through the WeChat paths that the game reaches by name:
 * sharing to a chat or to the timeline, and sign-in. The game's side is played through the Egret
 * stub's gameCall. What the shell hands to WeChat is read back as the next activity the
 * application started, then rebuilt into the SDK's request. Sign-in answers come back through
 * answer, which sends a SendAuth response the way WeChat does and runs WXEntryActivity until it
 * finishes. A local WxSignInServer, whose address the wx.api.base property carries, plays the
 * token and user-info service.
 */
package cn.pelnolia.hxqw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.pelnolia.hxqw.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.yxkj.minigame.api.MiniGameAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import wxsignin.WxSignInServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * The Robolectric application: the helpers install WeChat in its package manager's shadow and
     * read the intents it started.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Only the sign-in tests start a server, so it stays null elsewhere and stopServer checks for
     * that.
     */
    private WxSignInServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // Clearing the property keeps one test's server address from reaching the next test.
        System.clearProperty("wx.api.base");
    }

    /** Puts WeChat, with its public certificate, in the package manager. */
    private void installWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        try (InputStream cert = getClass().getResourceAsStream("/wechat-cert.hex")) {
            // The resource holds the certificate as hex text; it is trimmed because
            // Signature(String) parses hex characters and a trailing newline is not one.
            weChat.signatures = new Signature[]{new Signature(new String(cert.readAllBytes(), StandardCharsets.US_ASCII).trim())};
        }
        shadowOf(context.getPackageManager()).installPackage(weChat);
    }

    private MainActivity start() {
        // setup drives the activity through create, start and resume to visible, so whatever it
        // registers along the way is in place before any gameCall.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent sentToWeChat() {
        // Pops the next started intent, so each call reads a new one; it gives null once nothing
        // more was started.
        return shadowOf((android.app.Application) context).getNextStartedActivity();
    }

    @Test
    public void shareReachesChatAndTimeline() throws Exception {
        installWeChat();
        MainActivity activity = start();
        // The userOpenId checked below is whatever MainActivity derives from this id.
        activity.setUserId("openid12345678");
        MainActivity.nativeAndroid.gameCall("wxShare", "http://a.example/1;hello");
        // Rebuilds the request from the intent's extras, which is the form in which the SDK passes
        // it to WeChat.
        SendMessageToWX.Req chat = new SendMessageToWX.Req(sentToWeChat().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals("http://a.example/1", ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        assertEquals("hello", chat.message.description);
        assertEquals(activity.getString(R.string.app_name), chat.message.title);
        assertTrue(chat.message.thumbData.length > 0);
        assertEquals("1234567", chat.userOpenId);
        // wxPYQ takes the same "url;description" message but targets the timeline scene.
        MainActivity.nativeAndroid.gameCall("wxPYQ", "http://a.example/2;hi");
        SendMessageToWX.Req timeline = new SendMessageToWX.Req(sentToWeChat().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        assertEquals("http://a.example/2", ((WXWebpageObject) timeline.message.mediaObject).webpageUrl);
    }

    @Test
    public void shareNeedsWeChatAndAWholeMessage() throws Exception {
        start();
        MainActivity.nativeAndroid.gameCall("wxShare", "http://a.example/1;hello");
        // With WeChat not installed, the share shows this toast and starts nothing.
        assertEquals("您未安裝微信客戶端或未登錄微信", ShadowToast.getTextOfLatestToast());
        installWeChat();
        // Neither an empty message nor one without ';' should start anything. Because started
        // intents queue, the single null check below covers both calls and the toast case above.
        MainActivity.nativeAndroid.gameCall("wxShare", "");
        MainActivity.nativeAndroid.gameCall("wxPYQ", "http://a.example/1");
        assertNull(sentToWeChat());
    }

    /** WeChat answers the app as it does: through the SDK's channel to <package>.wxapi.WXEntryActivity. */
    private void answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        // The response fields go into the bundle that the SDK's channel carries to the entry
        // activity.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = context.getPackageName() + ".wxapi.WXEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        MMessageActV2.send(context, args);
        // The channel started an intent for WXEntryActivity; that intent becomes the activity's
        // own, as if WeChat had launched it.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, sentToWeChat()).setup().get();
        // Idles the main looper for up to 10 seconds (10_000_000_000 ns), so that work posted to
        // it from other threads gets run. The loop stops as soon as the entry finishes, and the
        // assert after it fails if it never does.
        for (long end = System.nanoTime() + 10_000_000_000L; !entry.isFinishing() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(entry.isFinishing());
    }

    @Test
    public void loginAnswerEndsInSetWXCodeAndChannelRegistration() throws Exception {
        // The server accepts only "code1" and answers with a complete user.
        server = new WxSignInServer("code1", new JSONObject().put("openid", "o1").put("nickname", "Nick").put("sex", 1)
                .put("province", "GD").put("city", "SZ").put("country", "CN").put("headimgurl", "http://img.example/1")
                .put("privilege", new org.json.JSONArray()));
        System.setProperty("wx.api.base", server.baseUrl());
        installWeChat();
        start();
        // MiniGameAPI is a single shared instance, so registrations left over from earlier tests
        // are cleared here.
        MiniGameAPI.getInstance().registrations.clear();
        MainActivity.nativeAndroid.gameCall("wxLogin", "");
        // wxLogin must ask WeChat for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", new SendAuth.Req(sentToWeChat().getExtras()).scope);
        answer(BaseResp.ErrCode.ERR_OK, "code1");
        // Expected format is openid, nickname, headimgurl and sex joined by "|*|", taken from the
        // user JSON above.
        assertEquals(Arrays.asList("setWXCode o1|*|Nick|*|http://img.example/1|*|1"), MainActivity.nativeAndroid.sentToGame);
        assertEquals(Arrays.asList("o1|Nick|1"), MiniGameAPI.getInstance().registrations);
    }

    @Test
    public void cancelledAnswerWrongCodeOrIncompleteUserSendsNothing() throws Exception {
        // The user carries only an openid, so even the right code yields an incomplete user.
        server = new WxSignInServer("code1", new JSONObject().put("openid", "o1"));
        System.setProperty("wx.api.base", server.baseUrl());
        installWeChat();
        start();
        MiniGameAPI.getInstance().registrations.clear();
        // In order: a cancelled answer, a code the server rejects, and the right code with an
        // incomplete user; none of them may reach the game or the channel.
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        answer(BaseResp.ErrCode.ERR_OK, "code2");
        answer(BaseResp.ErrCode.ERR_OK, "code1");
        assertEquals(0, MainActivity.nativeAndroid.sentToGame.size());
        assertEquals(0, MiniGameAPI.getInstance().registrations.size());
    }
}
