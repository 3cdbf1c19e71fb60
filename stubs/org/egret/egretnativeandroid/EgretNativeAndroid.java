// Stand-in for the Egret engine's Android player: it keeps the interfaces that the shell
// registers and plays the game's side (gameCall), recording what the shell sends to the game.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";
    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    /** Messages the native side sent to the game, in order, each as "name message". */
    public final List<String> sentToGame = new ArrayList<>();

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
    }

    /**
     * Only logs the URL in this stub, whereas Egret's player loads and runs the game from it.
     */
    public boolean initialize(String gameUrl) {
        Log.i(TAG, "game started: " + gameUrl);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface iface) {
        interfaces.put(name, iface);
    }

    /**
     * Only records the message here; Egret's player hands it to the running game.
     */
    public void callExternalInterface(String name, String message) {
        String line = name + " " + message;
        Log.i(TAG, "to game: " + line);
        sentToGame.add(line);
    }

    /** The game's side: calls the interface registered under name; false when there is none. */
    public boolean gameCall(String name, String message) {
        INativePlayer.INativeInterface iface = interfaces.get(name);
        if (iface == null) {
            Log.w(TAG, "no interface " + name);
            return false;
        }
        iface.callback(message);
        return true;
    }

    public boolean hasExternalInterface(String name) {
        return interfaces.containsKey(name);
    }
}
