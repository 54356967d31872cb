/*
 * Logs in as a guest, then loads the game list and opens the website connection, and returns
 * RESULT_OK only after both have finished. onCreate starts a one-second timeout tick and sends the
 * login request. A successful login stores the profile and starts the game list request and
 * InitWebsiteConnection side by side; each sets its own flag and calls onInitReady. Every outcome,
 * whether success, request error or timeout, passes through the synchronized onResult, where the
 * finished flag lets only the first final result through. On failure the activity tears down the
 * managers, the connection and the connectivity observer, and returns RESULT_CANCELED with an
 * error_message extra.
 */
package com.cydetro.prime.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.cydetro.prime.MyApp;
import com.cydetro.prime.R;
import com.cydetro.prime.receivers.NetworkConnectivityReceiver;
import com.cydetro.prime.util.ConnectivityObserver;
import com.cydetro.prime.util.GameListManager;
import com.cydetro.prime.util.ModuleManager;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.device.RemoteLogger;
import sgt.utils.device.TranslucentUtil;
import sgt.utils.website.api.GetGameList;
import sgt.utils.website.api.LoginApi;
import sgt.utils.website.command.InitWebsiteConnection;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.model.ModelRecords;
import sgt.utils.website.request.DoLoginRequest;
import sgt.utils.website.request.GetGameListRequest;

public class GuestLoginActivity extends FragmentActivity {
    /**
     * Set by the game list callback. The timeout reads it to choose between the 405 and 499
     * messages.
     */
    private boolean gameListLoaded = false;
    /**
     * volatile, as is cancelled below, so that a write made on one thread is seen by code reading
     * the flag on another.
     */
    private volatile boolean initDone = false;
    /**
     * Once set, any game list that arrives later is discarded.
     */
    private volatile boolean cancelled = false;
    private String errorMessage = null;

    private InitWebsiteConnection websiteConnection = null;

    private Handler handler = null;
    /**
     * Ticks left before the timeout check fails. Each tick lowers it by one, and progress in
     * onResult resets it to 10.
     */
    private int timeoutCountdown = 10;
    /**
     * Read and written only inside onResult; once it is true, every later result is ignored.
     */
    private boolean finished = false;

    private final DoLoginRequest.DoLoginListener loginCallback = new DoLoginRequest.DoLoginListener() {
        /**
         * 連線成功 驗證資訊
         */
        @Override
        public void onSuccess(LoginApi.LoginResult result) {
            // resultCode 1 is the only success value; any other code fails with the server's
            // resultMessage.
            if (result.resultCode == 1) {
                // Stores login source 0 and an empty account name, then the member fields taken
                // from the login result.
                ModelHelper.setInt(GlobalModel.ProfileSettings.loginSource, 0);
                ModelHelper.setModelIndex(result.memberId);
                ModelHelper.setString(GlobalModel.ProfileSettings.account, "");
                ModelHelper.setString(GlobalModel.ProfileSettings.nickname, result.nickname);
                ModelHelper.setInt(GlobalModel.ProfileSettings.level, result.level);
                ModelHelper.setInt(GlobalModel.ProfileSettings.vipLevel, result.vipLevel);
                ModelHelper.setInt(GlobalModel.ProfileSettings.memberKind, result.memberKind);

                // The game list request (parameter 0) and the website connection below run side by
                // side. Their completion order does not matter, because onResult waits for both
                // flags.
                GetGameListRequest getGameListRequest = new GetGameListRequest(gameListCallback);
                getGameListRequest.setParameter(0);
                getGameListRequest.send();

                ConnectivityObserver.start(GuestLoginActivity.this);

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
                        // cancelled is set before reporting the failure, so a game list that still
                        // arrives afterwards is dropped.
                        cancelled = true;

                        GuestLoginActivity.this.onFailure(getString(R.string.network_error_499_fds_connection_error));
                    }
                }, null);

                RemoteLogger.debug("InitWebsiteConnection", "InitWebsiteConnection start.");
                websiteConnection.execute();

            } else {
                GuestLoginActivity.this.onFailure(result.resultMessage);
            }
        }

        /**
         * 連線失敗
         */
        @Override
        public void onError(String reason) {
            // A "java.net." exception text, or a device that reports no connectivity, maps to
            // network_unavailiable; anything else maps to the HTTP 500 message.
            if (reason.startsWith("java.net.") || !NetworkConnectivityReceiver.isNetworkConnected(GuestLoginActivity.this)) {
                onFailure(getString(R.string.network_unavailiable));

            } else {
                onFailure(getString(R.string.network_error_500_http_error));
            }
        }
    };

    private final GetGameListRequest.GetGameListListener gameListCallback = new GetGameListRequest.GetGameListListener() {
        @Override
        public void onSuccess(List<GetGameList.ResponseData> gameList) {
            // Drops a list that arrives after the login has already failed.
            if (cancelled) {
                return;
            }

            List<ModelRecords.GameInfo> games = new ArrayList<>();
            for (GetGameList.ResponseData game : gameList) {
                ModelRecords.GameInfo info = new ModelRecords.GameInfo(game);
                games.add(info);
            }

            // The list is registered and module init is started before the flag is set, so
            // onInitReady only sees gameListLoaded after both calls.
            GameListManager.create(games);

            ModuleManager.startInit(true);
            RemoteLogger.info("receive game list Success!");

            gameListLoaded = true;
            onInitReady();
        }

        @Override
        public void onFailure(String error) {
            GuestLoginActivity.this.onFailure(getString(R.string.network_error_404_get_game_list_fail));
        }
    };


    /**
     * Self-reposting tick. Each run first removes any queued copy of itself, then either counts
     * down and reposts after 1000 ms or, at zero, fails. Starting from 10 with no progress, the
     * first tick runs at 1 s, the count reaches 0 on the tenth, and the eleventh, about 11 s after
     * onCreate, reports the failure.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(timeoutRunnable);
            if (timeoutCountdown <= 0) {
                RemoteLogger.debug("component GuestLoginActivity", "GuestLoginActivity.mTimeoutCheck.end ... mHasResult: " + finished);
                // A missing game list reports the connect timeout (405). A loaded list with the
                // connection still pending reports the 499 connection error.
                if (gameListLoaded == false) {
                    onFailure(getString(R.string.network_error_405_connect_timeout));

                } else if (initDone == false) {
                    onFailure(getString(R.string.network_error_499_fds_connection_error));
                }

                // This branch posts no further tick, so the countdown stops here.
                timeoutCountdown = 10;

            } else {
                RemoteLogger.debug("component GuestLoginActivity", "GuestLoginActivity.mTimeoutCheck.run ...");
                timeoutCountdown--;
                handler.postDelayed(timeoutRunnable, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26, a translucent window is converted to opaque before super.onCreate runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && TranslucentUtil.isTranslucent(this)) {
            TranslucentUtil.convertFromTranslucent(this);
            RemoteLogger.debug("api 26 全屏橫豎切換 crash");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialize);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        MyApp.acquireWakeLock(this);

        // The handler is created before any request goes out, because onResult calls
        // handler.removeCallbacks.
        handler = new Handler(getMainLooper());
        handler.postDelayed(timeoutRunnable, 1000);

        // Login type 2, sending the device id and the token string from the launching intent.
        // getStringExtra yields null when the extra is absent.
        DoLoginRequest request = new DoLoginRequest(loginCallback, 2);
        request.setParameter(MyApp.getAndroidDeviceId(), getIntent().getStringExtra("yes777Token"));

        request.send();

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
     * synchronized so that the test and the set of finished happen as one step when several
     * callbacks race.
     */
    private synchronized void onResult(boolean ok, String reason) {
        if (finished) {
            return;
        }

        if (ok) {
            // Success needs both flags.
            if (gameListLoaded && initDone) {
                finished = true;

                RemoteLogger.debug("component GuestLoginActivity", "GuestLoginActivity.onResult...setResult...");
                handler.removeCallbacks(timeoutRunnable);
                setResult(RESULT_OK);
                finish();

            } else if (gameListLoaded) {
                // Only the game list is done and the connection is still pending. Resetting the
                // countdown to 10 gives the connection a fresh ten ticks.
                RemoteLogger.debug("component GuestLoginActivity", "GuestLoginActivity.onResult...mTimeoutCheck...");
                timeoutCountdown = 10;
            }

        } else {
            // Any failure is final at once, whichever step raised it.
            finished = true;
            setErrorAndFinish(reason);
        }
    }

    private void setErrorAndFinish(String msg) {
        errorMessage = msg;
        handler.removeCallbacks(timeoutRunnable);
        finishWithError();
    }

    /**
     * Sets cancelled first so that late game list results are dropped, then resets the module and
     * game list managers, terminates the connection if one was started, and stops the observer. It
     * also releases the wake lock taken in onCreate before returning the cancel result.
     */
    private void finishWithError() {
        cancelled = true;
        ModuleManager.reset();
        GameListManager.destroy();

        if (websiteConnection != null) {
            websiteConnection.terminate();
        }

        ConnectivityObserver.stop();
        MyApp.releaseWakeLock();
        Intent retData = new Intent();
        // Carries the failure reason to the caller; it is null if the failing path supplied none.
        retData.putExtra("error_message", errorMessage);

        setResult(RESULT_CANCELED, retData);
        finish();
    }
}
