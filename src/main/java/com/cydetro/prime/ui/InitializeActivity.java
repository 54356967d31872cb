/*
 * Runs the post-login setup. Lobby member data is loaded first, then the game list, then the phone
 * lock status, while an InitWebsiteConnection opens in parallel once the lobby data arrives.
 * RESULT_OK is returned only when both branches are done. Each step of the request chain resets a
 * ten-tick timeout driven by a main-looper handler, and the synchronized onResult accepts only the
 * first final outcome. Failure resets the managers, terminates the connection, stops the observer
 * and releases the wake lock, then returns RESULT_CANCELED with an error_message extra.
 */
package com.cydetro.prime.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.gd.sdk.GDSDK;
import com.cydetro.prime.MyApp;
import com.cydetro.prime.R;
import com.cydetro.prime.util.ConnectivityObserver;
import com.cydetro.prime.util.GameListManager;
import com.cydetro.prime.util.ModuleManager;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.device.RemoteLogger;
import sgt.utils.device.TranslucentUtil;
import sgt.utils.website.api.GetGameList;
import sgt.utils.website.api.MemberInfoApi;
import sgt.utils.website.command.InitWebsiteConnection;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.model.ModelRecords;
import sgt.utils.website.request.GetGameListRequest;
import sgt.utils.website.request.GetLobbyInitRequest;
import sgt.utils.website.request.PhoneLockStatusRequest;

public class InitializeActivity extends FragmentActivity {
    /**
     * Set only after the phone lock status succeeds, so it stands for the whole lobby, game list
     * and lock chain, not just the list.
     */
    private boolean gameListLoaded = false;
    /**
     * volatile so that writes from callback threads are visible wherever the flag is read.
     */
    private volatile boolean initDone = false;
    /**
     * When true, a late game list response is ignored.
     */
    private volatile boolean cancelled = false;
    private String errorMessage = null;

    private InitWebsiteConnection websiteConnection = null;

    private Handler handler = null;
    /**
     * Ticks left before the timeout fails. It is reset to 10 at each step of the request chain and
     * in onResult.
     */
    private int timeoutCountdown = 10;
    private boolean finished = false;

    private final GetLobbyInitRequest.Listener initCallback = new GetLobbyInitRequest.Listener() {
        @Override
        public void onLobbyInitLoaded(MemberInfoApi.MemberInfo memberInfo) {
            // Copies the lobby member fields into the profile settings.
            ModelHelper.setModelIndex(memberInfo.memberId);
            ModelHelper.setString(GlobalModel.ProfileSettings.nickname, memberInfo.nickName);
            ModelHelper.setInt(GlobalModel.ProfileSettings.level, memberInfo.level);
            ModelHelper.setInt(GlobalModel.ProfileSettings.vipLevel, memberInfo.vipLevel);
            ModelHelper.setInt(GlobalModel.ProfileSettings.memberKind, memberInfo.memberKind);
            ModelHelper.setInt(GlobalModel.ProfileSettings.voiceRevoke, memberInfo.reservedFlag);
            ModelHelper.setLong(GlobalModel.ProfileSettings.webLoginEventFlag, memberInfo.webLoginEventFlag);
            ModelHelper.setLong(GlobalModel.ProfileSettings.memberAttribute, memberInfo.memberAttribute);
            // The member id is turned into a string by concatenation before it goes to the SDK.
            GDSDK.gamedreamerSaveRoleName(InitializeActivity.this, memberInfo.memberId + "", memberInfo.nickName, "1");

            // Lobby data counts as progress, so the timeout restarts with ten ticks.
            timeoutCountdown = 10;

            GetGameListRequest getGameListRequest = new GetGameListRequest(gameListCallback);
            getGameListRequest.setParameter(2);
            getGameListRequest.send();

            ConnectivityObserver.start(InitializeActivity.this);

            websiteConnection = new InitWebsiteConnection(new InitWebsiteConnection.ResultListener() {
                @Override
                public void onSuccess() {
                    RemoteLogger.debug("InitWebsiteConnection", "InitWebsiteConnection ok.");
                    initDone = true;
                    onInitReady();
                }

                @Override
                public void onFailure(String error) {
                    RemoteLogger.warn("InitWebsiteConnection", "InitWebsiteConnection error : " + error);
                    cancelled = true;
                    // The connection's own error text is formatted into the 499x message, unlike
                    // the plain 499 message used by the timeout.
                    InitializeActivity.this.onFailure(getString(R.string.network_error_499x_fds_connection_error, error));
                }
            }, null);

            RemoteLogger.debug("InitWebsiteConnection", "InitWebsiteConnection start.");
            websiteConnection.execute();
        }

        @Override
        public void onError(String error) {
            RemoteLogger.error("receive lobby init data error:\n" + error);
            onFailure(getString(R.string.network_error_401_get_lobby_init_fail));
        }
    };

    private final GetGameListRequest.GetGameListListener gameListCallback = new GetGameListRequest.GetGameListListener() {
        @Override
        public void onSuccess(List<GetGameList.ResponseData> gameList) {
            // Ignores a list that arrives after the initialisation has already failed.
            if (cancelled) {
                return;
            }

            List<ModelRecords.GameInfo> games = new ArrayList<>();
            for (GetGameList.ResponseData game : gameList) {
                ModelRecords.GameInfo info = new ModelRecords.GameInfo(game);
                games.add(info);
            }

            GameListManager.create(games);

            ModuleManager.startInit(true);
            RemoteLogger.info("receive game list Success!");

            // The countdown is reset again before the phone lock request, so each link of the
            // chain gets its own ten ticks.
            timeoutCountdown = 10;

            // A successful game list does not set gameListLoaded; the lock status callback does
            // that.
            PhoneLockStatusRequest request = new PhoneLockStatusRequest(lockStatusCallback);
            request.send();
        }

        @Override
        public void onFailure(String error) {
            RemoteLogger.error("receive get game list response Error:\n" + error);
            InitializeActivity.this.onFailure(getString(R.string.network_error_404_get_game_list_fail));
        }
    };

    private final PhoneLockStatusRequest.PhoneLockStatusListener lockStatusCallback = new PhoneLockStatusRequest.PhoneLockStatusListener() {
        @Override
        public void onStatus(int result, String error, boolean phoneLock) {
            // Only result 0 counts as success. Any other value, like onError, fails with the 407
            // message.
            if (result == 0) {
                ModelHelper.setBoolean(GlobalModel.ProfileSettings.phoneLock, phoneLock);
                gameListLoaded = true;
                onInitReady();

            } else {
                RemoteLogger.error("receive get phone lock status list response Error:\n" + error);
                onFailure(getString(R.string.network_error_407_get_phone_lock_status_fail));
            }
        }

        @Override
        public void onError(String reason) {
            RemoteLogger.error("receive get phone lock status list response Error:\n" + reason);
            onFailure(getString(R.string.network_error_407_get_phone_lock_status_fail));
        }
    };

    /**
     * Same tick as the login flow: remove queued copies, count down every 1000 ms, and fail on the
     * run that finds the count at zero. With no progress at all, that is roughly 11 s after
     * onCreate.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(timeoutRunnable);
            if (timeoutCountdown <= 0) {
                RemoteLogger.debug("component InitializeActivity", "InitializeActivity.mTimeoutCheck.end ... mHasResult: " + finished);
                // An unfinished chain reports the connect timeout (405). A finished chain with the
                // connection still pending reports 499.
                if (gameListLoaded == false) {
                    onFailure(getString(R.string.network_error_405_connect_timeout));

                } else if (initDone == false) {
                    onFailure(getString(R.string.network_error_499_fds_connection_error));
                }

                // No new tick is posted after this branch.
                timeoutCountdown = 10;

            } else {
                RemoteLogger.debug("component InitializeActivity", "InitializeActivity.mTimeoutCheck.run ...");
                timeoutCountdown--;
                handler.postDelayed(timeoutRunnable, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && TranslucentUtil.isTranslucent(this)) {
            TranslucentUtil.convertFromTranslucent(this);
            RemoteLogger.debug("api 26 全屏橫豎切換 crash");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialize);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        MyApp.acquireWakeLock(this);

        // The handler exists before the first request, because onResult uses it to cancel the
        // tick.
        handler = new Handler(getMainLooper());
        handler.postDelayed(timeoutRunnable, 1000);

        // Starts the chain; every later step is driven from the callbacks above.
        new GetLobbyInitRequest(initCallback).send();
    }

    // 不允許按 Back 來取消
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onInitReady() {
        onResult(true, null);
    }

    private void onFailure(String reason) {
        onResult(false, reason);
    }

    /**
     * synchronized so that competing callbacks cannot both pass the finished check.
     */
    private synchronized void onResult(boolean ok, String reason) {
        if (finished) {
            return;
        }

        if (ok) {
            // Completes only when the request chain and the website connection are both done.
            if (gameListLoaded && initDone) {
                finished = true;

                RemoteLogger.debug("component InitializeActivity", "InitializeActivity.onResultOk...setResult...");
                handler.removeCallbacks(timeoutRunnable);
                setResult(RESULT_OK);
                finish();

            } else if (gameListLoaded) {
                // The chain is done but the connection is still open-ended, so the countdown
                // restarts at 10.
                RemoteLogger.debug("component InitializeActivity", "InitializeActivity.onResultOk...mTimeoutCheck...");
                timeoutCountdown = 10;
            }

        } else {
            finished = true;
            // cancelled is set here before teardown begins, so any game list callback still in
            // flight drops its result.
            cancelled = true;
            setErrorAndFinish(reason);
        }
    }

    private void setErrorAndFinish(String msg) {
        errorMessage = msg;
        handler.removeCallbacks(timeoutRunnable);
        finishWithError();
    }

    /**
     * Releases what the flow acquired: module and game list state, the connection if it was
     * created, the connectivity observer and the wake lock from onCreate.
     */
    private void finishWithError() {
        ModuleManager.reset();
        GameListManager.destroy();

        if (websiteConnection != null) {
            websiteConnection.terminate();
        }

        ConnectivityObserver.stop();
        MyApp.releaseWakeLock();
        Intent retData = new Intent();
        // Passes the failure reason back to the caller under error_message.
        retData.putExtra("error_message", errorMessage);
        setResult(RESULT_CANCELED, retData);
        finish();
    }
}
