/*
 * Connects the Egret game layer to the WeChat open SDK: it registers the app, starts login, shares
 * a web page to a chat or to Moments, and turns the returned user info into a string passed back
 * to the game. initWxForEgret registers two native callbacks, and each one sets the shared isWXPYQ
 * scene flag before calling shareWX. The static IWXAPI handle is created by regToWX and must exist
 * before login or sharing; otherwise both paths only show a toast. mActivity is set only in
 * initWxForEgret, so that has to run before shareWX or setWXid use it.
 */
package cn.pelnolia.hxqw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yxkj.minigame.api.MiniGameAPI;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class wxCollection
{

    /**
     * Static so getIwxapi returns the same handle to other classes; null until regToWX runs.
     */
    private static IWXAPI iwxapi;
    private final String TAG = "wxCollection";
    private MainActivity mActivity;
    /**
     * Scene selector read by shareWX; each native callback sets it immediately before calling
     * shareWX.
     */
    private boolean isWXPYQ = false;

    public void initWxForEgret()
    {
        mActivity = MainActivity.getInstance();

        // The game sends "url;description". For example "a;b;c" splits into three parts and only a
        // and b are used, while "a;" splits to a single part (split drops trailing empty strings)
        // and is logged as an error.
        MainActivity.nativeAndroid.setExternalInterface("wxShare", new INativePlayer.INativeInterface()
        {

            @Override
            public void callback(String functionName)
            {
                // 分享到会话，需在分享前设置场景
                isWXPYQ = false;
                if (null != functionName && !functionName.equals("")) {
                    String[] content = functionName.split(";");
                    if (content.length >= 2) {
                        shareWX(content[0], content[1]);
                    } else {
                        Log.e(TAG, "Share Content error");
                    }
                } else {
                    Log.e(TAG, "Share Content is null");
                }
            }
        });

        // Parsed the same way as wxShare; only the scene flag differs.
        MainActivity.nativeAndroid.setExternalInterface("wxPYQ", new INativePlayer.INativeInterface()
        {

            @Override
            public void callback(String functionName)
            {
                // 分享到朋友圈，需在分享前设置场景
                isWXPYQ = true;
                if (null != functionName && !functionName.equals("")) {
                    String[] content = functionName.split(";");
                    if (content.length >= 2) {
                        shareWX(content[0], content[1]);
                    } else {
                        Log.e(TAG, "Share Content error");
                    }
                } else {
                    Log.e(TAG, "Share Content is null");
                }
            }
        });
    }

    public void regToWX(Context context, String APP_ID)
    {
        // The third argument turns on the SDK's signature check, and registerApp must follow so
        // the client accepts requests made under this app id.
        iwxapi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        iwxapi.registerApp(APP_ID);
    }

    public void loginForWX(Context context)
    {
        if (iwxapi != null && iwxapi.isWXAppInstalled()) {
            // Asks for an auth code with the userinfo scope; the result arrives later through the
            // SDK and is not returned from this method.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            iwxapi.sendReq(req);
        } else {
            Toast.makeText(context, "您未安裝微信客戶端或未登錄微信", Toast.LENGTH_SHORT).show();

        }
    }

    public static IWXAPI getIwxapi()
    {
        return iwxapi;
    }

    /**
     * 分享到微信 API
     *
     * @param url         跳转链接
     * @param description 描述
     */
    private void shareWX(String url, String description)
    {
        Log.i(TAG, "shareWX");
        if (iwxapi != null && iwxapi.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();

            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = mActivity.getString(R.string.app_name);
            msg.description = description;
            // The thumbnail comes from an app drawable on every share.
            Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_dns);
            msg.setThumbImage(bmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is "webpage" followed by the current millisecond clock, which lets a
            // response be matched to this request.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            if (isWXPYQ) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }

            String openId = mActivity.getUserId_2();
            // Drops the first six characters and the last one: a 10-character value keeps the
            // characters at indices 6 to 8.
            if (openId != null && !openId.equals("")) {
                req.userOpenId = openId.substring(6, openId.length() - 1);
            }

            iwxapi.sendReq(req);
        } else {
            MainActivity.tToast.showSToast("您未安裝微信客戶端或未登錄微信");
        }

    }

    /**
     * 解析微信返回的用户信息
     *
     * @param mJson   用户信息
     * @param context 上下文
     */
    public void setWXid(JSONObject mJson, Context context)
    {
        // A null object is ignored with no log.
        if (mJson != null) {
            String openid = "";
            String nickname = "";
            String unionid = "";
            String country = "";
            String headimgurl = "";
            String sex = "";
            String province = "";
            String city = "";
            String privilege = "";
            String saveString = "";

            try {
                // getString throws if any of these keys is missing, which ends the method before
                // the activity or the game is updated; only unionid uses optString and may be
                // empty.
                openid = mJson.getString("openid");
                nickname = mJson.getString("nickname");
                sex = mJson.getString("sex");
                province = mJson.getString("province");
                city = mJson.getString("city");
                country = mJson.getString("country");
                headimgurl = mJson.getString("headimgurl");
                privilege = mJson.getString("privilege");
                unionid = mJson.optString("unionid");
                mActivity.setOpenId(openid);
                mActivity.setNickname(nickname);
                // Builds openid|*|nickname|*|headimgurl|*|sex and skips empty fields; with an
                // empty nickname, for example, the result is openid|*|headimgurl|*|sex.
                saveString = openid;
                if (!nickname.equals("")) {
                    saveString += "|*|" + nickname;
                }
                if (!headimgurl.equals("")) {
                    saveString += "|*|" + headimgurl;
                }

                if (!sex.equals("")) {
                    saveString += "|*|" + sex;
                }


            } catch (JSONException e) {
                e.getStackTrace();
                Log.i("MainActivity", "onResponse:error=" + e.getMessage());
                return;
            }
            // Runs only for channels above 1; sex is parsed as an int here.
            if (AFApplication.getInstance().packageChannel > 1) {
                MiniGameAPI mini = MiniGameAPI.getInstance();
                mini.register(context, openid, nickname, Integer.parseInt(sex));
            }
            // Hands the joined string back to the game through its setWXCode interface.
            MainActivity.nativeAndroid.callExternalInterface("setWXCode", saveString);

        }
    }

    private String buildTransaction(final String type)
    {
        // With a null type the id is just the millisecond clock.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
