/*
 * Runs a screen for moving points out of the member's account to another account. Every onResumed
 * call either shows a no-permission dialog, when the VIP level is 0, or loads transfer info with
 * GetTransferInfoRequest; the reply fills the balance fields and the fee. A text watcher on both
 * inputs validates the point amount, caps it at the free points, recomputes the fee and enables
 * submit. Submit captures account and amount for a confirmation dialog, whose confirm button sends
 * MemberTransferRequest. On success a second dialog shows the transfer number, and shouldFinish
 * makes closing it end the screen.
 */
package com.cydetro.prime.ui.bank;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.util.AppSetup;

import java.math.BigDecimal;
import java.util.Locale;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.api.PointInfoApi;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.GetTransferInfoRequest;
import sgt.utils.website.request.MemberTransferRequest;

public class TransferOutActivity extends TopBarActivity {

    /**
     * Two dialog kinds: a confirmation before sending, and a result showing the transfer number.
     */
    private enum TransferDialogType {
        TRANSFER_CONFIRM_POINT,
        TRANSFER_POINT
    }

    private LinearLayout contentLayout = null;
    // view-bind
    private TextView quotaText = null;
    private TextView freePointText = null;
    private TextView lockPointText = null;
    private TextView lockDateText = null;
    private EditText accountInput = null;
    private EditText pointInput = null;
    private TextView feeText = null;
    private CustomButton submitButton = null;
    // 參數設定
    private boolean canSubmit = false;
    /**
     * Set only when the info request returns status 1; updateInfo and the watcher's cap both read
     * it.
     */
    private PointInfoApi.PointInfo transferInfo = null;
    /**
     * Set when loading info fails or a transfer succeeds, so the next dialog dismissal also closes
     * the screen.
     */
    private boolean shouldFinish = false;
    private int permission = 0;   //用戶等級. 如果為0, 不允許使用移點服務.
    private TransferDialog transferDialog = null;

    /**
     * account and amount are captured at submit, so the confirm dialog and the request use those
     * values even if the fields change meanwhile; transferId comes from the transfer reply.
     */
    private String account;
    private double amount;
    private int transferId;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the keyboard on every click, so a tap on the content layout, which matches no
            // case below, only closes the keyboard.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            switch (v.getId()) {
                case R.id.topbar_btn_back: //返回
                    finish();
                    break;
                case R.id.transferInfo_btn_submit:  //送出客資
                    account = accountInput.getText().toString();
                    // Submit is enabled only after the watcher accepted this text as ending in a
                    // digit and greater than zero.
                    amount = Double.parseDouble(pointInput.getText().toString());
                    showTransferDialog(TransferDialogType.TRANSFER_CONFIRM_POINT);
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields share this watcher, so each pass rechecks both inputs together.
            String accountName = accountInput.getText().toString();
            String point = pointInput.getText().toString();
            boolean isAllLegal = false;
            if (point.length() > 0) {   //點數不為空時
                boolean isPointDotLegal = true;
                if (point.charAt(0) == '.') {   //1.第一次輸入字元不為'.'
                    isPointDotLegal = false;
                    // The nested pass with empty text resets the fee to 0 and disables submit.
                    pointInput.setText("");
                    // 清空後的狀態已由重新觸發的監聽更新
                    return;
                }
                if (isPointDotLegal) {
                    // Text ending in a non-digit, such as "12.", skips the cap and fee update,
                    // leaving the previous fee shown.
                    if (!((point.charAt(point.length() - 1) >= '0') && (point.charAt(point.length() - 1) <= '9'))) {  //2.檢查點數是否為數字結尾
                        isPointDotLegal = false;
                    }
                    if (isPointDotLegal) {  //檢查過1, 2的點數
                        double allPoint = Double.parseDouble(point);    //用戶輸入量
                        if (allPoint > transferInfo.freePoint) {    //3.點數不可大於可用點數
                            // Example: freePoint 1500.7 and input 2000 give "1500". The setText
                            // starts a nested watcher pass that sees 1500 as within limits; this
                            // outer pass then continues with allPoint 1500.
                            pointInput.setText(String.format("%.0f", Math.floor(transferInfo.freePoint)));
                            int selection = pointInput.getText().toString().length();
                            // setText puts the caret at the start, so it is moved back to the end.
                            pointInput.setSelection(selection);
                            allPoint = (int) transferInfo.freePoint;
                            point = pointInput.getText().toString();
                        }

                        double fee = transferInfo.transfee;
                        // Fee is ceil(points × transfee / 100); for example 1500 points at
                        // transfee 1.5 gives 22.5, shown as 23.
                        feeText.setText(Html.fromHtml(getString(R.string.transferInfo_fee, (int) Math.ceil(allPoint * fee / 100))));
                    }
                }
            } else {    //點數為空時直接補0
                feeText.setText(Html.fromHtml(getString(R.string.transferInfo_fee, 0)));
            }
            // Submit needs a non-empty account and a point value not ending in '.' and above zero;
            // "0" keeps it disabled.
            if ((accountName.length() > 0) && (point.length() > 0) && (point.charAt(point.length() - 1) != '.')) {   //客資轉入和點數不為空且點數非'.'結尾時
                if (Double.parseDouble(point) > 0) {    //點數要大於0
                    isAllLegal = true;
                }
            }
            canSubmit = isAllLegal;
            submitButton.setEnabled(canSubmit);
        }
    };

    private CommonDialog.ClickListenerAdapter dismissListener = new CommonDialog.ClickListenerAdapter() {
        @Override
        public void onConfirm() {
            dismissDialog();
            // Both load failure and the no-permission case leave the screen here. A failed
            // transfer does not set shouldFinish, so the form stays open for another try.
            if (shouldFinish || permission == 0) {
                finish();
            }
        }
    };

    /**
     * The left button dismisses without sending, the right one sends, and the single button closes
     * a dialog and the screen once shouldFinish is set.
     */
    private TransferDialog.EmptyButtonListener transferDialogListener = new TransferDialog.EmptyButtonListener() {
        @Override
        public void onLeftClick() {
            dismissTransferDialog();
        }

        @Override
        public void onRightClick() {
            // The dialog is closed before the progress appears; the request carries the account
            // and amount captured at submit.
            dismissTransferDialog();
            showProgress();
            MemberTransferRequest request = new MemberTransferRequest(transferListener);
            request.setParameter(account, amount);
            request.send();
        }

        @Override
        public void onSingleClick() {
            dismissTransferDialog();
            if (shouldFinish){
                finish();
            }
        }
    };

    private GetTransferInfoRequest.Listener infoListener = new GetTransferInfoRequest.Listener() {
        @Override
        public void onSuccess(int status, String msg, PointInfoApi.PointInfo info) {
            dismissProgress();
            // Success here is status 1, while the transfer reply treats status 0 as success.
            if (status == 1) {    //接收到正確訊息
                transferInfo = info;
                updateInfo();
            } else { //接收到異常訊息
                shouldFinish = true;
                // The server message is not shown; the fixed load-error text is used, and
                // shouldFinish makes its confirm close the screen.
                showErrorDialog(getString(R.string.transferInfo_load_error), null);
            }
        }

        @Override
        public void onError(String msg) {
            RemoteLogger.error("receive transfer info response Error:\n" + msg);
            dismissProgress();
            shouldFinish = true;
            showErrorDialog(getString(R.string.transferInfo_load_error), null);
        }

    };

    private MemberTransferRequest.MemberTransferListener transferListener = new MemberTransferRequest.MemberTransferListener() {
        @Override
        public void onSuccess(int status, String msg, int result) {
            dismissProgress();
            // transferId must be stored before showTransferDialog, which reads it for the result
            // dialog.
            if (status == 0) {    //成功發送移點請求
                shouldFinish = true;
                transferId = result;
                showTransferDialog(TransferDialogType.TRANSFER_POINT);
            } else {
                // The server's message becomes the dialog title, and the screen stays open.
                showErrorDialog(msg, null);
            }
        }

        @Override
        public void onError(String msg) {
            RemoteLogger.error("receive initiate transfer response Error:\n" + msg);
            dismissProgress();
            showErrorDialog(getString(R.string.transferInfo_fail_connection_error), null);
        }

    };


    @Override
    protected void initData() {
        initTopBar();
        bindViews();
        // 取得帳戶Level
        permission = ModelHelper.getInt(GlobalModel.ProfileSettings.vipLevel);
        // The keyboard is requested only for users allowed to transfer.
        if (permission != 0) {
            // 顯示鍵盤
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfer_out;
    }

    @Override
    protected void onResumed() {
        // Each call shows either the no-permission dialog or a progress dialog with a fresh info
        // request; infoListener dismisses the progress on both outcomes.
        if (permission == 0) {  //如果等級為0, 不允許轉點, 直接返回
            showErrorDialog(getString(R.string.transferInfo_no_permission), null);
        } else {    //取得轉點資料
            showProgress(getString(R.string.progress_message_loading));
            new GetTransferInfoRequest(infoListener).send();
        }
    }

    /**********************************************************
     *
     *              頁面初始化
     *
     **********************************************************/

    private void initTopBar() {
        setTitleRes(R.string.transfer_pointOut);
        setBackTextRes(R.string.topbar_btn_back);
        setBackClickListener(clickListener);
        setNextVisible(false);
    }

    private void bindViews() {
        // Fields show "--" placeholders until the info reply arrives.
        contentLayout = (LinearLayout) findViewById(R.id.transferInfo_ll_Layout);
        contentLayout.setOnClickListener(clickListener);
        quotaText = (TextView) findViewById(R.id.transferInfo_tv_quota);
        quotaText.setText(getString(R.string.transferInfo_quota, "--"));
        freePointText = (TextView) findViewById(R.id.transferInfo_tv_freePoint);
        freePointText.setText(getString(R.string.transferInfo_freePoint, "--"));
        lockPointText = (TextView) findViewById(R.id.transferInfo_tv_lockPoint);
        lockPointText.setText(getString(R.string.transferInfo_lockPoint, "--"));
        lockDateText = (TextView) findViewById(R.id.transferInfo_tv_lockDate);
        lockDateText.setText(getString(R.string.transferInfo_lockDate, " --"));
        accountInput = (EditText) findViewById(R.id.transferInfo_et_account);
        accountInput.addTextChangedListener(textWatcher);
        pointInput = (EditText) findViewById(R.id.transferInfo_et_point);
        pointInput.addTextChangedListener(textWatcher);
        feeText = (TextView) findViewById(R.id.transferInfo_tv_fee);
        feeText.setText(getString(R.string.transferInfo_fee, 0));
        submitButton = (CustomButton) findViewById(R.id.transferInfo_btn_submit);
        submitButton.setOnClickListener(clickListener);
        // Starts disabled; only the watcher enables it.
        submitButton.setEnabled(canSubmit);
    }

    /**
     * Fills the balance fields from transferInfo and recomputes the fee for any amount typed
     * before the info arrived.
     */
    private void updateInfo() {
        String quota;
        String freePoint;
        double maxNum = transferInfo.transferMax;
        // 可移點點數
        freePoint = String.format(Locale.getDefault(), "%,.0f", transferInfo.freePoint);
        // 判斷quota是否無限
        if (((int) maxNum == Integer.MAX_VALUE) || (maxNum < 0)) {
            quota = getString(R.string.transferInfo_quota_unlimited);
        } else {
            quota = getString(R.string.transferInfo_pointHint, freePoint);
        }
        quotaText.setText(getString(R.string.transferInfo_pointHint, String.format("%,.0f", transferInfo.totalPoint)));
        // freePointText shows either the unlimited text or the free points grouped, e.g. 12345.6
        // as "12,346".
        freePointText.setText(quota);
        lockPointText.setText(getString(R.string.transferInfo_pointHint, String.format("%,.0f", transferInfo.lockPoint)));
        lockDateText.setText(getString(R.string.transferInfo_lockDate, transferInfo.lockDate));
        String point = pointInput.getText().toString();
        if (point.length() > 0) {
            double allPoint = Double.parseDouble(point);
            double fee = transferInfo.transfee;
            feeText.setText(Html.fromHtml(getString(R.string.transferInfo_fee, (int) Math.ceil(allPoint * fee / 100))));
        } else {
            feeText.setText(Html.fromHtml(getString(R.string.transferInfo_fee, 0)));
        }
    }

    public void showErrorDialog(String title, String mag) {
        // No dialog is shown once the activity is finishing; dismissListener decides whether
        // confirming closes the screen.
        if (this.isFinishing()) {
            return;
        }
        CommonDialog commonDialog = createDialog(this, CommonDialog.Style.SINGLE);
        commonDialog.setTitleText(title);
        commonDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        commonDialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);
        commonDialog.setListener(dismissListener);
        commonDialog.show();
    }

    public void showTransferDialog(TransferDialogType type) {
        // Closes any open transfer dialog first, so at most one is kept in transferDialog.
        dismissTransferDialog();
        switch (type) {
            case TRANSFER_CONFIRM_POINT:
                transferDialog = new TransferDialog(this, TransferDialog.Style.TRANSFER_CONFIRM_POINT, AppSetup.getLayoutScale());
                // Shown with grouping in the default locale, keeping any decimals, e.g. 1234
                // becomes "1,234".
                BigDecimal shownAmount = BigDecimal.valueOf(amount).stripTrailingZeros();
                // Decimals follow the stripped scale: 12.50 becomes 12.5 with scale 1, shown as
                // "12.5". 1200 strips to scale -2, which Math.max raises to 0, giving "1,200".
                transferDialog.showAccountAndPoint(account, String.format("%,." + Math.max(shownAmount.scale(), 0) + "f", shownAmount));
                break;

            case TRANSFER_POINT:
                transferDialog = new TransferDialog(this, TransferDialog.Style.TRANSFER_POINT, AppSetup.getLayoutScale());
                transferDialog.showTransferNo(transferId);
                break;
        }
        // Both dialog styles share one listener, which tells the buttons apart by callback.
        transferDialog.setButtonListener(transferDialogListener);
        transferDialog.show();
    }

    private void dismissTransferDialog() {
        if (transferDialog != null) {
            transferDialog.dismiss();
            // Clearing the reference makes later dismiss calls do nothing.
            transferDialog = null;
        }
    }

}
