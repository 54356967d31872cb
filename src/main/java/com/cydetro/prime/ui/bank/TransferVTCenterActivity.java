/*
 * Shows a user's point-transfer records in two paged tabs and lets the user agree to, reject or
 * cancel a transfer, verify it by SMS code or identity input, and view its item details. Each tab
 * loads 30 records per TransferVTMasterRequest page. firstPageCallback appends each page to
 * confirmList or transferList, and nextPageCallback prepends a page. Each list is bound to its own
 * TransferListAdapter. Row buttons store selectedRecord and then send confirm, SMS or detail
 * requests, or open TransferInputDialog, whose result onActivityResult turns into a verify
 * request. Replies update row status through updateRecordStatus and report through showDialog,
 * whose stored dialogType tells the confirm handler what to send. selectedTab, pageNumbers and
 * loadedCounts together describe a sliding window of loaded pages, and loadGeneration discards
 * load-more replies that arrive after a tab switch.
 */
package com.cydetro.prime.ui.bank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.ui.common.ImageHintDialog;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.maxwin.view.XListView;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.api.TransferItemsApi.TransferItem;
import sgt.utils.website.api.TransferNamedHistoryApi.TransferNamedRecord;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.SendVTSMSCodeRequest;
import sgt.utils.website.request.TransferVTConfirmRequest;
import sgt.utils.website.request.TransferVTMastDetailListRequest;
import sgt.utils.website.request.TransferVTMasterRequest;
import sgt.utils.website.request.TransferVTVerifyRequest;

/**
 * Index 0 of every per-tab array is the first tab, which requests list type 1 and fills
 * confirmList; index 1 is the second tab, which requests list type 2 and fills transferList.
 */
public class TransferVTCenterActivity extends TopBarActivity {
    private TextView noRecordView = null;
    private XListView listView = null;

    private TextView confirmButton = null;
    private TextView transferButton = null;

    private ImageHintDialog imageHintDialog = null;
    private TransferCardListDialog transferDetailDialog = null;
    /**
     * Created lazily by setupAdapter, one per tab, and each stays bound to the same list instance
     * for the life of the activity.
     */
    private TransferListAdapter[] adapters = new TransferListAdapter[]{null, null};
    private int selectedTab = 0;
    /**
     * Holds the type last passed to showDialog; the confirm handler reads it to decide whether to
     * send a cancel request, and AgreeTransferCallback reads it right after showDialog has set it.
     */
    private DialogType dialogType = DialogType.ERROR;
    /**
     * Per tab, the next page number to request. It starts at 1, is raised after each non-empty
     * page load and is lowered when an earlier page is prepended.
     */
    private int[] pageNumbers = new int[]{1, 1};
    /**
     * Per tab, the number of 30-record pages dropped from the head of the list; while it is above
     * zero, pull-down refresh stays enabled so the last dropped page can be loaded back.
     */
    private int[] loadedCounts = new int[]{0, 0};
    /**
     * Raised on every tab switch; forCurrentLoad compares against it to drop replies requested
     * under an earlier tab.
     */
    private int loadGeneration = 0;
    /**
     * The adapter currently set on listView. It is cleared on a tab switch so that setupAdapter
     * sets the tab's adapter again, and otherwise setAdapter is skipped when the adapter is
     * already shown.
     */
    private TransferListAdapter shownAdapter = null;

    /**
     * The adapters keep references to these two lists, so they are cleared and refilled in place
     * and never replaced.
     */
    private List<TransferRecordItem> confirmList = new ArrayList<TransferRecordItem>();
    private List<TransferRecordItem> transferList = new ArrayList<TransferRecordItem>();

    /**
     * The record whose row button was pressed last; dialogs, callbacks and onActivityResult all
     * act on it, and it is saved across recreation.
     */
    private TransferNamedRecord selectedRecord = null;

    /**
     * Transfer number taken from the intent to scroll to once the row is loaded; 0 means no row to
     * scroll to.
     */
    private int serial = 0;

    private Handler handler = new Handler();
    /**
     * Posted with a 2000 ms delay by showDialog for the image dialogs, so they close on their own
     * if the button is not pressed.
     */
    private Runnable hideDialogTask = new Runnable() {
        @Override
        public void run() {
            // showDialog posts this task each time it shows an image dialog, so this removes any
            // other pending copy before the dialog is closed.
            handler.removeCallbacks(hideDialogTask);
            dismissImageDialog();
        }
    };
    /**
     * An AnimationDrawable has to be started explicitly, so this starts the processing animation
     * on every visible row flagged as animating; it is posted after each adapter setup and each
     * time scrolling stops.
     */
    private Runnable animateVisibleItemsTask = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View itemView = listView.getChildAt(i);
                // Rows built by getView carry their ItemViewHolder as tag; a null tag is skipped.
                TransferListAdapter.ItemViewHolder holder = (TransferListAdapter.ItemViewHolder) itemView.getTag();
                if (holder != null && holder.animating) {
                    // holder.animating can hold a value from an earlier bind, so the visibility
                    // check ensures only rows whose image was set in getView are started.
                    if (holder.animImage.getVisibility() == View.VISIBLE) {
                        AnimationDrawable drawable = (AnimationDrawable) holder.animImage.getDrawable();
                        drawable.start();
                    }
                }
            }
        }
    };

    /**
     * Chooses the dialog layout in showDialog and, through the dialogType field, what confirming
     * it does.
     */
    private enum DialogType {
        /**
         * 包含圖案的提示dialog，用來確認同意轉移
         */
        IMAGE_AGREE,
        /**
         * 包含圖案的提示dialog，用來確認拒絕轉移
         */
        IMAGE_CANCEL,
        /**
         * 表示一般的錯誤dialog
         */
        ERROR,
        /**
         * 表示一般的訊息，提示使用者成功的事情
         */
        SUCCESS,
        /**
         * 表示確認取消傳出的交易項目的dialog
         */
        SEND_CANCEL,
        /**
         * 表示確認取消收到的交易項目的dialog
         */
        RECEIVE_CANCEL,
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfer_center;
    }

    /**
     * The progress shown here is dismissed by firstPageCallback on both its success and error
     * paths.
     */
    @Override
    protected void initData() {
        showProgress(getString(R.string.progress_message_loading));

        // 0 opens the first tab; any other value requests list type 2.
        selectedTab = getIntent().getIntExtra("query_page_index", 0);
        serial = getIntent().getIntExtra("serial", 0);
        int listType = selectedTab == 0 ? 1 : 2;
        // firstPageCallback touches listView, so its reply has to be handled after initViews below
        // has run.
        TransferVTMasterRequest request = new TransferVTMasterRequest(firstPageCallback);
        // Arguments: a constant 1, the list type, the page number (here 1) and a page size of 30,
        // which matches the size used everywhere else for paging.
        request.setParameter(1, listType, pageNumbers[selectedTab], 30);
        request.send();

        initTopBar();
        initViews();
    }

    @Override
    protected void onDestroyed() {

    }

    private void initTopBar() {
        setTitleRes(R.string.transfer_itemCenter);
        setBackTextRes(R.string.topbar_btn_back);
        setBackClickListener(clickListener);
        setNextVisible(false);
    }

    private void initViews() {
        confirmButton = (TextView) findViewById(R.id.transferCenter_btn_confirm);
        confirmButton.setOnClickListener(clickListener);

        transferButton = (TextView) findViewById(R.id.transferCenter_btn_transfer);
        transferButton.setOnClickListener(clickListener);

        noRecordView = (TextView) findViewById(R.id.transferCenter_tv_noRecord);
        listView = (XListView) findViewById(R.id.transferCenter_lv_myList);
        // Load-more starts enabled; refresh starts disabled because no page has been dropped yet.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(listViewListener);
        listView.setOnScrollListener(scrollListener);

        updateTabStyle(selectedTab);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A result of the input dialog can reach a new instance, which needs the record it is for.
        outState.putSerializable("selectedRecord", selectedRecord);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Stays null when nothing had been selected before the activity was recreated.
        selectedRecord = (TransferNamedRecord) savedInstanceState.getSerializable("selectedRecord");
    }

    /**
     * Request code 0 is TransferInputDialog, started either from a row's agree button or after an
     * SMS code was sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isSessionInvalid()) {
            return;
        }
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // The phoneLock setting decides what the input dialog returned, an SMS code or an
                // identity and phone number; the verify request gets empty strings for the pair
                // that is not used.
                if (ModelHelper.getBoolean(GlobalModel.ProfileSettings.phoneLock)) {
                    final String verificationCode = data.getStringExtra("verification_code");
                    // Posting defers the request until after this callback has returned;
                    // selectedRecord must be set by then, from a row click or from the saved
                    // state.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(getString(R.string.progress_message_connecting));
                            TransferVTVerifyRequest request = new TransferVTVerifyRequest(verificationCallback);
                            request.setParameter(selectedRecord.transferNo, verificationCode, "", "");
                            request.send();
                        }
                    });
                } else {
                    final String identityNumber = data.getStringExtra("identity_number");
                    final String phoneNumber = data.getStringExtra("phone_number");
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(getString(R.string.progress_message_connecting));
                            TransferVTVerifyRequest request = new TransferVTVerifyRequest(verificationCallback);
                            request.setParameter(selectedRecord.transferNo, "", identityNumber, phoneNumber);
                            request.send();
                        }
                    });
                }
            } else {
                // A cancelled dialog with no result data does nothing.
                if (data == null) {
                    return;
                }
                // Only value 2 acts; any other value, including the default 0, closes silently.
                int buttonValue = data.getIntExtra("onButtonClick", 0);
                if (buttonValue == 2) {
                    // 重新發送簡訊認證碼
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(getString(R.string.progress_message_connecting));
                            // The resend uses transferCallback, which opens the input dialog again
                            // on success.
                            SendVTSMSCodeRequest request = new SendVTSMSCodeRequest(transferCallback);
                            request.setParameter(selectedRecord.transferNo);
                            request.send();
                        }
                    });
                }
            }
        }
    }

    /**
     * Switching tabs bumps loadGeneration so pending load-more replies are dropped, forces
     * setupAdapter to set the adapter again and stops the load-more spinner. The background images
     * mark the chosen tab, and any value other than 0 or 1 leaves them unchanged. The lists are
     * not cleared here; the tab click handler does that.
     */
    private void updateTabStyle(int selectedTab) {
        this.selectedTab = selectedTab;
        loadGeneration++;
        shownAdapter = null;
        listView.setPullRefreshEnable(false);
        listView.stopLoadMore();
        switch (this.selectedTab) {
            case 0:
                confirmButton.setBackgroundResource(R.drawable.new_bottom_btn_01afferent_0002);
                transferButton.setBackgroundResource(R.drawable.new_bottom_btn_02efferent_0001);
                break;
            case 1:
                confirmButton.setBackgroundResource(R.drawable.new_bottom_btn_01afferent_0001);
                transferButton.setBackgroundResource(R.drawable.new_bottom_btn_02efferent_0002);
                break;
            default:
                break;
        }
    }

    /**
     * Wraps a listener so that it runs only if no tab switch happened in between. For example,
     * load-more on tab 0 captures generation 3; if the user then switches to tab 1, loadGeneration
     * becomes 4 and the reply is dropped instead of being appended to tab 1's list, because the
     * callbacks index by the current selectedTab.
     */
    private TransferVTMasterRequest.Listener forCurrentLoad(final TransferVTMasterRequest.Listener listener) {
        final int generation = loadGeneration;
        return new TransferVTMasterRequest.Listener() {
            @Override
            public void onSuccess(int size, List<TransferNamedRecord> list) {
                if (generation == loadGeneration) listener.onSuccess(size, list);
            }

            @Override
            public void onError(String errorMsg) {
                if (generation == loadGeneration) listener.onError(errorMsg);
            }
        };
    }

    /**
     * 設定列表資料
     */
    private void setupAdapter() {
        // Called after every non-empty page load; the adapter for the tab is built only the first
        // time.
        if (adapters[selectedTab] == null) {
            if (selectedTab == 0) {
                adapters[selectedTab] = new TransferListAdapter(this, confirmList);
            } else {
                adapters[selectedTab] = new TransferListAdapter(this, transferList);
            }
        }
        listView.setVisibility(View.VISIBLE);
        noRecordView.setVisibility(View.GONE);
        // Setting the adapter only when it changes keeps ordinary page loads from calling
        // setAdapter again.
        if (shownAdapter != adapters[selectedTab]) {
            shownAdapter = adapters[selectedTab];
            listView.setAdapter(adapters[selectedTab]);
        }
        // Only the rows loaded so far are searched; if the transfer is not among them, serial is
        // kept and later loads search again.
        if (serial > 0) {
            int itemCount = adapters[selectedTab].getCount();
            for (int i = 0; i < itemCount; i++) {
                // The cast holds because the lists hold TransferRecordItem, a subclass of
                // TransferNamedRecord.
                TransferNamedRecord item = (TransferNamedRecord) adapters[selectedTab].getItem(i);
                if (item.transferNo == serial) {
                    serial = 0;
                    listView.setSelection(i);
                    break;
                }
            }
        }
        // Posted so the animations start after the list has laid out its rows.
        handler.post(animateVisibleItemsTask);
    }

    /**
     * 依轉移編號更新該項交易記錄的狀態
     *
     * @param transferNo  轉移編號
     * @param status      要設定的文字
     * @param statusValue 0表示已處理的狀態 1表示待處理的狀態
     */
    private void updateRecordStatus(int transferNo, String status, int statusValue, boolean animating) {
        // Searches confirmList first and then transferList, and stops at the first match. An
        // unknown transfer number changes nothing. The status object is mutated in place, so the
        // new text and code show on the next redraw of that tab's adapter, which is posted rather
        // than run inline.
        for (TransferRecordItem item : confirmList) {
            if (item.transferNo == transferNo) {
                item.status.message = status;
                item.status.code = statusValue;
                item.animating = animating;
                final TransferListAdapter adapter = adapters[0];
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                return;
            }
        }
        for (TransferRecordItem item : transferList) {
            if (item.transferNo == transferNo) {
                item.status.message = status;
                item.status.code = statusValue;
                item.animating = animating;
                final TransferListAdapter adapter = adapters[1];
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                return;
            }
        }
    }

    /**
     * 顯示不同種類的dialog
     *
     * @param title      主要訊息
     * @param message    次要訊息(optional)
     * @param dialogType 決定dialog種類
     */
    public void showDialog(final String title, String message, final DialogType dialogType) {
        // Replies that arrive after the activity starts finishing open no dialog, and they also
        // leave dialogType unchanged.
        if (isFinishing()) {
            return;
        }
        // Stored before the dialog is built so the confirm handler and AgreeTransferCallback see
        // the new type.
        this.dialogType = dialogType;
        switch (this.dialogType) {
            case ERROR:
            case SUCCESS:
                // ERROR and SUCCESS share a single-button dialog that shows only the title; the
                // message argument is not used. The title size is the 17sp dimension multiplied by
                // the layout scale.
                CommonDialog confirmDialog = createDialog(TransferVTCenterActivity.this, CommonDialog.Style.SINGLE);
                confirmDialog.setTitleText(title);
                confirmDialog.setTitleSize((float) (getResources().getDimension(R.dimen.text_size_17sp) * AppSetup.getLayoutScale()));
                confirmDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                confirmDialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);
                confirmDialog.setListener(commonDialogCallback);
                confirmDialog.show();
                break;
            case IMAGE_AGREE:
                // The agree and cancel image dialogs differ only in style, label and button color;
                // each closes after 2000 ms unless its button is pressed first, which removes the
                // timer.
                imageHintDialog = new ImageHintDialog(TransferVTCenterActivity.this, ImageHintDialog.Style.AGREE, AppSetup.getLayoutScale());
                imageHintDialog.setButtonMode(ImageHintDialog.ButtonMode.SINGLE);
                imageHintDialog.setButton(R.string.transferCenter_dialog_agree, getResources().getColor(R.color.c1_white_01), R.drawable.system_float_btn_green);
                imageHintDialog.setListener(imageHintCallback);
                imageHintDialog.show();
                handler.postDelayed(hideDialogTask, 2000);
                break;
            case IMAGE_CANCEL:
                imageHintDialog = new ImageHintDialog(TransferVTCenterActivity.this, ImageHintDialog.Style.CANCEL, AppSetup.getLayoutScale());
                imageHintDialog.setButtonMode(ImageHintDialog.ButtonMode.SINGLE);
                imageHintDialog.setButton(R.string.transferCenter_dialog_cancel, getResources().getColor(R.color.c1_white_01), R.drawable.system_float_btn_red);
                imageHintDialog.setListener(imageHintCallback);
                imageHintDialog.show();
                handler.postDelayed(hideDialogTask, 2000);
                break;
            case SEND_CANCEL:
            case RECEIVE_CANCEL:
                // For SEND_CANCEL and RECEIVE_CANCEL, confirming sends the cancel request for
                // selectedRecord, and the cancel button only closes the dialog.
                CommonDialog infoDialog = createDialog(TransferVTCenterActivity.this, CommonDialog.Style.NORMAL);
                infoDialog.setTitleText(title);
                infoDialog.setMessage(message);
                infoDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                infoDialog.setRightButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);
                infoDialog.setLeftButtonImage(R.drawable.system_common_btn_02word_spacing_cancel, R.drawable.common_selector_btn_black);
                infoDialog.setListener(commonDialogCallback);
                infoDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the base-class dialog first. The image dialog is closed and released only while it is
     * showing; otherwise the reference is kept.
     */
    private void dismissImageDialog() {
        dismissDialog();
        if (imageHintDialog != null && imageHintDialog.isShowing()) {
            handler.removeCallbacks(hideDialogTask);
            imageHintDialog.dismiss();
            imageHintDialog = null;
        }
    }

    /**
     * Shown only when a page load returns no records and the tab's list is still empty.
     */
    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        noRecordView.setVisibility(View.VISIBLE);
    }

    /**
     * A new detail dialog is created for each request and the previous reference is replaced.
     */
    private void showTransferDetail(List<TransferItem> list) {
        transferDetailDialog = new TransferCardListDialog(this, AppSetup.getLayoutScale());
        transferDetailDialog.setCards(list);
        transferDetailDialog.show();
    }

    /**
     * Each tab button throws away that tab's rows and counters and reloads from page 1, even when
     * the tab is already selected.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.topbar_btn_back:
                    finish();
                    break;
                case R.id.transferCenter_btn_confirm:
                    // 待確認的部分
                    updateTabStyle(0);
                    // Clearing in place keeps the existing adapter bound to this list.
                    confirmList.clear();
                    loadedCounts[0] = 0;
                    pageNumbers[0] = 1;
                    listView.setPullLoadEnable(true);
                    showProgress(getString(R.string.progress_message_loading));
                    TransferVTMasterRequest request = new TransferVTMasterRequest(firstPageCallback);
                    request.setParameter(1, 1, pageNumbers[0], 30);
                    request.send();
                    break;
                case R.id.transferCenter_btn_transfer:
                    // 轉移中的部分
                    updateTabStyle(1);
                    transferList.clear();
                    loadedCounts[1] = 0;
                    pageNumbers[1] = 1;
                    listView.setPullLoadEnable(true);
                    showProgress(getString(R.string.progress_message_loading));
                    TransferVTMasterRequest request2 = new TransferVTMasterRequest(firstPageCallback);
                    request2.setParameter(1, 2, pageNumbers[1], 30);
                    request2.send();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pull-down loads the page just before the loaded window, and pull-up loads the page after it.
     * For example, after page 50 loads, page 1 has been dropped and loadedCounts is 1, so a
     * refresh requests page loadedCounts, which is 1 again.
     */
    private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // 用來載入前一頁
            int listType = selectedTab == 0 ? 1 : 2;
            TransferVTMasterRequest request1 = new TransferVTMasterRequest(nextPageCallback);
            request1.setParameter(1, listType, loadedCounts[selectedTab], 30);
            request1.send();
        }

        @Override
        public void onLoadMore() {
            // 等同於初次載入
            int listType = selectedTab == 0 ? 1 : 2;
            // This is the only page request wrapped by forCurrentLoad, so a reply that arrives
            // after a tab switch is dropped here.
            TransferVTMasterRequest request2 = new TransferVTMasterRequest(forCurrentLoad(firstPageCallback));
            request2.setParameter(1, listType, pageNumbers[selectedTab], 30);
            request2.send();
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Animations are restarted only once scrolling has settled, so rows brought on screen
            // by the scroll get started.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                handler.post(animateVisibleItemsTask);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Only the two cancel types send a request; confirming an ERROR or SUCCESS dialog just closes
     * it. Both cancel types send action 2 for selectedRecord and report through a non-agree
     * callback.
     */
    private CommonDialog.OnConfirmListener commonDialogCallback = new CommonDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            dismissDialog();
            if (dialogType == DialogType.SEND_CANCEL) {
                showProgress(getString(R.string.progress_message_connecting));
                TransferVTConfirmRequest request = new TransferVTConfirmRequest(new AgreeTransferCallback(false));
                request.setParameter(selectedRecord.transferNo, 2);
                request.send();
            } else if (dialogType == DialogType.RECEIVE_CANCEL) {
                showProgress(getString(R.string.progress_message_connecting));
                TransferVTConfirmRequest request = new TransferVTConfirmRequest(new AgreeTransferCallback(false));
                request.setParameter(selectedRecord.transferNo, 2);
                request.send();
            }
        }

        @Override
        public void onCancel() {
            dismissDialog();
        }

        @Override
        public void onClose() {
            dismissDialog();
        }
    };

    /**
     * Pressing the single button removes the auto-close timer before closing, so the timer never
     * runs against a dialog that is already gone.
     */
    private ImageHintDialog.HintClickListener imageHintCallback = new ImageHintDialog.HintClickListener() {
        @Override
        public void onLeftClick() {
            imageHintDialog.dismiss();
        }

        @Override
        public void onRightClick() {
            imageHintDialog.dismiss();
        }

        @Override
        public void onSingleClick() {
            handler.removeCallbacks(hideDialogTask);
            imageHintDialog.dismiss();
        }
    };

    /**
     * 觸發發送SMS回呼
     */
    private SendVTSMSCodeRequest.SendVTSMSCodeListener transferCallback = new SendVTSMSCodeRequest.SendVTSMSCodeListener() {
        // A count of 0 means the code was sent: the input dialog opens in mode 1 with the returned
        // verification code, and its result comes back to onActivityResult. Any other count shows
        // successMsg in an error dialog.
        @Override
        public void onSuccess(int count, String successMsg, String verificationCode) {
            dismissProgress();
            if (count == 0) {
                Intent intent = new Intent(TransferVTCenterActivity.this, TransferInputDialog.class);
                intent.putExtra("mode", 1);
                intent.putExtra("verification_code", verificationCode);
                startActivityForResult(intent, 0);
            } else {
                showDialog(successMsg, null, DialogType.ERROR);
            }
        }

        @Override
        public void onError(String errorMsg) {
            RemoteLogger.error("receive confirm transfer response Error:\n" + errorMsg);
            dismissProgress();
            showDialog(errorMsg, null, DialogType.ERROR);
        }
    };

    /**
     * 表示驗證轉移的回呼
     */
    private TransferVTVerifyRequest.Listener verificationCallback = new TransferVTVerifyRequest.Listener() {
        // On success the row is set to status 0 and the message names selectedRecord's point count
        // and receiver. On failure two error dialogs are opened, the title string and then the
        // server message, and the row status is then chosen from the message text.
        @Override
        public void onSuccess(int transferNo, boolean result, String resultMessage) {
            dismissProgress();
            int type = 2;
            if (result) {
                String message = getString(R.string.transferCenter_VTsuccess, selectedRecord.transferVtCount, selectedRecord.receiveName);
                showDialog(message, null, DialogType.SUCCESS);
                type = 0;
            } else {
                showDialog(getString(R.string.transferCenter_titleError), null, DialogType.ERROR);
                showDialog(resultMessage, null, DialogType.ERROR);

                // If the message contains any digit, the row text is blanked and its status stays
                // 2, so the row shows its agree button again. For example, text containing a 5
                // gives an empty hint and status 2, while text with no digits gives the fail
                // string and status 0.
                Matcher matcher = Pattern.compile("[0-9]").matcher(resultMessage);
                if (matcher.find()) {
                    resultMessage = "";
                } else {
                    resultMessage = getString(R.string.transferCenter_fail);
                    type = 0;
                }
            }

            // animating false stops the processing animation on that row at its next redraw.
            updateRecordStatus(transferNo, resultMessage, type, false);
        }

        @Override
        public void onError(String errorMsg) {
            RemoteLogger.error("receive verification transfer response Error:\n" + errorMsg);
            dismissProgress();
            showDialog(errorMsg, null, DialogType.ERROR);
        }
    };

    /**
     * 表示查詢轉移項目的回呼
     */
    private TransferVTMastDetailListRequest.Listener detailCallback = new TransferVTMastDetailListRequest.Listener() {
        // Each success opens a fresh detail dialog listing the returned items.
        @Override
        public void onSuccess(int size, List<TransferItem> list) {
            dismissProgress();
            showTransferDetail(list);
        }

        @Override
        public void onError(String errorMsg) {
            RemoteLogger.error("receive get transfer detail response Error:\n" + errorMsg);
            dismissProgress();
            showDialog(errorMsg, null, DialogType.ERROR);
        }
    };

    /**
     * 表示請求同意或拒絕轉移的回呼
     */
    private class AgreeTransferCallback implements TransferVTConfirmRequest.TransferVTConfirmListener {
        /**
         * agree chooses between the agree and cancel image dialogs when the request succeeds;
         * every cancel path in this screen passes false.
         */
        private final boolean agree;

        public AgreeTransferCallback(boolean agree) {
            this.agree = agree;
        }

        @Override
        public void onSuccess(int transferNo, boolean result, String resultMessage) {
            dismissProgress();
            // When result is false, only the progress is dismissed and no dialog or row change
            // follows.
            if (result) {
                showDialog(null, null, agree ? DialogType.IMAGE_AGREE : DialogType.IMAGE_CANCEL);
                // The row becomes status 0 with resultMessage as hint; it animates only when
                // showDialog has just stored IMAGE_AGREE, that is, after an agree.
                updateRecordStatus(transferNo, resultMessage, 0, dialogType == DialogType.IMAGE_AGREE);
            }
        }

        @Override
        public void onError(String errorMsg) {
            RemoteLogger.error("receive agree transfer response Error:\n" + errorMsg);
            dismissProgress();
            showDialog(errorMsg, null, DialogType.ERROR);
        }
    }

    /**
     * 取得交易記錄的回呼
     */
    private TransferVTMasterRequest.Listener firstPageCallback = new TransferVTMasterRequest.Listener() {
        // Appends one page to the current tab's list and keeps at most 50 pages of window. A reply
        // with no records only disables load-more, and shows the empty view if the list holds
        // nothing.
        @Override
        public void onSuccess(int size, List<TransferNamedRecord> list) {
            if (size > 0) {
                List<TransferRecordItem> newList = new ArrayList<TransferRecordItem>();
                for (TransferNamedRecord record : list) {
                    newList.add(new TransferRecordItem(record));
                }

                // Raised before the window check so that it already points at the page after this
                // one.
                pageNumbers[selectedTab]++;
                // A page shorter than 30 is the last one, so pull-up load is turned off.
                if (size < 30) {
                    listView.setPullLoadEnable(false);
                }
                // When the window would exceed 50 pages, the oldest 30 rows go. For example, once
                // page 50 arrives, pageNumbers is 51 and 51 - 0 > 50, so loadedCounts becomes 1,
                // page 1 is removed before page 50 is appended, and pages 2 to 50 stay loaded.
                if (pageNumbers[selectedTab] - loadedCounts[selectedTab] > 50) {
                    loadedCounts[selectedTab]++;
                    // 把前30筆刪除以節省記憶體
                    for (int i = 0; i < 30; i++) {
                        (selectedTab == 0 ? confirmList : transferList).remove(0);
                    }
                    // With a page dropped, pull-down becomes available to load it back.
                    listView.setPullRefreshEnable(true);
                }
                if (selectedTab == 0) {
                    confirmList.addAll(newList);
                } else {
                    transferList.addAll(newList);
                }
                // A null adapter means this is the tab's first page since the activity was
                // created, so the drop counter starts from zero.
                if (adapters[selectedTab] == null) {
                    loadedCounts[selectedTab] = 0;
                    setupAdapter();
                } else {
                    // setupAdapter runs before the refresh so that, after a tab switch, the tab's
                    // adapter is set again on the list.
                    setupAdapter();
                    adapters[selectedTab].notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            } else {
                // An empty reply while rows are already loaded keeps them on screen.
                if (selectedTab == 0) {
                    if (confirmList.size() == 0) {
                        showEmptyView();
                    }
                } else {
                    if (transferList.size() == 0) {
                        showEmptyView();
                    }
                }
                listView.setPullLoadEnable(false);
            }
            dismissProgress();
        }

        @Override
        public void onError(String errorMsg) {
            RemoteLogger.error("receive get transfer record response Error:\n" + errorMsg);
            dismissProgress();
            listView.stopLoadMore();
            showDialog(errorMsg, null, DialogType.ERROR);
        }
    };

    /**
     * 載入前一頁的回呼
     */
    private TransferVTMasterRequest.Listener nextPageCallback = new TransferVTMasterRequest.Listener() {
        @Override
        public void onSuccess(int size, List<TransferNamedRecord> list) {
            // Undoes one step of the window: one fewer page is dropped at the head and the next
            // page to request moves back by one; refresh turns off once nothing is dropped
            // anymore.
            loadedCounts[selectedTab]--;
            if (loadedCounts[selectedTab] == 0) {
                listView.setPullRefreshEnable(false);
            }
            pageNumbers[selectedTab]--;

            // Wraps each record so it carries its own animating flag, which starts true.
            List<TransferRecordItem> newList = new ArrayList<TransferRecordItem>();
            for (TransferNamedRecord record : list) {
                newList.add(new TransferRecordItem(record));
            }
            if (selectedTab == 0) {
                // The earlier page is prepended by copying the old rows, refilling the list with
                // the new page and then adding the old rows back. The tail is then trimmed to
                // (pageNumbers - 1 - loadedCounts) * 30 rows. For example, with loadedCounts going
                // from 1 to 0 and pageNumbers from 51 to 50, page 1 is prepended and the list is
                // cut to 49 * 30 = 1470 rows, so pages 1 to 49 remain and page 50 becomes the next
                // load-more.
                List<TransferRecordItem> oldList = new ArrayList<TransferRecordItem>();
                oldList.addAll(confirmList);
                confirmList.clear();
                confirmList.addAll(newList);
                confirmList.addAll(oldList);
                // 從尾端刪除最後一頁紀錄以配合實際頁面
                while (confirmList.size() > (pageNumbers[selectedTab] - 1 - loadedCounts[selectedTab]) * 30) {
                    // Removing the last page, which may be short, from the tail keeps the window
                    // at the same number of pages after the prepend.
                    confirmList.remove(confirmList.size() - 1);
                }
            } else {
                // Same prepend and trim as the first tab, applied to transferList.
                List<TransferRecordItem> oldList = new ArrayList<TransferRecordItem>();
                oldList.addAll(transferList);
                transferList.clear();
                transferList.addAll(newList);
                transferList.addAll(oldList);
                // 從尾端刪除最後一頁紀錄以配合實際頁面
                while (transferList.size() > (pageNumbers[selectedTab] - 1 - loadedCounts[selectedTab]) * 30) {
                    transferList.remove(transferList.size() - 1);
                }
            }
            // The removed page can be loaded again.
            listView.setPullLoadEnable(true);

            // The adapter exists here because refresh is only enabled after a page load has built
            // it.
            adapters[selectedTab].notifyDataSetChanged();
            listView.stopRefresh();
            listView.stopLoadMore();
            dismissProgress();
        }

        @Override
        public void onError(String errorMsg) {
            // Only the refresh spinner is stopped, and the counters keep their values from before
            // the request.
            RemoteLogger.error("receive get transfer record response Error:\n" + errorMsg);
            dismissProgress();
            listView.stopRefresh();
            showDialog(errorMsg, null, DialogType.ERROR);
        }
    };

    /**
     * 產生交易記錄的Adapter
     */
    class TransferListAdapter extends BaseAdapter {
        /**
         * The list shared with the activity; the adapter only reads it, so changes show after
         * notifyDataSetChanged.
         */
        private final List<TransferRecordItem> items;
        private final LayoutInflater inflater;

        public TransferListAdapter(Context context, List<TransferRecordItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * Whole rows never react to taps; only the buttons and the point text inside a row do.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id does not follow a record when rows are prepended
            // or removed.
            return position;
        }

        /**
         * A recycled row first hides every optional part and clears the image, so the status
         * branch below turns on only what the current record needs.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = null;
            ItemViewHolder holder = null;
            TransferRecordItem item = (TransferRecordItem) getItem(position);
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.transfer_center_list_item, parent, false);
                holder = new ItemViewHolder(
                        (TextView) itemView.findViewById(R.id.transferCenterItem_tv_time),
                        (TextView) itemView.findViewById(R.id.transferCenterItem_tv_number),
                        (TextView) itemView.findViewById(R.id.transferCenterItem_tv_inAccount),
                        (TextView) itemView.findViewById(R.id.transferCenterItem_tv_outAccount),
                        (TextView) itemView.findViewById(R.id.transferCenterItem_tv_point),
                        (CustomButton) itemView.findViewById(R.id.transferCenterItem_btn_agree),
                        (CustomButton) itemView.findViewById(R.id.transferCenterItem_btn_cancel),
                        (CustomButton) itemView.findViewById(R.id.transferCenterItem_btn_sender_cancel),
                        (TextView) itemView.findViewById(R.id.transferCenterItem_tv_hintText),
                        (ImageView) itemView.findViewById(R.id.transferCenterItem_iv_anim));
                itemView.setTag(holder);
                ViewScaler.scaleView(itemView, AppSetup.getLayoutScale());
                // The point text is underlined once when a row is inflated, marking it as the tap
                // target for the detail list.
                holder.pointText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.pointText.getPaint().setAntiAlias(true);
            } else {
                itemView = convertView;
                holder = (ItemViewHolder) itemView.getTag();
                holder.agreeButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.senderCancelButton.setVisibility(View.GONE);
                holder.hintText.setVisibility(View.GONE);
                holder.animImage.setVisibility(View.GONE);
                holder.animImage.setImageDrawable(null);
            }

            // A new listener is made on each bind so a recycled row acts on the record it
            // currently shows.
            ItemClickListener listener = new ItemClickListener(item);
            holder.agreeButton.setOnClickListener(listener);
            holder.cancelButton.setOnClickListener(listener);
            holder.senderCancelButton.setOnClickListener(listener);
            holder.pointText.setOnClickListener(listener);

            holder.timeText.setText(item.createDate);
            holder.numberText.setText(getString(R.string.transferCenter_number, item.transferNo));
            holder.inAccountText.setText(getString(R.string.transferCenter_in, item.receiveName));
            holder.outAccountText.setText(getString(R.string.transferCenter_out, item.sendName));
            holder.pointText.setText(getString(R.string.transferCenter_tranferVT, item.transferVtCount));
            // Status 1 shows agree and cancel. Status 2, and status 3 for the sender, show the
            // agree button labelled with the convey image. Status 3 for a receiver, status 0 and
            // any other code show the hint text, plus the processing animation while the item is
            // animating.
            switch (item.status.code) {
                case 1:
                    holder.agreeButton.setVisibility(View.VISIBLE);
                    holder.agreeButton.setText("");
                    holder.agreeButton.setBackgroundResource(R.drawable.transfer_selector_btn_agree);
                    holder.cancelButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 3:
                    if (item.status.code == 2 || (item.status.code == 3 && item.isSender)) {
                        holder.agreeButton.setVisibility(View.VISIBLE);
                        holder.agreeButton.setTextSrc(R.drawable.system_common_btn_02word_convey);
                        holder.agreeButton.setBackgroundResource(R.drawable.common_selector_btn_black);
                        holder.cancelButton.setVisibility(View.GONE);
                        break;
                    }

                    holder.hintText.setVisibility(View.VISIBLE);
                    holder.hintText.setText(item.status.message);
                    // Copied into the holder so animateVisibleItemsTask can find rows to start
                    // without reading the item.
                    holder.animating = item.animating;
                    if (holder.animating) {
                        holder.animImage.setVisibility(View.VISIBLE);
                        holder.animImage.setImageResource(R.drawable.anim_transfer_processing);
                        ViewScaler.scaleImage(holder.animImage, AppSetup.getLayoutScale());
                        ViewScaler.scaleLayoutParams(holder.animImage.getLayoutParams(), 1 / AppSetup.getLayoutScale());
                    }
                    break;
                case 0:
                default:
                    holder.hintText.setVisibility(View.VISIBLE);
                    holder.hintText.setText(item.status.message);
                    holder.animating = item.animating;
                    if (holder.animating) {
                        holder.animImage.setVisibility(View.VISIBLE);
                        holder.animImage.setImageResource(R.drawable.anim_transfer_processing);
                        ViewScaler.scaleImage(holder.animImage, AppSetup.getLayoutScale());
                        ViewScaler.scaleLayoutParams(holder.animImage.getLayoutParams(), 1 / AppSetup.getLayoutScale());
                    }
                    break;
            }
            // Rows alternate between two background selectors by even and odd position.
            if (position % 2 == 0) {
                itemView.setBackgroundResource(R.drawable.common_selector_list_bg1);
            } else {
                itemView.setBackgroundResource(R.drawable.common_selector_list_bg2);
            }

            return itemView;
        }

        /**
         * Caches the row's child views and, in animating, whether the row was last bound as
         * animating.
         */
        public class ItemViewHolder {
            public boolean animating = false;
            public TextView timeText;
            public TextView numberText;
            public TextView inAccountText;
            public TextView outAccountText;
            public TextView pointText;
            public CustomButton agreeButton;
            public CustomButton cancelButton;
            public CustomButton senderCancelButton;
            public TextView hintText;
            public ImageView animImage;

            public ItemViewHolder(TextView timeText, TextView numberText, TextView inAccountText,
                    TextView outAccountText, TextView pointText, CustomButton agreeButton, CustomButton cancelButton,
                    CustomButton senderCancelButton, TextView hintText, ImageView animImage) {
                super();
                this.timeText = timeText;
                this.numberText = numberText;
                this.inAccountText = inAccountText;
                this.outAccountText = outAccountText;
                this.pointText = pointText;
                this.agreeButton = agreeButton;
                this.cancelButton = cancelButton;
                this.senderCancelButton = senderCancelButton;
                this.hintText = hintText;
                this.animImage = animImage;
            }
        }

        /**
         * 處理列表項目中各按鈕的點擊
         */
        private class ItemClickListener implements View.OnClickListener {
            /**
             * The record shown by the row at bind time; every click acts on it.
             */
            private final TransferNamedRecord record;

            public ItemClickListener(TransferNamedRecord record) {
                this.record = record;
            }

            @Override
            public void onClick(View v) {
                // Set before any branch so the dialogs, callbacks and onActivityResult that follow
                // all use this record.
                selectedRecord = this.record;
                switch (v.getId()) {
                    case R.id.transferCenterItem_btn_agree:
                        // Status 1 is agreed to directly with action 1; any other status goes
                        // through verification, by SMS code when phoneLock is set, otherwise
                        // through the input dialog in mode 0.
                        if (record.status.code == 1) {
                            showProgress(getString(R.string.progress_message_connecting));
                            TransferVTConfirmRequest request = new TransferVTConfirmRequest(new AgreeTransferCallback(true));
                            request.setParameter(record.transferNo, 1);
                            request.send();
                        } else {
                            if (ModelHelper.getBoolean(GlobalModel.ProfileSettings.phoneLock)) {
                                showProgress(getString(R.string.progress_message_connecting));
                                SendVTSMSCodeRequest request = new SendVTSMSCodeRequest(transferCallback);
                                request.setParameter(selectedRecord.transferNo);
                                request.send();
                            } else {
                                Intent intent = new Intent(TransferVTCenterActivity.this, TransferInputDialog.class);
                                intent.putExtra("mode", 0);
                                startActivityForResult(intent, 0);
                            }
                        }
                        break;
                    case R.id.transferCenterItem_btn_cancel:
                        // Status 1 is rejected at once with action 2; other statuses first ask for
                        // confirmation through a SEND_CANCEL dialog.
                        if (record.status.code == 1) {
                            showProgress(getString(R.string.progress_message_connecting));
                            TransferVTConfirmRequest request = new TransferVTConfirmRequest(new AgreeTransferCallback(false));
                            request.setParameter(selectedRecord.transferNo, 2);
                            request.send();
                        } else {
                            showDialog(getString(R.string.transferCenter_titleHint), getString(R.string.transferCenter_message_cancelHint), DialogType.SEND_CANCEL);
                        }
                        break;
                    case R.id.transferCenterItem_btn_sender_cancel:
                        showDialog(getString(R.string.transferCenter_titleHint), getString(R.string.transferCenter_message_cancelHint), DialogType.SEND_CANCEL);
                        break;
                    // Tapping the point amount loads the transfer's item list, which
                    // detailCallback shows in a dialog.
                    case R.id.transferCenterItem_tv_point:
                        showProgress();
                        TransferVTMastDetailListRequest request = new TransferVTMastDetailListRequest(detailCallback);
                        request.setParameter(selectedRecord.transferNo);
                        request.send();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 包含交易記錄及是否顯示處理中動畫的資料類別
     */
    private class TransferRecordItem extends TransferNamedRecord {
        /**
         * Starts true for every loaded record, so rows in the hint branches show the processing
         * animation until updateRecordStatus sets it to false.
         */
        boolean animating;

        /**
         * Copies the server record's fields; status is copied by reference, so updateRecordStatus
         * also changes the status object of the original record.
         */
        public TransferRecordItem(TransferNamedRecord record) {
            this.transferNo = record.transferNo;
            this.isSender = record.isSender;
            this.createDate = record.createDate;
            this.sendName = record.sendName;
            this.receiveName = record.receiveName;
            this.transferVtCount = record.transferVtCount;
            this.status = record.status;
            this.transType = record.transType;

            animating = true;
        }
    }
}
