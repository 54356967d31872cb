/*
 * Shows the transfer menu and sends each of its five buttons, plus the top-bar back button, to the
 * next screen. initData first sets up the title bar and then binds the buttons. All six views
 * share one clickListener, which chooses what to do by the clicked view's id. The two outgoing
 * options first read the cached member game status from ModelHelper: they open their screen when
 * it is not 1 and show a short toast when it is. The two receiving options open their screens
 * directly, and the info option opens a bundled HTML page in WebViewActivity.
 */
package com.cydetro.prime.ui.bank;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * 轉點 Activity
 *
 */
public class TransferActivity extends TopBarActivity {
    /**轉出點數按鈕*/
    private RelativeLayout pointOutLayout = null;
    /**轉出虛寶按鈕*/
    private RelativeLayout itemOutLayout = null;
    /**接收點數按鈕*/
    private RelativeLayout pointCenterLayout = null;
    /**接收虛寶按鈕*/
    private RelativeLayout itemCenterLayout = null;
    /**轉點說明按鈕*/
    private RelativeLayout infoLayout = null;

    /**
     * 初始化資料與設定
     */
    @Override
    protected void initData() {
        // The title bar is set up before the buttons are bound, and both steps use clickListener.
        // That field is already non-null here because field initializers run when the instance is
        // constructed, before any method is called on it.
        initTopBar();
        bindViews();
    }
    
    /**
     * 設定標題列
     */
    private void initTopBar() {
        setTitleRes(R.string.bank_btn_transfer);
        setBackTextRes(R.string.topbar_btn_back);
        // The back button uses the shared listener, which finishes the activity when the clicked
        // view's id is topbar_btn_back.
        setBackClickListener(clickListener);
        // The next button is hidden because this screen only navigates onward through its own
        // buttons.
        setNextVisible(false);
    }

    /**
     * 綁定按鈕
     */
    private void bindViews() {
        // If a layout lacks one of these ids, findViewById returns null and the setOnClickListener
        // call that follows throws.
        pointOutLayout = (RelativeLayout)findViewById(R.id.transfer_btn_pointOut);
        pointOutLayout.setOnClickListener(clickListener);
        itemOutLayout = (RelativeLayout)findViewById(R.id.transfer_btn_itemOut);
        itemOutLayout.setOnClickListener(clickListener);
        pointCenterLayout = (RelativeLayout)findViewById(R.id.transfer_btn_pointCenter);
        pointCenterLayout.setOnClickListener(clickListener);
        itemCenterLayout = (RelativeLayout)findViewById(R.id.transfer_btn_itemCenter);
        itemCenterLayout.setOnClickListener(clickListener);
        infoLayout = (RelativeLayout)findViewById(R.id.transfer_btn_info);
        infoLayout.setOnClickListener(clickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfer;
    }

    /**
     * 按鈕點擊監聽
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatching on the view id, rather than on the view reference, lets one listener
            // instance serve every bound view.
            int id = view.getId();
            if (id == R.id.topbar_btn_back) {
                finish();
            }
            else if (id == R.id.transfer_btn_pointOut) {
                // Only a cached status of exactly 1 blocks the outgoing point transfer and shows
                // the action_point_hosting toast. Every other value opens TransferOutActivity.
                if (ModelHelper.getInt(GlobalModel.CacheSettings.memberGameStatus) != 1) {
                    Intent intent = new Intent(TransferActivity.this, TransferOutActivity.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(TransferActivity.this,
                            TransferActivity.this.getString(R.string.action_point_hosting),
                            Toast.LENGTH_SHORT).show();
                }
            }
            else if (id == R.id.transfer_btn_itemOut) {
                // The outgoing virtual-item transfer uses the same status check as points, with
                // TransferVTOutActivity as its target.
                if (ModelHelper.getInt(GlobalModel.CacheSettings.memberGameStatus) != 1) {
                    Intent intent = new Intent(TransferActivity.this, TransferVTOutActivity.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(TransferActivity.this,
                            TransferActivity.this.getString(R.string.action_point_hosting),
                            Toast.LENGTH_SHORT).show();
                }
            }
            else if (id == R.id.transfer_btn_pointCenter) {
                // The receiving screens are opened without any status check, so they remain
                // reachable when outgoing transfers are blocked.
                Intent intent = new Intent(TransferActivity.this, TransferCenterActivity.class);
                startActivity(intent);
            }
            else if (id == R.id.transfer_btn_itemCenter) {
                Intent intent = new Intent(TransferActivity.this, TransferVTCenterActivity.class);
                startActivity(intent);
            }
            else if (id == R.id.transfer_btn_info) {
                Uri uri;
                if ("com.cydetro.prime".equals("com.cydetro.prime"))
                {
                    uri = Uri.parse("file:///android_asset/trade_rule_with_googleplay.html");
                }
                else
                {
                    uri = Uri.parse("file:///android_asset/trade_rule.html");
                }

                Intent intent = new Intent(TransferActivity.this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.transfer_info));
                intent.putExtra("url", uri.toString());
                startActivity(intent);
            }
        }
    };
}
