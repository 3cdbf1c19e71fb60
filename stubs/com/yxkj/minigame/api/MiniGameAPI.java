// Stand-in for the mini-game channel's SDK (a sign-in service, not rebuilt here): it keeps and
// logs each user registration.
package com.yxkj.minigame.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MiniGameAPI {
    private static final MiniGameAPI INSTANCE = new MiniGameAPI();
    /** Each registration as "openid|nickname|sex", in order. */
    public final List<String> registrations = new ArrayList<>();

    public static MiniGameAPI getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String openid, String nickname, int sex) {
        String registration = openid + "|" + nickname + "|" + sex;
        Log.i("MiniGameAPI", "register " + registration);
        registrations.add(registration);
    }
}
