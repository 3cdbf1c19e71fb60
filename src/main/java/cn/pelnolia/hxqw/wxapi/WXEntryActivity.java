/*
 * Receives WeChat's callbacks through the IWXAPI shared by wxCollection and closes itself once
 * each one is handled. For a successful login it runs a two-step exchange off the main thread: the
 * code is traded for an access token and openid, and those are traded for the user's profile. The
 * profile goes back on the UI thread to the wxCollection held by MainActivity.
 */
package cn.pelnolia.hxqw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.pelnolia.hxqw.MainActivity;
import cn.pelnolia.hxqw.R;
import cn.pelnolia.hxqw.wxCollection;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * WeChat's answer to this app: a successful login's code is exchanged at WeChat's sign-in API for
 * the user's info, which goes to wxCollection.setWXid.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI iwxapi = wxCollection.getIwxapi();
        // An intent the API cannot handle would leave this activity open with nothing to show, so
        // it closes at once.
        if (iwxapi == null || !iwxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent rather than the one the activity
        // started with.
        setIntent(intent);
        wxCollection.getIwxapi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Log.i(TAG, "onResp:errCode=" + resp.errCode);
            finish();
            return;
        }
        final String code = ((SendAuth.Resp) resp).code;
        // When the system property wx.api.base is set, it replaces the base address from
        // resources.
        final String api = System.getProperty("wx.api.base", getString(R.string.wx_api_base));
        final String appId = getString(R.string.wx_app_id);
        final String secret = getString(R.string.wx_app_secret);
        // Network access is not allowed on the main thread, so both requests run on a new thread;
        // errors there are only logged and leave userInfo null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject userInfo = null;
                try {
                    JSONObject token = getJson(api + "/sns/oauth2/access_token?appid=" + appId + "&secret=" + secret
                            + "&code=" + code + "&grant_type=authorization_code");
                    if (token.has("access_token")) {
                        userInfo = getJson(api + "/sns/userinfo?access_token=" + token.getString("access_token")
                                + "&openid=" + token.getString("openid"));
                    } else {
                        Log.e(TAG, "access_token:error=" + token);
                    }
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "login:error=" + e.getMessage());
                }
                final JSONObject info = userInfo;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that carries errcode is WeChat's error answer and is only
                        // logged; a null one, from a failed request, closes without a log here.
                        if (info != null && !info.has("errcode")) {
                            MainActivity.getInstance().getWxCollection().setWXid(info, WXEntryActivity.this);
                        } else if (info != null) {
                            Log.e(TAG, "userinfo:error=" + info);
                        }
                        // Every path reaches this line, so the activity always closes after a
                        // login reply.
                        finish();
                    }
                });
            }
        }).start();
    }

    private static JSONObject getJson(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4 KB at a time until read returns -1 at the end of the stream; an HTTP error
            // status shows up earlier, as an IOException from getInputStream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            // Runs even when reading or parsing throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
