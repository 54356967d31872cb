/*
 * Prepares app-wide state in two stages. onCreate runs at process start: it calls AppSetup.init
 * with the Taiwan locale, computes a game scale from the screen and registers a connectivity
 * receiver at runtime. initSdk then sets up the download task, the data model, image loading,
 * country codes, VIP level names and the upper-cased Android ID, and it does this work once per
 * process. reconnectWebsite re-runs Website.init. Static helpers hold the game scale, the device
 * ID and one shared partial wake lock, and report whether a 64-bit native library is installed.
 */
package com.cydetro.prime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDexApplication;

import com.cydetro.prime.receivers.NetworkConnectivityReceiver;
import com.cydetro.prime.util.AppSetup;
import com.cydetro.prime.util.CountryCodes;
import com.cydetro.prime.util.ImageHelper;
import com.cydetro.prime.util.VipLevelNames;

import java.io.File;
import java.util.Locale;

import sgt.utils.device.RemoteLogger;
import sgt.utils.filehelper.FileDownloadTask;
import sgt.utils.website.Website;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.IModel;
import sgt.utils.website.model.ModelHelper;

public class MyApp extends MultiDexApplication {
    /**
     * Both scales start at 1.0 and are replaced by computeDisplayScale in onCreate; getGameScale
     * exposes gameScale.
     */
    private static double gameScale = 1.0D;
    private static double densityScale = 1.0D;
    private static String deviceId;
    private static IModel model;
    /**
     * acquireWakeLock and releaseWakeLock share this field under the class lock; null means this
     * class holds no lock.
     */
    private static PowerManager.WakeLock wakeLock;
    private boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // AppSetup.init prefixes the broadcast action names with the package name, so it must run
        // before any component builds intents from AppSetup.BroadcastActions.
        AppSetup.init(this, Locale.TAIWAN);
        this.computeDisplayScale();
        // Since API 24 a receiver in the manifest no longer gets CONNECTIVITY_CHANGE.
        registerReceiver(new NetworkConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @SuppressLint("MissingPermission")
    public synchronized boolean initSdk() {
        // After the first call, this guard makes every later call return false without repeating
        // setup; synchronized stops two callers from both passing it.
        if(this.initialized) {
            return false;
        } else {
            this.initialized = true;
            FileDownloadTask.configure(1, 3, 3, 0);
            this.createModel();
            ModelHelper.setString(GlobalModel.Website.productName, "GP");
            ImageHelper.initialize(this);
            CountryCodes.loadCountryCodes(this);
            VipLevelNames.setContext(this);
            String deviceId = null;

            try {
                deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // getString may return null; storing "" means getAndroidDeviceId is non-null after
            // initSdk, but null before it.
            if(deviceId == null) {
                deviceId = "";
            }

            // Upper-casing uses the default locale, so an ID such as "a1b2" is stored as "A1B2",
            // and the empty fallback stays empty.
            MyApp.deviceId = deviceId.toUpperCase(Locale.getDefault());
            return true;
        }
    }

    private void createModel() {
        // Reuses a model that is already loaded instead of loading a second one; a null result
        // only logs a warning, so model can stay null and callers must allow for that.
        if(ModelHelper.isModelReady()) {
            model = ModelHelper.getLoadedModel();
        } else {
            model = ModelHelper.getModel(this.getApplicationContext());
        }

        if(model == null) {
            RemoteLogger.warn("MyApp::createModel - create fail.");
        }

    }

    public static String getAndroidDeviceId() {
        return deviceId;
    }

    /**
     * Uses the same instance lock as initSdk, so a reconnect cannot run in the middle of
     * first-time setup.
     */
    public synchronized void reconnectWebsite() {
        Website.init(true, this.getApplicationContext());
    }

    // Scale against a 1280x720 layout at 320 dpi; the smaller axis ratio is used.
    private void computeDisplayScale() {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        double ratioX = (double)metrics.widthPixels;
        // Example: 1200x1920 at 320 dpi gives ratioX 1200/720 = 1.667 and ratioY 1920/1280 = 1.5,
        // so gameScale is 1.5; densityScale is 320/dpi, e.g. 0.667 at 480 dpi.
        ratioX = ratioX / 720.0D * 320.0D / (double)metrics.densityDpi;
        double ratioY = (double)metrics.heightPixels;
        ratioY = ratioY / 1280.0D * 320.0D / (double)metrics.densityDpi;
        gameScale = ratioY > ratioX?ratioX:ratioY;
        densityScale = 320.0D / (double)metrics.densityDpi;
        RemoteLogger.info("device display parameters (" + metrics.widthPixels + ", " + metrics.densityDpi + ")");
    }

    public static double getGameScale() {
        return gameScale;
    }

    public static synchronized void acquireWakeLock(Context context) {
        // Only the first call creates and acquires the lock; while the field is set, later calls
        // do nothing, so acquires are not counted.
        if(wakeLock == null) {
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MyApp.class.getName());
            wakeLock.acquire();
        }
    }

    public static synchronized void releaseWakeLock() {
        // Releases only while the lock is still held; a lock that is non-null but no longer held
        // stays in the field, and acquireWakeLock then will not create a new one.
        if(wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

    }

    public static boolean isNative64Bit(Context context) {
        // nativeLibraryDir is read only from API 21 up, so older releases always report 32-bit;
        // detection rests on whether lib_64.so is present in the installed library folder.
        if(Build.VERSION.SDK_INT >= 21) {
            String path = context.getApplicationInfo().nativeLibraryDir;
            String test64Lib = "lib_64.so";
            File nativeLibs = new File(path + File.separator + test64Lib);
            RemoteLogger.infoAndSave("native lib", path);
            if(nativeLibs.exists()) {
                RemoteLogger.info("===== 64&32bit ===== Process use 64bit native lib");
                return true;
            }
        }

        RemoteLogger.info("===== 64&32bit ===== Process use 32bit native lib");
        return false;
    }
}
