/*
 * Runs the startup screen: it checks Google Play services and the network, loads remote config
 * under a one-second countdown that gives up after about sixteen seconds, then compares the
 * installed version code with the remote latest one. When no update is needed it initializes the
 * app SDK, fetches the website data info, and opens the SDK login, whose result drives a server
 * check and a DoLoginRequest. Login outcomes lead to registration, re-verification or
 * InitializeActivity, and InitializeActivity's result (request code 999) leads to the gift reel or
 * MainActivity. Failures appear as one CommonDialog whose confirm action depends on the stored
 * dialogType. Callbacks are funneled through one Handler, and the config state, timeout counter
 * and in-flight flags are fields these paths share.
 */
package com.cydetro.prime.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.gd.sdk.GDSDK;
import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.listener.GamedreamerCheckServerListener;
import com.gd.sdk.listener.GamedreamerLoginClickListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tagmanager.TagManager;
import com.cydetro.prime.MyApp;
import com.cydetro.prime.R;
import com.cydetro.prime.util.BitFlagUtil;
import com.cydetro.prime.util.RemoteConfig;
import com.cydetro.prime.receivers.NetworkConnectivityReceiver;
import com.cydetro.prime.ui.base.BaseActivity;
import com.cydetro.prime.ui.activity.ReelGameActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.login.LoginActivity;
import com.cydetro.prime.ui.login.ReVerifiedActivity;
import com.cydetro.prime.ui.login.RegisterActivity;
import com.cydetro.prime.ui.login.RetrieveAccountActivity;
import com.cydetro.prime.ui.login.RetrievePasswordActivity;

import java.util.HashMap;
import java.util.List;

import sgt.utils.device.RemoteLogger;
import sgt.utils.device.UiUtils;
import sgt.utils.website.api.GiftListApi;
import sgt.utils.website.api.LoginApi;
import sgt.utils.website.command.GetDataInfoUrlCommand;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.DoLoginRequest;
import sgt.utils.website.request.CheckMaintainRequest;
import sgt.utils.website.request.DoLogoutRequest;
import sgt.utils.website.request.GetMemberLoginEventGiftListRequest;

public class PreloadActivity extends BaseActivity {

    /**
     * Created in initViews; onActivityResult forwards results with request code 64206 to it.
     */
    private CallbackManager facebookCallbackManager;

    private ImageView accountImage = null;
    private ImageView registerImage = null;
    private TextView chooseEnvironmentText = null;
    private TextView versionNameText = null;
    /**
     * Set on each touch to the ImageView being animated; only the two image buttons carry the
     * touch listener.
     */
    private ImageView touchedImage = null;

    /**
     * zoomInAnimation keeps its end state (fillAfter), so a pressed button stays enlarged until
     * ACTION_UP plays zoomOutAnimation.
     */
    private Animation zoomInAnimation = null;
    private Animation zoomOutAnimation = null;

    /**
     * Created while the activity is constructed, so posted runnables run on the main thread;
     * showDialog posts through it so dialogs are built there whatever thread calls it.
     */
    private Handler handler = new Handler();

    private enum DialogType {
        ALERT,
        VERSION_UPDATE,
        MAINTAIN,
        REMOTE_CONFIG_INITIALIZE_FAIL,
        REVERIFIED
    }

    /**
     * Kind of dialog currently shown; set inside showDialog's posted runnable and read by
     * dialogCallback to choose the confirm action.
     */
    private DialogType dialogType = DialogType.ALERT;

    /**
     * 超过15秒，则显示请重试对话框
     */
    private int timeoutCountdown = 15;

    private int loginDeadline = 0;

    private String preferredAccount = null;

    /**
     * INIT means no fetch has started, so onResume starts one; LOADING makes onResume restart the
     * timeout tick instead.
     */
    private static enum RemoteConfigState {
        INIT,
        LOADING,
        LOADED_OK
    }

    /**
     * One instance, remoteConfigHolder, is reused across retries, so its state survives pause and
     * resume.
     */
    private class ConfigLoadListener implements RemoteConfig.FetchCallback {
        public RemoteConfigState state = RemoteConfigState.INIT;

        @Override
        public void onSuccess() {
            // A callback arriving in LOADED_OK is ignored. That state means
            // checkVersionAndProceed has already run, and
            // proceeding again would start a second login flow.
            switch (state) {
                case INIT:
                case LOADING:
                    state = RemoteConfigState.LOADED_OK;
                    // The countdown is stopped before proceeding so a late tick cannot put the
                    // failure dialog over the version check.
                    handler.removeCallbacks(timeoutRunnable);
                    dismissProgress();
                    checkVersionAndProceed();
                    break;
                case LOADED_OK:
                    break;
            }
        }

        @Override
        public void onFailure(String message) {
            // State is left as it is here; confirming the failure dialog resets it to INIT before
            // trying again.
            handler.removeCallbacks(timeoutRunnable);
            dismissProgress();
            showDialog(getString(R.string.network_unavailiable), null, DialogType.REMOTE_CONFIG_INITIALIZE_FAIL);
        }
    }

    private ConfigLoadListener remoteConfigHolder = new ConfigLoadListener();

    /**
     * Guards startGamedreamerLogin against a second call; only onRetryClick clears it.
     */
    private boolean loginInProgress = false;
    /**
     * Dialog when playservice error occurs.
     */
    private Dialog googleErrorDialog = null;


    // ------- lifecycle methods ------- //

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preload;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState != null ? null : savedInstanceState);
        RemoteLogger.debug("component PreloadActivity", "PreloadActivity.onCreate ...");

        // Shown before the views exist; later callbacks such as the config listener, the timeout
        // or websiteCallback dismiss it.
        showProgress(getString(R.string.progress_message_linitialize));
        initViews();
        loadAnimations();
        TagManager.getInstance(this.getApplicationContext()).setVerboseLoggingEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the countdown has expired, returning to the screen re-shows the failure dialog
        // instead of reloading; only that dialog's confirm clears the flag.
        if (remoteConfigFailed) {
            dismissProgress();
            showDialog(getString(R.string.network_error), null, DialogType.REMOTE_CONFIG_INITIALIZE_FAIL);
            return;
        }

        // INIT runs the full check; LOADING restarts at once the tick that onPause removed,
        // continuing from the remaining timeoutCountdown rather than from 15; LOADED_OK does
        // nothing.
        if (remoteConfigHolder.state == RemoteConfigState.INIT) {
            checkPlayServicesAndInit();
        } else if (remoteConfigHolder.state != RemoteConfigState.LOADED_OK) {
            handler.post(timeoutRunnable);
        }
    }

    @Override
    protected void onPause() {
        // Stops the countdown while the screen is hidden so it cannot time out in the background.
        handler.removeCallbacks(timeoutRunnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        dismissDialog();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // isSessionInvalid comes from the base class; when it reports true no result is handled.
        if (isSessionInvalid()) {
            return;
        }

        switch (requestCode) {
            // Result of GuestLoginActivity or InitializeActivity, both started with 999.
            case 999:
                dismissProgress();
                if (resultCode == RESULT_OK) {
                    long gotFlag = ModelHelper.getLong(GlobalModel.ProfileSettings.webLoginEventFlag);
                    // Either bit asks for the login-event gift list; bit 16 wins when both are
                    // set, so a flag with both bits sends 16 together with the full flag value.
                    if (BitFlagUtil.isBit16Set(gotFlag) || BitFlagUtil.isBit32Set(gotFlag)) {
                        showProgress();
                        GetMemberLoginEventGiftListRequest request = new GetMemberLoginEventGiftListRequest(memberLoginCallback);
                        if (BitFlagUtil.isBit16Set(gotFlag)) {
                            request.setParameter((long) 16, gotFlag);
                        } else {
                            request.setParameter((long) 32, gotFlag);
                        }
                        request.send();
                    } else {
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // memberKind 4 opens MainActivity with page_index 2; other kinds get its
                        // default page.
                        if (ModelHelper.getInt(GlobalModel.ProfileSettings.memberKind) == 4) {
                            intent.putExtra("page_index", 2);
                        }
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A failed step logs out of the site, the SDK and Facebook, then shows the
                    // returned error_message or a fallback string as an ALERT.
                    logoutAll();
                    if (data != null) {
                        String message = data.getStringExtra("error_message");
                        showDialog(message, null, DialogType.ALERT);
                    } else {
                        String message = getString(R.string.network_error_399_unknown_fail);
                        showDialog(message, null, DialogType.ALERT);
                    }
                }
                break;
            // ReVerifiedActivity returns here; either result clears cacheCode and reveals the
            // account and register buttons so the member can start again.
            case 300:
                dismissProgress();
                if (resultCode == RESULT_OK) {
                    ModelHelper.setString(GlobalModel.CacheSettings.cacheCode, null);
                    showButtons();
                } else {
                    ModelHelper.setString(GlobalModel.CacheSettings.cacheCode, null);
                    showButtons();
                }
                break;
            case 0: // back from resetting the password or
            case 1: // finding the account: the member logs in with what the SMS brought
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            // Handed to the Facebook CallbackManager; the result code is logged as a warning.
            case 64206:
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                RemoteLogger.warn("mFBServerCallBack", "code:" + resultCode);
                break;
        }
    }

    /**
     * Log out all stuffs
     */
    private void logoutAll() {
        ModelHelper.getLoadedModel();

        // main web logout
        new DoLogoutRequest().send();

        // sdk web logout
        GDSDK.gamedreamerLogout(this);

        // facebook web logout
        LoginManager.getInstance().logOut();
    }

    /**
     * Opens the SDK login UI once; the listener handles taps inside that UI in LoginClick and a
     * finished login in onLogin.
     */
    private void startGamedreamerLogin() {
        if (loginInProgress) return;

        loginInProgress = true;
        GDSDK.gamedreamerLogin(this, new GamedreamerLoginClickListener() {

            @Override
            public void LoginClick(HashMap<String, String> map) {
                final String account;
                // clickCode is parsed as an int; codes other than the four below do nothing.
                int code = Integer.parseInt(map.get("clickCode"));
                System.out.println("kaito:code=" + code);
                switch (code) {
                    case 2001:
                        // Builds the same id-plus-"@fb" account form that onLogin stores for login
                        // type 1, and opens RegisterActivity with is_register false and source_id
                        // 2.
                        account = map.get("facebookUserId") + "@fb";

                        Intent intent = new Intent(PreloadActivity.this,
                                RegisterActivity.class);
                        intent.putExtra("is_register", false);
                        intent.putExtra("source_id", 2);
                        intent.putExtra("account", account);
                        intent.putExtra("account_existed", false);
                        startActivity(intent);
                        PreloadActivity.this.finish();
                        break;
                    // 註冊
                    case 2201:
                        Intent registerIntent = new Intent(PreloadActivity.this,
                                RegisterActivity.class);
                        registerIntent.putExtra("is_register", true);
                        startActivity(registerIntent);
                        PreloadActivity.this.finish();
                        break;
                    // 找回帳號
                    case 2202:
                        Intent retrieveAccountIntent = new Intent(PreloadActivity.this,
                                RetrieveAccountActivity.class);
                        // Started for a result so onActivityResult can route request code 1 to
                        // LoginActivity.
                        startActivityForResult(retrieveAccountIntent, 1);
                        break;
                    // 重置密碼
                    case 2203:
                        Intent retrievePasswordIntent = new Intent(PreloadActivity.this,
                                RetrievePasswordActivity.class);
                        startActivityForResult(retrievePasswordIntent, 0);
                        break;
                }
            }

            @Override
            public void onLogin(User user, Server server) {
                // Login type 2 skips the server check and hands its token to GuestLoginActivity,
                // whose result returns under 999.
                if (user.getLoginType() == 2) {
                    showProgress(getString(R.string.progress_message_connecting));
                    Intent intent = new Intent(PreloadActivity.this, GuestLoginActivity.class);
                    intent.putExtra("yes777Token", user.getYes777Token());
                    startActivityForResult(intent, 999);
                    return;
                }

                // The show name is stored first; type 4 writes it again with loginSource 1, type 1
                // replaces it with the Facebook id plus "@fb" and loginSource 2, and loginCallback
                // later reads both values for RegisterActivity.
                if (user.getShowname() != null) {
                    ModelHelper.setString(GlobalModel.ProfileSettings.account, user.getShowname());
                }
                if (user.getLoginType() == 4) {

                    ModelHelper.setInt(GlobalModel.ProfileSettings.loginSource, 1);
                    ModelHelper.setString(GlobalModel.ProfileSettings.account, user.getShowname());

                } else if (user.getLoginType() == 1) {

                    ModelHelper.setInt(GlobalModel.ProfileSettings.loginSource, 2);
                    ModelHelper.setString(GlobalModel.ProfileSettings.account, user.getFbUserID()
                            + "@fb");
                }
                showProgress(getString(R.string.progress_message_connecting));
                HashMap<String, String> parameter = new HashMap<String, String>();
                parameter.put("userId", user.getUserId());
                parameter.put("serverCode", server.getServercode());

                // The login request is sent only after the SDK answers the server check for this
                // userId and serverCode.
                GDSDK.gamedreamerCheckServer(PreloadActivity.this, parameter, new GamedreamerCheckServerListener() {

                    @Override
                    public void onCheckServer(Server server) {
                        DoLoginRequest request = new DoLoginRequest(loginCallback, user.getLoginType());
                        // Sends the device id and the SDK token; the outcome arrives in
                        // loginCallback.
                        request.setParameter(MyApp.getAndroidDeviceId(), user.getYes777Token());
                        request.send();
                    }
                });
            }
        });
    }


    // ------- UI related methods ------- //

    private void checkPlayServicesAndInit() {
        // Three outcomes follow: a Play services problem, no network, or the remote-config step,
        // which either fetches or proceeds at once.
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(PreloadActivity.this);
        // A status other than SUCCESS shows the Play services dialog, and
        // dismissing it finishes this activity. If no dialog is returned, nothing is shown.
        if (connectionStatusCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
                // Non-resolvable errors are shown as API_UNAVAILABLE; 9000 is the request code
                // passed for the dialog.
                googleErrorDialog = apiAvailability.getErrorDialog(PreloadActivity.this, connectionStatusCode, 9000);
            } else {
                googleErrorDialog = apiAvailability.getErrorDialog(PreloadActivity.this, ConnectionResult.API_UNAVAILABLE, 9000);
            }
            if (googleErrorDialog != null) {
                googleErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        PreloadActivity.this.finish();
                    }
                });
                googleErrorDialog.show();
            }
        }else if(NetworkConnectivityReceiver.isNetworkConnected(this)){
            // The first tick runs after one second; when the config is still fresh it is removed
            // below before it fires.
            handler.postDelayed(timeoutRunnable, 1000);
            // Any fetch marks the state LOADING, and a
            // config that is still fresh skips fetching and proceeds at once.
            if (!RemoteConfig.fetched) {
                remoteConfigHolder.state = RemoteConfigState.LOADING;
                showProgress(getString(R.string.progress_message_linitialize));
                RemoteConfig.initRemoteConfig();
                RemoteConfig.refreshToken();
                RemoteConfig.fetchConfig(remoteConfigHolder);
            } else if (RemoteConfig.shouldFetch()) {
                remoteConfigHolder.state = RemoteConfigState.LOADING;
                RemoteConfig.fetchConfig(remoteConfigHolder);
            } else {
                handler.removeCallbacks(timeoutRunnable);
                remoteConfigHolder.state = RemoteConfigState.LOADED_OK;
                checkVersionAndProceed();
            }
        } else {
            // Without a network no fetch or countdown starts; confirming the dialog reruns this
            // method.
            dismissProgress();
            showDialog(getString(R.string.network_unavailiable), null, DialogType.REMOTE_CONFIG_INITIALIZE_FAIL);
        }
    }

    /**
     * Both image buttons start invisible and appear only through showButtons.
     */
    private void initViews() {
        facebookCallbackManager = CallbackManager.Factory.create();

        accountImage = (ImageView) findViewById(R.id.preload_iv_account);
        accountImage.setOnTouchListener(touchListener);
        // The touch listener animates and returns false, so this click listener still fires.
        accountImage.setOnClickListener(clickListener);
        accountImage.setVisibility(View.INVISIBLE);

        registerImage = (ImageView) findViewById(R.id.preload_iv_register);
        registerImage.setOnTouchListener(touchListener);
        registerImage.setOnClickListener(clickListener);
        registerImage.setVisibility(View.INVISIBLE);

        chooseEnvironmentText = (TextView) findViewById(R.id.preload_tv_chooseEnvironment);
        chooseEnvironmentText.setOnClickListener(clickListener);

        versionNameText = (TextView) findViewById(R.id.preload_tv_versionName);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            // On NameNotFoundException the text keeps its value from the layout.
            versionNameText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadAnimations() {
        zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.preload_anim_iv_zoomin);
        zoomInAnimation.setFillAfter(true);

        zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.preload_anim_iv_zoomout);
    }

    private void checkVersionAndProceed() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A missing key defaults to 0, which never exceeds a positive installed code. Example:
        // remote 42 against installed 40 shows the update dialog; 40 against 40 continues.
        int remoteVersionCode = RemoteConfig.getRemoteInt("latest_version_code", 0);
        String remoteVersionUpdateDescription = RemoteConfig.getRemoteString("latest_version_description", null);
        // If the package info could not be read, the version check is skipped and startup
        // continues.
        if (pInfo != null && remoteVersionCode > pInfo.versionCode) {
            dismissProgress();
            showDialog(getString(R.string.version_update_title), remoteVersionUpdateDescription, DialogType.VERSION_UPDATE);
        } else {
            MyApp app = (MyApp) getApplication();
            // The boolean from initSdk decides whether the website connection is rebuilt before
            // the data-info request.
            boolean shouldReConnectWebAndChat = app.initSdk();
            if (shouldReConnectWebAndChat) {
                RemoteLogger.debug("create website & xmppfacade");
                app.reconnectWebsite();
                onWebsiteReady();
            }
            // websiteCallback either starts the SDK login or shows an ALERT.
            new GetDataInfoUrlCommand(websiteCallback).execute();
        }
    }

    private void showButtons() {
        registerImage.setVisibility(View.VISIBLE);
        accountImage.setVisibility(View.VISIBLE);
    }

    private void showDialog(final String title, final String message, final DialogType type) {
        // Once the activity is finishing, the request is only logged and nothing is shown.
        if (isFinishing()) {
            RemoteLogger.info("wanna show dialog when PreloadActivity has been finished.");
            return;
        }

        // Posting builds the dialog on the handler's thread after any runnables already queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The previous dialog is dismissed and dialogType overwritten before the new one
                // is built, so the confirm callback matches the visible dialog.
                dismissDialog();
                dialogType = type;
                CommonDialog dialog;
                switch (type) {
                    case VERSION_UPDATE:
                        // Uses the remote version name (default "1.0.0") in the hint and renders
                        // the remote description as HTML; a null description becomes empty text.
                        String remoteUpdateVersionName = RemoteConfig.getRemoteString("latest_version_name", "1.0.0");
                        dialog = createDialog(PreloadActivity.this, CommonDialog.Style.VERSION_UPDATE);
                        dialog.setTitleText(title);
                        dialog.setHintHead(getString(R.string.version_update_hint_head, remoteUpdateVersionName));
                        dialog.setMessage(Html.fromHtml(message != null ? message : ""));
                        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                        dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);
                        dialog.setListener(dialogCallback);
                        dialog.show();
                        break;
                    // Callers pass only a title for these four types, all shown with the same
                    // single-button layout.
                    case ALERT:
                    case MAINTAIN:
                    case REMOTE_CONFIG_INITIALIZE_FAIL:
                    case REVERIFIED:
                        dialog = createDialog(PreloadActivity.this, CommonDialog.Style.SINGLE);
                        dialog.setTitleText(title);
                        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                        dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);
                        dialog.setListener(dialogCallback);
                        dialog.show();
                        break;
                }
            }
        });
    }

    /**
     * Id of the button whose maintenance check is in flight; -1 means none, which lets
     * clickListener accept a new tap.
     */
    private int pendingViewId = -1;

    /**
     * Runs after a passing maintenance check with the id saved by clickListener; the callback
     * resets that id only after this returns.
     */
    private void onRetryClick() {
        switch (pendingViewId) {
            case R.id.preload_iv_account:
                // Clearing the flag lets a new SDK login open even after an earlier one was
                // started.
                loginInProgress = false;
                startGamedreamerLogin();
                break;
            case R.id.preload_iv_register:
                Intent intent = new Intent(PreloadActivity.this, RegisterActivity.class);
                intent.putExtra("is_register", true);
                startActivity(intent);
                PreloadActivity.this.finish();
                break;
        }
    }

    public void playButtonAnimation(MotionEvent event, View v) {
        // Looks the view up again by id and casts it to ImageView; only the two image buttons
        // register touchListener.
        touchedImage = (ImageView) findViewById(v.getId());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedImage.startAnimation(zoomInAnimation);
                break;
            case MotionEvent.ACTION_UP:
                touchedImage.startAnimation(zoomOutAnimation);
                break;
        }
    }


    // ------- web listener methods ------- //
    private void onWebsiteReady() {
    }


    // ------- callback methods ------- //

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The environment link opens directly; the image buttons first go through a
            // maintenance check.
            if (v.getId() == R.id.preload_tv_chooseEnvironment) {
                Intent intent = new Intent(PreloadActivity.this, EnvironmentActivity.class);
                startActivity(intent);
            } else {
                // Taps are ignored while a check is pending or when UiUtils reports a fast repeat.
                if (pendingViewId == -1 && !UiUtils.isFastClick()) {
                    showProgress(getString(R.string.progress_message_processing));
                    pendingViewId = v.getId();
                    new CheckMaintainRequest(maintenanceCallback).send();
                }
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            playButtonAnimation(event, v);
            // Returning false leaves the event unconsumed so clickListener still gets the click.
            return false;
        }
    };

    private CommonDialog.OnConfirmListener dialogCallback = new CommonDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            // MAINTAIN has no case below, so its confirm only closes the dialog.
            dismissDialog();
            switch (dialogType) {
                case VERSION_UPDATE:
                    // The store link comes from remote config, with a fixed store address when it
                    // is missing or empty; the activity then finishes.
                    String url = RemoteConfig.getRemoteString("playstore_url", null);
                    if (url == null || url.isEmpty()) {
                        url = "https://play.google.com/store/apps/details?id=com.cydetro.prime";
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    PreloadActivity.this.finish();
                    break;
                case ALERT:
                    // Before websiteCallback has succeeded, confirming retries the data-info
                    // request; afterwards it reveals the login buttons.
                    if (!websiteReady) {
                        handler.post(retryInitRunnable);
                    } else {
                        showButtons();
                    }
                    break;
                case REMOTE_CONFIG_INITIALIZE_FAIL:
                    showProgress(getString(R.string.progress_message_linitialize));
                    // Resets state, failure flag and countdown so checkPlayServicesAndInit starts
                    // a full attempt with a fresh count of 15.
                    remoteConfigHolder.state = RemoteConfigState.INIT;
                    remoteConfigFailed = false;
                    timeoutCountdown = 15;
                    checkPlayServicesAndInit();
                    break;
                case REVERIFIED:
                    Intent intent = new Intent(PreloadActivity.this, ReVerifiedActivity.class);
                    // The result comes back as request code 300.
                    startActivityForResult(intent, 300);
                    break;
            }
        }

    };

    private Runnable retryInitRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing any queued copy first keeps a second post from sending another request.
            handler.removeCallbacks(retryInitRunnable);
            showProgress(getString(R.string.progress_message_linitialize));
            new GetDataInfoUrlCommand(websiteCallback).execute();
        }
    };

    /**
     * Set when the countdown expires; onResume then re-shows the failure dialog instead of
     * reloading.
     */
    private boolean remoteConfigFailed = false;

    /**
     * Ticks once per second. Trace from 15 with the one-second initial delay: ticks at 1 to 15
     * seconds count down to 0, and the tick at 16 seconds shows the failure dialog and resets the
     * count to 15.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any other queued copy so only one tick chain runs.
            handler.removeCallbacks(timeoutRunnable);

            if (timeoutCountdown <= 0) {
                RemoteLogger.info("component PreloadActivity", "PreloadActivity.mTimeoutCheck.end...");
                dismissProgress();
                showDialog(getString(R.string.network_error), null, DialogType.REMOTE_CONFIG_INITIALIZE_FAIL);
                remoteConfigFailed = true;
                timeoutCountdown = 15;
            } else {
                RemoteLogger.info("component PreloadActivity", "PreloadActivity.mTimeoutCheck.run...");
                timeoutCountdown--;
                handler.postDelayed(timeoutRunnable, 1000);
            }
        }
    };

    private CheckMaintainRequest.CheckMaintainListener maintenanceCallback = new CheckMaintainRequest.CheckMaintainListener() {
        @Override
        public void onResult(boolean isUnderMaintenance) {
            // Under maintenance the tap is dropped; otherwise onRetryClick acts on pendingViewId
            // before it is reset below.
            if (isUnderMaintenance)
            {
                dismissProgress();
                showDialog(getString(R.string.action_maintain), null, DialogType.MAINTAIN);
            } else {
                onRetryClick();
            }
            pendingViewId = -1;
        }

        @Override
        public void onError(String error) {
            dismissProgress();
            // A failed check also uses MAINTAIN, so confirming just closes the dialog and the
            // buttons can be tapped again.
            showDialog(getString(R.string.network_error), null, DialogType.MAINTAIN);
            pendingViewId = -1;
        }
    };

    private GetDataInfoUrlCommand.DataInfoListener websiteCallback = new GetDataInfoUrlCommand.DataInfoListener() {
        @Override
        public void onSuccess(String result, String dateCode, String extra) {
            // websiteReady changes what an ALERT confirm does; the date code is stored before the
            // login starts.
            websiteReady = true;
            ModelHelper.setString(GlobalModel.Website.dateCode, dateCode);
            dismissProgress();

            startGamedreamerLogin();
        }

        @Override
        public void onError(String error) {
            // Both a missing connection and java.net exception text become the no-network string;
            // other errors are shown as received.
            if(!NetworkConnectivityReceiver.isNetworkConnected(PreloadActivity.this)){
                error = getString(R.string.network_unavailiable);
            }
            if (error.startsWith("java.net.")) {
                error = getString(R.string.network_unavailiable);
            }
            dismissProgress();
            showDialog(error, null, DialogType.ALERT);
        }
    };
    /**
     * False until websiteCallback succeeds; dialogCallback reads it for ALERT.
     */
    private boolean websiteReady = false;

    private DoLoginRequest.DoLoginListener loginCallback = new DoLoginRequest.DoLoginListener() {
        @Override
        public void onSuccess(LoginApi.LoginResult loginResult) {
            // resultCode 1 is success: isVerified 0 sends the member to finish registration with
            // the stored source and account, any other value runs InitializeActivity, whose result
            // returns under 999.
            if (loginResult.resultCode == 1) {
                // 已登入但未填資料
                if (loginResult.isVerified == 0) {
                    Intent intent = new Intent(PreloadActivity.this, RegisterActivity.class);
                    intent.putExtra("is_register", false);
                    intent.putExtra("source_id", ModelHelper.getInt(GlobalModel.ProfileSettings.loginSource));
                    intent.putExtra("account",
                            preferredAccount == null ?
                                    ModelHelper.getString(GlobalModel.ProfileSettings.account) :
                                    preferredAccount);
                    intent.putExtra("account_existed", true);
                    startActivity(intent);
                    PreloadActivity.this.finish();
                } else {
                    Intent intent = new Intent(PreloadActivity.this, InitializeActivity.class);
                    startActivityForResult(intent, 999);
                }
            } else if (loginResult.resultCode == 15 ||
                    loginResult.resultCode == 16) {
                // Codes 15 and 16 show the re-verify dialog, whose confirm opens
                // ReVerifiedActivity.
                showDialog(loginResult.resultMessage, null, DialogType.REVERIFIED);
            } else {
                // Other codes clear cacheCode and show the server's message; with websiteReady
                // already true, confirming reveals the buttons.
                ModelHelper.setString(GlobalModel.CacheSettings.cacheCode, null);
                dismissProgress();
                showDialog(loginResult.resultMessage, null, DialogType.ALERT);
            }
        }

        @Override
        public void onError(String error) {
            RemoteLogger.error("preload info from web api got an error message -\n" + error);
            // The raw error is logged first; text starting with "java.net." is then replaced by
            // the no-network string.
            if (error.startsWith("java.net.")) {
                error = getString(R.string.network_unavailiable);
            }

            dismissProgress();
            showDialog(error, null, DialogType.ALERT);
        }
    };

    private GetMemberLoginEventGiftListRequest.Listener memberLoginCallback = new GetMemberLoginEventGiftListRequest.Listener() {
        @Override
        public void onSuccess(List<GiftListApi.GiftItem> list) {
            dismissProgress();
            int gotGift = 0;
            boolean gifted = false;
            // The first giftType 4 item with a positive gift wins; the value passed on is gift
            // minus the fixed 500 bonus, so gift 800 gives gift_value 300 with gift_bonus 500.
            for (GiftListApi.GiftItem item : list) {
                if (item.giftType == 4) {
                    if (item.gift > 0) {
                        gifted = true;
                        gotGift = item.gift - 500;
                        break;
                    }
                }
            }
            if (gifted) {
                Intent intent = new Intent(PreloadActivity.this, ReelGameActivity.class);
                intent.putExtra("gift_value", gotGift);
                intent.putExtra("gift_bonus", 500);
                startActivity(intent);
                PreloadActivity.this.finish();
            } else {
                // With no qualifying gift the member goes straight to MainActivity.
                Intent intent = new Intent(PreloadActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                PreloadActivity.this.finish();
            }
        }

        @Override
        public void onError(String error) {
            RemoteLogger.info("get member login event error\n" + error);
            dismissProgress();
            // A failed gift lookup is only logged; the member still reaches MainActivity.
            Intent intent = new Intent(PreloadActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            PreloadActivity.this.finish();
        }
    };

}
