/*
 * Turns connection and session events into app-wide broadcasts. start creates the single instance,
 * which adds a listener to the current FdsService connection and wraps a KeepOnlineListener in a
 * KeepOnlineObserver. attachObserver must then add that observer to WebsiteFacade, and stop
 * detaches both before dropping the instance. Session results map to the otherDeviceLogin,
 * serverMaintain, loggedOut, forceKick or connectionError broadcasts, connection errors map to
 * connectionClosed, and a clear status while Website is not ready starts a new
 * InitWebsiteConnection. The action names come from AppSetup.BroadcastActions, so AppSetup.init
 * must run first.
 */
package com.cydetro.prime.util;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.cydetro.prime.util.AppSetup.BroadcastActions;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.Website;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.command.InitWebsiteConnection;
import sgt.utils.website.internal.ConnectionListener;
import sgt.utils.website.internal.FdsService;
import sgt.utils.website.internal.WebsiteServices;
import sgt.utils.website.observer.KeepOnlineObserver;

public class ConnectivityObserver {
    private KeepOnlineObserver keepOnlineObserver = null;
    private final Context context;
    /**
     * True only while keepOnlineObserver is registered with WebsiteFacade; it stops attach and
     * detach from adding or removing the observer twice.
     */
    private boolean connected = false;
    private InitWebsiteConnection initConnection = null;
    /**
     * Counts consecutive keep-online errors; any status response resets it to 0.
     */
    private int errorCount = 0;
    private static ConnectivityObserver instance;
    private KeepOnlineObserver.KeepOnlineListener keepOnlineListener = new KeepOnlineObserver.KeepOnlineListener() {
        @Override
        public void onStatus(boolean isClear, String code) {
            // Any status, clear or not, counts as a completed round trip and ends the error
            // streak.
            ConnectivityObserver.this.errorCount = 0;
            if(!isClear) {
                RemoteLogger.warn("ConnectivityObserver", "KeepOnlineObserver::onResponse\n" + code);
                // When isClear is false, code must be non-null: "Clear" maps to otherDeviceLogin,
                // "IsMaintain" to serverMaintain, and any other code to loggedOut.
                if(code.equals("Clear")) {
                    ConnectivityObserver.this.context.sendBroadcast(new Intent(BroadcastActions.otherDeviceLogin));
                } else if(code.equals("IsMaintain")) {
                    ConnectivityObserver.this.context.sendBroadcast(new Intent(BroadcastActions.serverMaintain));
                } else {
                    ConnectivityObserver.this.context.sendBroadcast(new Intent(BroadcastActions.loggedOut));
                }
            } else if(!Website.getInstance().isReady()) {
                ConnectivityObserver.this.initConnection = new InitWebsiteConnection(new InitWebsiteConnection.ResultListener() {
                    @Override
                    public void onSuccess() {
                        RemoteLogger.debug("ConnectivityObserver", "InitWebsiteConnection ok.");
                    }

                    @Override
                    public void onFailure(String reason) {
                        RemoteLogger.warn("ConnectivityObserver", "InitWebsiteConnection error : " + reason);
                    }
                }, null);
                RemoteLogger.debug("ConnectivityObserver", "InitWebsiteConnection start.");
                ConnectivityObserver.this.initConnection.execute();
            }
        }

        @Override
        public void onError(String reason) {
            RemoteLogger.warn("ConnectivityObserver", "KeepOnlineObserver::onError\n" + reason);
            RemoteLogger.warn("ConnectivityObserver", "Error Count: " + (ConnectivityObserver.this.errorCount + 1));
            // Counts are 1-based after the increment: errors 1 to 3 only log, and the fourth error
            // and each later one before the next status all broadcast connectionError.
            if(++ConnectivityObserver.this.errorCount > 3) {
                ConnectivityObserver.this.context.sendBroadcast(new Intent(BroadcastActions.connectionError));
            }

        }

        @Override
        public void onSessionExpired() {
            RemoteLogger.warn("ConnectivityObserver", "KeepOnlineObserver::onLogout");
            ConnectivityObserver.this.context.sendBroadcast(new Intent(BroadcastActions.otherDeviceLogin));
        }

        @Override
        public void onSessionKicked() {
            RemoteLogger.warn("ConnectivityObserver", "KeepOnlineObserver::onKickout");
            ConnectivityObserver.this.context.sendBroadcast(new Intent(BroadcastActions.forceKick));
        }
    };
    private ConnectionListener fdsListener = new ConnectionListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onConnectionError(String reason) {
            RemoteLogger.warn("ConnectivityObserver", "FdsConnectionListener::onDisconnected\n" + reason);
            ConnectivityObserver.this.context.sendBroadcast(new Intent(BroadcastActions.connectionClosed));
        }
    };

    private ConnectivityObserver(Context context) {
        this.context = context;
        // If no connection exists yet, no listener is added, and this instance will never send
        // connectionClosed.
        FdsService conn = WebsiteServices.getConnection();
        if(conn != null) {
            conn.addConnectionListener(this.fdsListener);
        }

        this.keepOnlineObserver = new KeepOnlineObserver(this.keepOnlineListener);
    }

    public static void start(Context context) {
        // Stopping first keeps at most one instance holding listeners; a restart must be followed
        // by attachObserver again, because a new instance starts unattached.
        stop();
        instance = new ConnectivityObserver(context);
    }

    public static void stop() {
        if(instance != null) {
            // detachObserver reads the static instance, so it must run before instance is cleared.
            detachObserver();
            instance.detachListeners();
            instance = null;
        }

    }

    private void detachListeners() {
        FdsService conn = WebsiteServices.getConnection();
        if(conn != null) {
            conn.removeConnectionListener(this.fdsListener);
        }

        this.keepOnlineObserver = null;
    }

    public static void attachObserver() {
        // Does nothing before start, when already attached, or when no WebsiteFacade exists; a
        // RuntimeException from addObserver is printed and leaves connected false, so a later call
        // retries.
        if(instance != null && !instance.connected) {
            WebsiteFacade wsFacade = WebsiteFacade.getInstance();
            if(wsFacade != null) {
                try {
                    wsFacade.addObserver(instance.keepOnlineObserver);
                    instance.connected = true;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private static void detachObserver() {
        // A failed removal leaves connected true, but stop still drops the instance afterwards.
        if(instance != null && instance.connected) {
            WebsiteFacade wsFacade = WebsiteFacade.getInstance();
            if(wsFacade != null) {
                try {
                    wsFacade.removeObserver(instance.keepOnlineObserver);
                    instance.connected = false;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
