/*
 * Runs a one-time check of all module versions and relays module-update events to registered
 * listeners. startInit creates an InitCallback and starts the check. That callback marks the
 * manager initialized, retries failed first attempts, and notifies the weakly held check listeners
 * once before clearing them. reset cancels a pending callback so its result is no longer reported.
 * checkModules compares each displayed game's 64-bit executable with the device's native ABI and
 * asks for a fresh version check at the first mismatch. Listener lists hold weak references, so
 * collected listeners are skipped.
 */
package com.cydetro.prime.util;

import android.content.Context;
import android.text.TextUtils;

import com.cydetro.prime.MyApp;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.Website;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.model.ModelRecords;
import sgt.utils.website.updator.ModuleCheckListener;
import sgt.utils.website.updator.ModuleUpdateListener;
import sgt.utils.website.updator.ModuleVersionState;

public final class ModuleManager {

    private static volatile boolean initialized = false;
    /**
     * Check listeners waiting for the current init result; the list is cleared after each reported
     * success or final failure.
     */
    private static List<WeakReference<ModuleCheckListener>> callbacks = new ArrayList<>();
    private static List<WeakReference<ModuleUpdateListener>> updateListeners = new ArrayList<>();
    /**
     * Non-null while a check started by startInit is in flight, which stops a second one from
     * starting.
     */
    private static InitCallback initCallback = null;

    public synchronized static void addCallback(ModuleCheckListener callback) {
        WeakReference<ModuleCheckListener> callbackRef
                = new WeakReference<>(callback);
        callbacks.add(callbackRef);
    }

    /**
     * Returns true only when it actually starts a check. It returns false when
     * makeSureWebsiteExist is set and init already succeeded, or when a check is still pending.
     */
    public synchronized static boolean startInit(boolean makeSureWebsiteExist) {
        if (makeSureWebsiteExist && initialized) {
            return false;
        }
        if (initCallback == null) {
            initCallback = new InitCallback();
            startWebsiteUpdate();
            return true;
        }
        return false;
    }

    private static void startWebsiteUpdate() {
        WebsiteFacade.getInstance().getUpdator().checkAllVersions(initCallback);
    }

    /**
     * Once cancelled, the old callback ignores failures and notifies no one, so a late reply
     * cannot clear a newer initCallback.
     */
    public synchronized static void reset() {
        if (initCallback != null) {
            initCallback.cancel();
            initCallback = null;
        }
        initialized = false;
    }

    public synchronized static boolean isInitialized() {
        return initialized;
    }

    public synchronized static void addUpdateListener(ModuleUpdateListener listener) {
        updateListeners.add(new WeakReference<>(listener));
    }

    /**
     * Removes only the first matching entry. Returning right after the removal ends the loop
     * before the iterator touches the changed list.
     */
    public synchronized static void removeUpdateListener(ModuleUpdateListener listener) {
        for (WeakReference<ModuleUpdateListener> l : updateListeners) {
            if (listener == l.get()) {
                updateListeners.remove(l);
                return;
            }
        }
    }

    /**
     * Returns the updator's result. The single anonymous listener relays each event to every live
     * listener registered at the moment of that event.
     */
    public synchronized static boolean startUpdate(String moduleId) {
        return WebsiteFacade.getInstance().getUpdator().updateModule(moduleId, new ModuleUpdateListener() {
            @Override
            public void onProgress(String moduleId, int progress) {
                for (WeakReference<ModuleUpdateListener> l : updateListeners) {
                    ModuleUpdateListener listener = l.get();
                    if (listener != null) {
                        listener.onProgress(moduleId, progress);
                    }
                }
            }
            @Override
            public void onStart(String moduleId) {
                for (WeakReference<ModuleUpdateListener> l : updateListeners) {
                    ModuleUpdateListener listener = l.get();
                    if (listener != null) {
                        listener.onStart(moduleId);
                    }
                }
            }
            @Override
            public void onFinish(String moduleId) {
                for (WeakReference<ModuleUpdateListener> l : updateListeners) {
                    ModuleUpdateListener listener = l.get();
                    if (listener != null) {
                        listener.onFinish(moduleId);
                    }
                }
            }
        });
    }

    /**
     * Not synchronized. It stores the 64-bit flag in the global model before scanning any game.
     */
    public static void checkModules(Context context) {
        // 檢查 CPU 架構，前端設一個全域控制
        boolean usesNative64BitLib = MyApp.isNative64Bit(context);
        ModelHelper.setBoolean(GlobalModel.ProcessSettings.use64BitNativeLib, usesNative64BitLib);

        List<ModelRecords.GameInfo> displayedGames = GameListManager.getDisplayedGames();
        for (ModelRecords.GameInfo gameInfo : displayedGames) {
            // Modules are keyed by each game's group head, so games that share a head share one
            // module state.
            String moduleId = Integer.toString(
                    GameListManager.resolveGroupHead(gameInfo.gameId));

            ModuleVersionState gameResourceState =
                    Website.getInstance().getUpdator().getModuleState(moduleId);
            // Modules not downloaded, unavailable or mid-update have nothing to compare and are
            // skipped.
            if (gameResourceState == ModuleVersionState.noDownloads ||
                    gameResourceState == ModuleVersionState.unavailable ||
                    gameResourceState == ModuleVersionState.updating) {
                continue;
            }

            boolean executable64Exists = false;
            String executable64Path = Website.getInstance().getUpdator().get64BitPath(moduleId);
            // An empty path counts as a missing executable. On a 64-bit device that alone triggers
            // the reset.
            if (!TextUtils.isEmpty(executable64Path)) {
                executable64Exists = new File(executable64Path).exists();
            }
            // Example: on a 32-bit device, a module whose 64-bit file exists gives true != false,
            // so a full check starts and the scan stops.
            if (executable64Exists != usesNative64BitLib) {
                WebsiteFacade.getInstance().getUpdator().checkAllVersions();
                return;
            }
        }
    }

    // 初始化失敗時，尚未初始化過則最多重試 3 次
    private static class InitCallback implements ModuleCheckListener {
        /**
         * Cleared by cancel. While false, failures are ignored, and a success still marks the
         * manager initialized but tells no listener.
         */
        private volatile boolean active = true;
        /**
         * Static, so the count is shared by every InitCallback and survives reset until a success
         * or a reported failure zeroes it.
         */
        private static int retryCount =
                0;
        void cancel() {
            synchronized (ModuleManager.class) {
                active = false;
            }
        }
        @Override
        public void onSuccess() {
            synchronized (ModuleManager.class) {
                retryCount = 0;
                if (!initialized) {
                    initialized = true;
                    RemoteLogger.verbose("Updator", "ModuleManager init onComplete.");
                }
                if (active) {
                    initCallback = null;
                    for (WeakReference<ModuleCheckListener> l : callbacks) {
                        ModuleCheckListener listener = l.get();
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                    callbacks.clear();
                }
            }
        }
        @Override
        public void onFailure() {
            synchronized (ModuleManager.class) {
                if (active) {
                    // After a first success, failures are reported at once. Before that, counts 0,
                    // 1 and 2 each trigger a retry, so the fourth consecutive failure (count 3) is
                    // the one reported.
                    if (initialized || retryCount >= 3) {
                        initCallback = null;
                        retryCount = 0;
                        for (WeakReference<ModuleCheckListener> l : callbacks) {
                            ModuleCheckListener listener = l.get();
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }
                        callbacks.clear();
                    } else {
                        RemoteLogger.error("Updator", "ModuleManager init onException!!!");
                        ++retryCount;
                        startWebsiteUpdate();
                    }
                }
            }
        }
    }
}
