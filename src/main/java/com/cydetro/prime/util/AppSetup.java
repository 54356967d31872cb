/*
 * A static holder of app-wide setup values, filled in by init. It holds broadcast action names
 * qualified by the package, pixel sizes for treasure icons, collect-word icons and the keyboard
 * read from dimension resources, the chosen locale, and layout and density scales measured against
 * a 1280x720 screen at 320 dpi. Other classes read these through the static fields and getters
 * once init has run; before that the action names are bare suffixes, the sizes are 0 and the
 * scales are 1.0.
 */
package com.cydetro.prime.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.cydetro.prime.R;

import java.util.Locale;

import sgt.utils.device.RemoteLogger;

public class AppSetup {
    private static Locale locale = Locale.getDefault();
    private static double layoutScale = 1.0D;
    private static double densityScale = 1.0D;
    /**
     * Resource IDs ordered from smallest to largest chat text size, so an index from 0 to 4 picks
     * a size; they are IDs and must be resolved through Resources.
     */
    public static final int[] chatTextSizes = new int[]{R.dimen.chat_text_size_small, R.dimen.chat_text_size_middle,
            R.dimen.chat_text_size_big, R.dimen.chat_text_size_large, R.dimen.chat_text_size_giant};

    public AppSetup() {
    }

    /**
     * Each call prepends the package name again, so init must run only once per process;
     * MyApp.onCreate makes that call. Example: with package "com.example", loggedOut becomes
     * "com.example.ConnectivityObserver.LOGGED_OUT".
     */
    public static void init(Context context, Locale language) {
        String pkName = context.getPackageName();
        BroadcastActions.connectionClosed = pkName + BroadcastActions.connectionClosed;
        BroadcastActions.connectionError = pkName + BroadcastActions.connectionError;
        BroadcastActions.loggedOut = pkName + BroadcastActions.loggedOut;
        BroadcastActions.forceKick = pkName + BroadcastActions.forceKick;
        BroadcastActions.otherDeviceLogin = pkName + BroadcastActions.otherDeviceLogin;
        BroadcastActions.serverMaintain = pkName + BroadcastActions.serverMaintain;
        BroadcastActions.autoPlayMode = pkName + BroadcastActions.autoPlayMode;
        BroadcastActions.exitAndLogout = pkName + BroadcastActions.exitAndLogout;
        Resources res = context.getResources();
        // getDimension returns this device's pixel value as a float, and the int cast truncates
        // it, so 47.9 px becomes 47.
        MyTreasureIcon.width = (int)res.getDimension(R.dimen.myTreasure_icon_width);
        MyTreasureIcon.height = (int)res.getDimension(R.dimen.myTreasure_icon_height);
        CollectWordIcon.width = (int)res.getDimension(R.dimen.collectWord_icon_size);
        CollectWordIcon.height = (int)res.getDimension(R.dimen.collectWord_icon_size);
        KeyboardSize.height = (int)res.getDimension(R.dimen.keyboard_height);
        locale = language;
        computeDisplayScale(res);
    }

    public static double getLayoutScale() {
        return layoutScale;
    }

    public static double getDensityScale() {
        return densityScale;
    }

    // Scale against a 1280x720 layout at 320 dpi; the smaller axis ratio is used.
    private static void computeDisplayScale(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        double ratioX = (double)metrics.widthPixels;
        // Example: 1080x1920 at 480 dpi gives ratioX 1080/720*320/480 = 1.0 and ratioY
        // 1920/1280*320/480 = 1.0, so layoutScale is 1.0 and densityScale is 0.667.
        ratioX = ratioX / 720.0D * 320.0D / (double)metrics.densityDpi;
        double ratioY = (double)metrics.heightPixels;
        ratioY = ratioY / 1280.0D * 320.0D / (double)metrics.densityDpi;
        layoutScale = ratioY > ratioX?ratioX:ratioY;
        densityScale = 320.0D / (double)metrics.densityDpi;
        RemoteLogger.info("device display parameters (" + metrics.widthPixels + ", " + metrics.densityDpi + ")");
    }

    /**
     * The nested holders keep plain static pixel sizes that only init writes; anything read before
     * init gets 0.
     */
    public static class KeyboardSize {
        public static int height;
    }

    public static class CollectWordIcon {
        public static int width;
        public static int height;
        public static int reserved;
    }

    public static class MyTreasureIcon {
        public static int width;
        public static int height;
        public static int reserved;
    }

    // Broadcast action suffixes; prefixed with the package name in init().
    public static class BroadcastActions {
        /**
         * These fields are not final because init rewrites them, and ConnectivityObserver builds
         * its broadcast intents from the rewritten values.
         */
        public static String connectionClosed = ".ConnectivityObserver.CONNECTION_CLOSED";
        public static String connectionError = ".ConnectivityObserver.CONNECTION_ERROR";
        public static String loggedOut = ".ConnectivityObserver.LOGGED_OUT";
        public static String forceKick = ".ConnectivityObserver.FORCE_KICK";
        public static String otherDeviceLogin = ".ConnectivityObserver.OTHER_DEVICE_LOG_IN";
        public static String serverMaintain = ".ConnectivityObserver.SERVER_MAINTAIN";
        public static String autoPlayMode = ".ui.main.AUTO_PLAY_MODE";
        public static String exitAndLogout = ".ui.main.EXIT_AND_LOGOUT";
    }
}
