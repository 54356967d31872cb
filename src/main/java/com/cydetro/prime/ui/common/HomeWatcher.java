/*
 * Turns the system ACTION_CLOSE_SYSTEM_DIALOGS broadcast into callbacks for the home key and the
 * recent-apps key. The constructor builds the receiver and its filter. start registers the
 * receiver on the given context and stop unregisters it, so the two calls must be paired. The
 * receiver reads the listener on each broadcast, so the listener can be set or replaced at any
 * time.
 */
package com.cydetro.prime.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Home listener
 */
public class HomeWatcher {

    private final Context context;
    private IntentFilter filter = null;
    private HomeKeyListener listener = null;
    private HomeKeyReceiver receiver = null;

    public HomeWatcher(Context context) {
        this.context = context;
        receiver = new HomeKeyReceiver();
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stop() {
        if (receiver != null) {
            // Android throws IllegalArgumentException when a receiver that is not registered is
            // unregistered, so stop must follow a start.
            context.unregisterReceiver(receiver);
        }
    }

    public interface HomeKeyListener {
        void onHomeKeyPressed();

        void onRecentAppsPressed();
    }

    /**
     * receiver for home press
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        final String reasonExtra = "reason";
        final String globalActionsValue = "globalactions";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The "reason" extra tells which key closed the dialogs; a broadcast without it is
                // ignored, and any reason other than the home or recent-apps values is only
                // logged.
                String reason = intent.getStringExtra(reasonExtra);
                if (reason != null) {
                    Log.i("HomeWatcher", "action:" + action + "," + "reason:" + reason);
                    if (listener != null) {
                        if (reason.equals(homeKeyValue)) {
                            listener.onHomeKeyPressed();
                        } else if (reason.equals(recentAppsValue)) {
                            listener.onRecentAppsPressed();
                        }
                    }
                }

            }
        }
    }

}
