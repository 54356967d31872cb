/*
 * Hosts the lobby's five tab pages and the login session around them. initData finds the tab
 * buttons, creates one fragment per page, registers the broadcast receiver and the website
 * observers, and sends three data requests whose listeners fill managers and the global model. It
 * then passes the launch intent through handleIntent to switchMenu. currentPage is the shared
 * state: switchMenu sets it, and the connectivity broadcasts use it to reach the shown fragment.
 * Each broadcast either shows a hint, refreshes the page or ends the session through endSession,
 * and onDestroyed undoes the receiver, the observers, the marquee command and pending handler
 * posts.
 */
package com.cydetro.prime.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydetro.prime.MyApp;
import com.cydetro.prime.R;
import com.cydetro.prime.ui.bank.BankFragment;
import com.cydetro.prime.ui.base.BaseFragment;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.WheelMarqueeTextView;
import com.cydetro.prime.ui.loud.LoudFragment;
import com.cydetro.prime.ui.news.NewsFragment;
import com.cydetro.prime.util.AppSetup.BroadcastActions;
import com.cydetro.prime.util.ConnectivityObserver;
import com.cydetro.prime.util.GameListManager;
import com.cydetro.prime.util.GameNameListManager;
import com.cydetro.prime.util.ModuleManager;
import com.cydetro.prime.util.ShieldedWordManager;
import com.facebook.login.LoginManager;
import com.gd.sdk.GDSDK;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameMenuFragment;
import sgt.utils.device.RemoteLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.GameTypeParser;
import sgt.utils.website.api.ProfileApi;
import sgt.utils.website.command.StartStopCommand;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.model.ModelRecords;
import sgt.utils.website.observer.ChangeLoudRuleObserver;
import sgt.utils.website.observer.PlayerPointsObserver;
import sgt.utils.website.observer.ReceiveVoiceMessageObserver;
import sgt.utils.website.request.DoLogoutRequest;
import sgt.utils.website.request.GetGameListforRecordRequest;
import sgt.utils.website.request.GetMemberDetailDataRequest;
import sgt.utils.website.request.ShieldedWordRequest;

/**
 * 大厅主页：0 新闻、1 喊话、2 游戏、3 银行、4 设定。
 * Each page keeps one fragment instance; a tab switch replaces the shown one, and the fragments
 * reuse their cached root view. Started with SINGLE_TOP|REORDER_TO_FRONT, so the extras
 * page_index, dialog_title and dialog_message are read in onCreate and in onNewIntent.
 */
public class MainActivity extends TopBarActivity {

    /**
     * MESSAGE is the only constant, and showDialog builds the same single-button dialog whatever
     * type it is given.
     */
    public enum DialogType {
        MESSAGE, // 单钮讯息
    }

    /**
     * These two actions are matched in onBroadcastAction to set networkState and to call onRefresh
     * or onRetry on the shown page.
     */
    private static final String ACTION_HAS_CONNECTIVITY =
            "sgt.o8app.receivers.NetworkConnectivityReceiver.Action.HAS_CONNECTIVITY";
    private static final String ACTION_NO_CONNECTIVITY =
            "sgt.o8app.receivers.NetworkConnectivityReceiver.Action.NO_CONNECTIVITY";

    /**
     * tabIds, tabTitles and pages are parallel: index i is the same page in all three, so their
     * order must stay news, chat, games, bank, settings.
     */
    private static final int[] tabIds = new int[] { R.id.main_btn_news, R.id.main_btn_chat,
            R.id.main_btn_games, R.id.main_btn_bank, R.id.main_btn_settings };
    private static final int[] tabTitles = new int[] { R.string.main_tab_news, R.string.main_tab_chat,
            R.string.main_tab_games, R.string.main_tab_bank, R.string.main_tab_settings };

    /**
     * Observer results are posted through this main-looper handler, so LoudFragment is only
     * touched on the main thread; onDestroyed drops any posts still queued.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BaseFragment[] pages = null;
    private TextView[] tabButtons = new TextView[tabIds.length];
    private View tabBar = null;
    /**
     * -1 means no page shown yet, so the first switchMenu call, even to page 0, is not skipped as
     * a repeat.
     */
    private int currentPage = -1;
    /**
     * Lets onDestroyed unregister the receiver at most once.
     */
    private boolean receiverRegistered = false;
    private ReceiveVoiceMessageObserver voiceObserver = null;
    private ChangeLoudRuleObserver loudRuleObserver = null;
    private PlayerPointsObserver pointsObserver = null;
    private WheelMarqueeTextView marquee = null;

    /**
     * The app actions the base receiver does not listen to: the game's logout and auto play, and
     * the connectivity changes NetworkConnectivityReceiver reports. All go to onBroadcastAction.
     */
    private BroadcastReceiver appActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastAction(intent.getAction());
        }
    };

    /**
     * Finds the clicked view's index in tabIds; a view whose id is not listed changes nothing.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabIds.length; i++) {
                if (v.getId() == tabIds[i]) {
                    switchMenu(i);
                    break;
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        setBackVisible(false);
        setNextVisible(false);

        tabBar = findViewById(R.id.main_ll_tabBar);
        marquee = (WheelMarqueeTextView) findViewById(R.id.main_marquee);
        for (int i = 0; i < tabIds.length; i++) {
            tabButtons[i] = (TextView) findViewById(tabIds[i]);
            tabButtons[i].setOnClickListener(tabClickListener);
        }
        // Created once and reused for every switch; switchMenu, the observers and the broadcasts
        // all index this array, and the casts elsewhere rely on LoudFragment staying at index 1.
        pages = new BaseFragment[] { new NewsFragment(), new LoudFragment(), new GameMenuFragment(),
                new BankFragment(), new SettingsFragment() };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.exitAndLogout);
        filter.addAction(BroadcastActions.autoPlayMode);
        filter.addAction(ACTION_HAS_CONNECTIVITY);
        filter.addAction(ACTION_NO_CONNECTIVITY);
        registerReceiver(appActionReceiver, filter);
        receiverRegistered = true;

        // Observers are added before the requests are sent, and onDestroyed removes the same
        // instances.
        addLoudObservers();
        // 遊戲名稱清單（遊戲紀錄、我的寶物等篩選用）、屏蔽字清單與會員資料（帳號設定各頁直接讀取）
        new GetGameListforRecordRequest(gameNameListener).send();
        new ShieldedWordRequest(shieldedWordListener).send();
        new GetMemberDetailDataRequest(detailDataListener).send();

        // The launch intent picks the first page, 0 when page_index is absent; since currentPage
        // is still -1, even page 0 counts as a change and is shown.
        handleIntent(getIntent(), 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent, because this activity is reused rather
        // than recreated.
        setIntent(intent);
        // pages is null until initData has run, and switchMenu would index it. The current page is
        // the default, so an intent without page_index keeps the page and only shows its dialog.
        if (!isSessionInvalid() && pages != null) {
            handleIntent(intent, currentPage);
        }
    }

    @Override
    protected void onResumed() {
        // Runs on every resume, paired with marquee.stop in onPaused and stopAndClear in
        // onDestroyed.
        ConnectivityObserver.attachObserver();
        // 跑马灯: MarqueeManager gathers prizes, bulletins and broadcasts; the view shows them while in front
        new StartStopCommand().start().execute();
        marquee.start();
    }

    @Override
    protected void onPaused() {
        marquee.stop();
    }

    @Override
    protected void onDestroyed() {
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(appActionReceiver);
        }
        removeLoudObservers();
        new StartStopCommand().stopAndClear().execute();
        // Drops queued observer runnables so none reaches the fragments after the activity is
        // destroyed.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The page defaults to the given one; a dialog title or message, if any, is shown over it.
     * Without a title the message takes the title slot.
     */
    private void handleIntent(Intent intent, int defaultPage) {
        switchMenu(intent.getIntExtra("page_index", defaultPage));

        String title = intent.getStringExtra("dialog_title");
        String message = intent.getStringExtra("dialog_message");
        // Example: no title and message "X" gives a dialog titled "X" with no message, which
        // showDialog builds in SINGLE style; both absent shows no dialog.
        if (TextUtils.isEmpty(title)) {
            title = message;
            message = null;
        }
        if (!TextUtils.isEmpty(title)) {
            showDialog(title, message, DialogType.MESSAGE);
        }
        // Read once, so a later onNewIntent without extras does not show it again.
        intent.removeExtra("dialog_title");
        intent.removeExtra("dialog_message");
    }

    //=================================================================================
    // Pages
    //=================================================================================

    /**
     * 切换页面 0 新闻、1 喊话、2 游戏、3 银行、4 设定; other indexes are ignored.
     */
    public void switchMenu(int index) {
        // Example: index 5, or the tab already shown, returns at once, so tapping the current tab
        // does not replace its fragment.
        if (index < 0 || index >= pages.length || index == currentPage) {
            return;
        }
        // The chat page's dialogs are dismissed before that page is replaced, so none stays open
        // over another page.
        if (currentPage == 1) {
            ((LoudFragment) pages[1]).dismissDialogs();
        }
        currentPage = index;
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setSelected(i == index);
            // The selected tab is drawn yellow and all the others white.
            tabButtons[i].setTextColor(getResources().getColor(
                    i == index ? R.color.c18_yellow_03 : R.color.c1_white_01));
        }
        setTitleRes(tabTitles[index]);
        // replace removes whichever page was shown. commitAllowingStateLoss lets a switch from
        // onNewIntent or a broadcast go through after the state is saved, at the cost that the
        // change can be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fl_container, pages[index])
                .commitAllowingStateLoss();
    }

    public void setTopBarVisible(boolean visible) {
        // The top bar is taken as the parent of its title view, so this hides the whole bar; it
        // relies on the title staying a direct child of the bar in the layout.
        View topBar = (View) findViewById(R.id.topbar_tv_title).getParent();
        topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTabBarVisible(boolean visible) {
        tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 喊话昵称颜色，依 VIP 等级 (ModelRecords.Item.kind)
     */
    public int getNicknameColor(int kind) {
        // Kinds 1 to 4 each get their own color; any other value, 0 or negative included, gives
        // white. Example: kind 2 gives the same yellow as a selected tab.
        int colorId;
        switch (kind) {
            case 1:
                colorId = R.color.c25_blue_03;
                break;
            case 2:
                colorId = R.color.c18_yellow_03;
                break;
            case 3:
                colorId = R.color.c5_gray_03;
                break;
            case 4:
                colorId = R.color.c8_red_01;
                break;
            default:
                colorId = R.color.c1_white_01;
                break;
        }
        return getResources().getColor(colorId);
    }

    //=================================================================================
    // Game menu
    //=================================================================================

    /**
     * Stores the CPU flag and checks the downloaded modules against it, then starts the module
     * version check unless one already ran or is running.
     */
    public void initModuleManager() {
        ModuleManager.checkModules(this);
        ModuleManager.startInit(true);
    }

    /**
     * Hook for the game page; the hub has nothing to add when a version check starts.
     */
    public void onVersionCheckStarted() {
    }

    //=================================================================================
    // Dialogs
    //=================================================================================

    public void showDialog(String title, String message, DialogType type) {
        // A dialog is not shown on a window that is already closing.
        if (isFinishing()) {
            return;
        }
        CommonDialog dialog;
        // Without a message only the title is shown, in SINGLE style; with one, NORMAL style shows
        // both.
        if (TextUtils.isEmpty(message)) {
            dialog = createDialog(this, CommonDialog.Style.SINGLE);
        } else {
            dialog = createDialog(this, CommonDialog.Style.NORMAL);
            dialog.setMessage(message);
        }
        dialog.setTitleText(title);
        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm,
                R.drawable.common_selector_btn_black);
        dialog.setListener(dialogListener);
        dialog.show();
    }

    public void showLockedDialog() {
        showDialog(getString(R.string.main_locked_hint), null, DialogType.MESSAGE);
    }

    public void showConnectionHint() {
        showDialog(getString(R.string.network_unavailiable), null, DialogType.MESSAGE);
    }

    /**
     * The single confirm button of every dialog built by showDialog closes it through
     * dismissDialog.
     */
    private CommonDialog.OnConfirmListener dialogListener = new CommonDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            dismissDialog();
        }
    };

    //=================================================================================
    // Broadcasts
    //=================================================================================

    /**
     * Kicked, logged in elsewhere, logged out, server maintenance and the game's logout end the
     * session. A closed or failing connection only shows the hint, since ConnectivityObserver
     * connects again by itself.
     */
    @Override
    protected void onBroadcastAction(String action) {
        // Branch order matters: the final else ends the session for every action not matched
        // above, so an action that should only inform the member needs its own branch before it.
        if (BroadcastActions.connectionClosed.equals(action)
                || BroadcastActions.connectionError.equals(action)) {
            showConnectionHint();
        } else if (BroadcastActions.autoPlayMode.equals(action)) {
            String info = ModelHelper.getString(GlobalModel.AutoPlaySettings.autoPlayInfo);
            if (ModelHelper.getBoolean(GlobalModel.AutoPlaySettings.autoPlayMode)
                    && !TextUtils.isEmpty(info)) {
                Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
            }
        } else if (ACTION_NO_CONNECTIVITY.equals(action)) {
            // networkState is 1 while there is no connectivity and 0 once it returns.
            // pages[currentPage] assumes a page is shown.
            ModelHelper.setInt(GlobalModel.CacheSettings.networkState, 1);
            pages[currentPage].onRefresh();
        } else if (ACTION_HAS_CONNECTIVITY.equals(action)) {
            ModelHelper.setInt(GlobalModel.CacheSettings.networkState, 0);
            pages[currentPage].onRetry();
        } else {
            // Only exitAndLogout is the member's own logout; every other unmatched action ends the
            // session with logout false.
            endSession(BroadcastActions.exitAndLogout.equals(action));
        }
    }

    /**
     * Tears down what the login started and returns to PreloadActivity. Only the member's own
     * logout also signs out of the website, the SDK and Facebook.
     */
    private void endSession(boolean logout) {
        // A second session-ending broadcast that arrives while the activity is finishing does
        // nothing, so the teardown runs once.
        if (isFinishing()) {
            return;
        }
        // A game kept behind ends with the session, and no saved session (level) is left.
        if (GameActivity.getGameActivity() != null) {
            GameActivity.getGameActivity().forceFinish();
        }
        ModelHelper.getLoadedModel();
        if (logout) {
            // cacheCode is cleared only when the member logs out; the other endings keep it.
            ModelHelper.setString(GlobalModel.CacheSettings.cacheCode, null);
            new DoLogoutRequest().send();
            GDSDK.gamedreamerLogout(this);
            LoginManager.getInstance().logOut();
        }
        // The managers and the connectivity observer are released before PreloadActivity starts,
        // and finish closes this hub.
        ModuleManager.reset();
        GameListManager.destroy();
        GameNameListManager.destroy();
        ShieldedWordManager.release();
        ConnectivityObserver.stop();
        MyApp.releaseWakeLock();

        startActivity(new Intent(this, PreloadActivity.class));
        finish();
    }

    //=================================================================================
    // Server data
    //=================================================================================

    private GetGameListforRecordRequest.Listener gameNameListener = new GetGameListforRecordRequest.Listener() {
        @Override
        public void onGameListLoaded(List<GameTypeParser.GameInfo> games) {
            // On error the failure is only logged and GameNameListManager is not created here.
            GameNameListManager.create(games);
        }

        @Override
        public void onError(String errorDesc) {
            RemoteLogger.error("receive game name list response Error:\n" + errorDesc);
        }
    };

    private ShieldedWordRequest.ShieldedWordListener shieldedWordListener = new ShieldedWordRequest.ShieldedWordListener() {
        @Override
        public void onSuccess(ArrayList<String> words) {
            // On error the failure is only logged and ShieldedWordManager is not initialised here.
            ShieldedWordManager.init(words);
        }

        @Override
        public void onError(String error) {
            RemoteLogger.error("receive shielded word response Error:\n" + error);
        }
    };

    /**
     * The member's details go where the account settings screens read them.
     */
    private GetMemberDetailDataRequest.GetMemberDetailDataListener detailDataListener = new GetMemberDetailDataRequest.GetMemberDetailDataListener() {
        @Override
        public void onDetailData(ProfileApi.ProfileInfo info) {
            // Each field is written under its global model key; zoneId and invoiceZoneId are
            // stored as the postal codes, and invoiceType is the one int.
            ModelHelper.setString(GlobalModel.ProfileSettings.authMobile, info.mobile);
            ModelHelper.setString(GlobalModel.ProfileSettings.birthday, info.birthday);
            ModelHelper.setString(GlobalModel.ProfileSettings.identity, info.identityNumber);
            ModelHelper.setString(GlobalModel.ProfileSettings.profileAddress, info.address);
            ModelHelper.setString(GlobalModel.ProfileSettings.profilePostalCode, info.zoneId);
            ModelHelper.setString(GlobalModel.InvoiceSettings.invoiceEmail, info.email);
            ModelHelper.setInt(GlobalModel.InvoiceSettings.invoiceType, info.invoiceType);
            ModelHelper.setString(GlobalModel.InvoiceSettings.invoiceRecipient, info.invoiceRecipient);
            ModelHelper.setString(GlobalModel.InvoiceSettings.invoicePhone, info.phone);
            ModelHelper.setString(GlobalModel.InvoiceSettings.invoiceAddress, info.invoiceAddress);
            ModelHelper.setString(GlobalModel.InvoiceSettings.invoicePostalCode, info.invoiceZoneId);
        }

        @Override
        public void onError(String errorMsg) {
            RemoteLogger.error("receive member detail data response Error:\n" + errorMsg);
        }
    };

    /**
     * Voice messages and loud rule changes go to the chat page while it is shown.
     */
    private void addLoudObservers() {
        voiceObserver = new ReceiveVoiceMessageObserver(new ReceiveVoiceMessageObserver.ReceiveVoiceMessageListener() {
            @Override
            public void onResult(final List<ModelRecords.Item> messageRecords) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment instance outlives tab switches, but isAdded is false while
                        // another tab is shown, so messages arriving then are not added to it.
                        LoudFragment loud = (LoudFragment) pages[1];
                        if (loud.isAdded()) {
                            for (ModelRecords.Item item : messageRecords) {
                                loud.addMessage(item);
                            }
                        }
                    }
                });
            }
        });
        loudRuleObserver = new ChangeLoudRuleObserver(new ChangeLoudRuleObserver.ChangeLoudRuleListener() {
            @Override
            public void onResult(final ModelRecords.Pair data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // As with voice messages, a rule change that arrives while the chat page
                        // is not shown is not applied to it.
                        LoudFragment loud = (LoudFragment) pages[1];
                        if (loud.isAdded()) {
                            loud.updateCardState(data);
                        }
                    }
                });
            }
        });
        // The member's points (112), which the paid broadcast checks
        pointsObserver = new PlayerPointsObserver(new PlayerPointsObserver.PlayerPointsListener() {
            @Override
            public void onResult(double minValue, double maxValue, double scale, double total, double average) {
                ModelHelper.setDouble(GlobalModel.ProfileSettings.profilePoint, minValue);
            }
        });
        // A null facade skips registration, and a RuntimeException from it is printed so initData
        // goes on and the requests are still sent.
        try {
            WebsiteFacade wf = WebsiteFacade.getInstance();
            if (wf != null) {
                wf.addObserver(voiceObserver);
                wf.addObserver(loudRuleObserver);
                wf.addObserver(pointsObserver);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void removeLoudObservers() {
        // Removes the same three instances added in addLoudObservers; a null facade or a
        // RuntimeException is handled as there.
        try {
            WebsiteFacade wf = WebsiteFacade.getInstance();
            if (wf != null) {
                wf.removeObserver(voiceObserver);
                wf.removeObserver(loudRuleObserver);
                wf.removeObserver(pointsObserver);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
