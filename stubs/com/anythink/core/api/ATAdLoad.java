// Stand-in for the AnyThink (TopOn) ad SDK's ad service: one placement's load state. A load
// answers later on the main looper: filled when the device has an active network, else failed.
package com.anythink.core.api;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class ATAdLoad {
    /** The network firm that fills every ad; a test may set another. */
    public static int networkFirmId = 8;

    public interface Answer {
        void loaded();

        void failed(AdError error);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private boolean loading;
    private boolean ready;

    public ATAdLoad(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void load(final Answer answer) {
        if (loading) return;
        loading = true;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!loading) return;
                loading = false;
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
                if (network != null && network.isConnected()) {
                    ready = true;
                    answer.loaded();
                } else {
                    answer.failed(new AdError("no_network", "no active network for " + placementId));
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public ATAdStatusInfo status() {
        return new ATAdStatusInfo(loading);
    }

    /** Hands out the filled ad for showing: it is no longer ready. Null when none is ready. */
    public ATAdInfo take() {
        if (!ready) return null;
        ready = false;
        return new ATAdInfo(networkFirmId, placementId);
    }

    public void cancel() {
        loading = false;
        ready = false;
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** What a shown ad looks like here: one solid colour with the word AD. */
    public static View placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        return view;
    }
}
