// Stand-in for WeChat's sign-in server (a sign-in service, not rebuilt here): the JDK's HttpServer
// on 127.0.0.1, on a port chosen when it starts. It answers sns/oauth2/access_token for the one
// code it is given and sns/userinfo for the user it is given; anything else gets WeChat's error
// shape, {"errcode": …, "errmsg": …}.
package wxsignin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WxSignInServer {
    private final HttpServer server;
    private final String code;
    private final JSONObject user;
    private final String accessToken = UUID.randomUUID().toString();

    /** Starts the server; user is the userinfo answer and carries the user's openid. */
    public WxSignInServer(String code, JSONObject user) throws IOException {
        this.code = code;
        this.user = user;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sns/oauth2/access_token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                JSONObject answer;
                // Only the presence of appid and secret is checked, unlike WeChat's service, which
                // rejects a wrong pair. The code is also accepted any number of times, whereas
                // WeChat's codes work once.
                if (WxSignInServer.this.code.equals(query.get("code")) && query.containsKey("appid") && query.containsKey("secret")) {
                    // The token never expires in this stub despite expires_in, and the answer
                    // leaves out the refresh_token that WeChat's answer carries.
                    answer = json("access_token", accessToken, "expires_in", 7200, "openid", WxSignInServer.this.user.optString("openid"),
                            "scope", "snsapi_userinfo");
                } else {
                    answer = json("errcode", 40029, "errmsg", "invalid code");
                }
                reply(exchange, answer);
            }
        });
        server.createContext("/sns/userinfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                boolean valid = accessToken.equals(query.get("access_token"))
                        && WxSignInServer.this.user.optString("openid").equals(query.get("openid"));
                reply(exchange, valid ? WxSignInServer.this.user : json("errcode", 40001, "errmsg", "invalid credential, access_token is invalid"));
            }
        });
        server.start();
    }

    /** The API's base address, e.g. http://127.0.0.1:41234 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static void reply(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
