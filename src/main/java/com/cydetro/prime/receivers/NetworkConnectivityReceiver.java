/*
 * Turns each connectivity broadcast it receives into one of two app-level broadcasts,
 * HAS_CONNECTIVITY or NO_CONNECTIVITY, chosen by isNetworkConnected. That static check is also
 * called directly by other code, such as the guest login error path, to decide whether a failed
 * request means the device is offline.
 */
package com.cydetro.prime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import sgt.utils.device.RemoteLogger;

/**
 * 監測網路連線狀態
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(intent);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        //送廣播訊息
        if (cm == null) {
            // When the service lookup returns null, no app broadcast is sent at all; the error log
            // is the only trace of the event.
            RemoteLogger.error("NetworkConnectivityReceiver", "Connectivity Manager is null!");
        } else {
            Intent msgIntent;
            if (isNetworkConnected(context)) {
                msgIntent = new Intent("sgt.o8app.receivers.NetworkConnectivityReceiver.Action.HAS_CONNECTIVITY");

            } else {
                msgIntent = new Intent("sgt.o8app.receivers.NetworkConnectivityReceiver.Action.NO_CONNECTIVITY");
            }
            context.sendBroadcast(msgIntent);
        }

    }

    /**
     * Returns true as soon as any Wi-Fi or mobile network reports connected. Other network types
     * never count, so a device online only through another type gets false. A null manager or a
     * null network array also gives false. The lookup goes through the application context.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnMgr = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (mConnMgr == null) {
            return false;
        }

        NetworkInfo[] info = mConnMgr.getAllNetworkInfo();
        if (info != null) {
            // 只要任一網路能連線就ok
            for (NetworkInfo aInfo : info) {
                int type = aInfo.getType();
                if ((type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_MOBILE) && aInfo.isConnected()) {

                    return true;
                }
            }
        }

        return false;
    }

    private void handleIntent(Intent intent) {

    }
}
