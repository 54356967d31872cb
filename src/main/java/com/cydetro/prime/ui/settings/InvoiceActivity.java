/*
 * Lets the user pick how an invoice is delivered and reports the choice to the calling activity as
 * an InvoiceType extra. Donate returns type 1 at once. Paper first opens AddressActivity with
 * request code 1, and returns type 2 only if that screen ends with RESULT_OK. Back returns
 * RESULT_CANCELED with no data.
 */
package com.cydetro.prime.ui.settings;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;

public class InvoiceActivity extends TopBarActivity {

    private RelativeLayout donateButton = null;
    private RelativeLayout paperButton = null;

    /**
     * 初始化參數內容
     */
    @Override
    protected void initData() {
        initTopBar();
        initViews();

    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // When the session is no longer valid, the result is ignored and nothing is returned to
        // the caller.
        if(isSessionInvalid()) {
            return;
        }
        // A canceled address screen leaves this screen open so the user can choose again.
        if(resultCode == RESULT_OK) {
            Intent lastIntent = new Intent();
            switch(requestCode) {
                // Request code 1 is the paper-invoice address flow started in clickListener.
                case 1:
                    lastIntent.putExtra("InvoiceType", 2);
                    break;
            }
            // Any other request code with RESULT_OK still closes the screen, but the returned
            // intent then has no InvoiceType extra.
            setResult(RESULT_OK, lastIntent);
            finish();
        }
    }
    /**
     * 初始化 TopBar
     */
    private void initTopBar() {
        // 設置 Title 文字
        setTitleRes(R.string.myData_invoice);
        // 設置 Back View 文字
        setBackTextRes(R.string.topbar_btn_back);
        // 設置 Back View 點擊事件
        setBackClickListener(clickListener);
        // 隱藏 Next View
        setNextVisible(false);
    }

    /**
     * 初始化使用者操作介面相關物件設定
     */
    private void initViews() {
        donateButton = (RelativeLayout) findViewById(R.id.invoice_btn_donate);
        paperButton = (RelativeLayout) findViewById(R.id.invoice_btn_paper);

        // 設置捐贈發票按鈕的點擊事件監聽
        donateButton.setOnClickListener(clickListener);
        // 設置紙本發票按鈕的點擊事件監聽
        paperButton.setOnClickListener(clickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invoice;
    }

    // Listener ＆ Callback

    /**
     * 返回、捐贈發票與紙本發票按鈕的點擊事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.topbar_btn_back:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case R.id.invoice_btn_donate:
                    Intent lastIntent = new Intent();
                    lastIntent.putExtra("InvoiceType",1);
                    setResult(RESULT_OK,lastIntent);
                    finish();
                    break;
                case R.id.invoice_btn_paper:
                    Intent intent = new Intent(InvoiceActivity.this, AddressActivity.class);
                    // Source 0 is passed as given to AddressActivity. Its result comes back
                    // through onActivityResult with request code 1.
                    intent.putExtra("Source", 0);
                    startActivityForResult(intent,1);
                    break;
            }
        }
    };

}
