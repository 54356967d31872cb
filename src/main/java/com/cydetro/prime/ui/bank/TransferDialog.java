/*
 * Builds a non-cancelable dialog with a transparent window background that either asks the user to
 * confirm an outgoing point or virtual-item transfer or reports incomplete data. The constructor
 * stores the context and scale before inflating the layout, because the overridden setContentView
 * uses both to inflate and scale the view tree. Only after that does initViews find the views and
 * adapt them to the Style. The caller then fills the lower area with showAccountAndPoint,
 * showVtCardList or showTransferNo and may set a ButtonListener. The three buttons forward clicks
 * to that listener, or dismiss the dialog when no listener is set.
 */
package com.cydetro.prime.ui.bank;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;

import java.util.List;

import sgt.utils.website.api.ItemTransferApi.TransferItem;

/**
 * 背景透明的彈窗
 *
 */
public class TransferDialog extends Dialog {
    
    /**
     * 窗格類型
     */
    public static enum Style {
        /**轉出點<br>會有2顆按鈕*/
        TRANSFER_CONFIRM_POINT,

        /**轉出點<br>資料不完整*/
        TRANSFER_POINT,

        /**轉出缺寶<br>會有2顆按鈕*/
        TRANSFER_CONFIRM_VT,

        /**轉出缺寶<br>資料不完整*/
        TRANSFER_VT
    }

    /**
     * 按鈕點擊監聽實作類別
     */
    public static class EmptyButtonListener implements ButtonListener {
        /**
         * All three callbacks are empty. A non-null listener replaces the default dismiss, so
         * installing this one leaves every button doing nothing until the caller closes the dialog
         * itself.
         */
        @Override
        public void onRightClick() {}
        @Override
        public void onLeftClick() {}
        @Override
        public void onSingleClick() {}
    }

    /**按鈕點擊監聽*/
    public static interface ButtonListener {
        /**右邊按鈕被點擊*/
        public void onRightClick();
        /**左邊按鈕被點擊*/
        public void onLeftClick();
        /**單獨一顆按鈕被點擊*/
        public void onSingleClick();
    }

    /**綁定標題文字*/
    private TextView titleView = null;
    /**綁定說明文字*/
    private TextView messageView = null;
    /**綁定顯示帳號文字*/
    private TextView accountView = null;
    /**綁定顯示點數文字*/
    private TextView pointView = null;
    /**綁定虛寶資訊列表*/
    private ListView vtCardList = null;
    /**綁定按鈕排版*/
    private LinearLayout buttonLayout = null;
    /**綁定左邊按鈕*/
    private CustomButton leftButton = null;
    /**綁定右邊按鈕*/
    private CustomButton rightButton = null;
    /**綁定單獨一顆按鈕*/
    private CustomButton singleButton = null;
    /**設定按鈕點擊監聽*/
    private ButtonListener buttonListener = null;
    /**窗格類型*/
    private final Style style;
    /**此activity*/
    private final Context context;
    /**目前的畫面寬度比*/
    private double amount;
    /**最頂層的view*/
    private final View decorView;

    public TransferDialog(Context context, Style style, double amount) {
        super(context);
        // context and amount must be assigned before setContentView, because the override inflates
        // with context and scales by amount. initViews must run last because it looks up views
        // inside that content.
        this.context = context;
        this.style = style;
        this.amount = amount;
        // The title feature has to be requested before any content is set, as Dialog requires, so
        // this comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel disabled, neither the back key nor a touch outside closes the dialog, so
        // only a button handler or caller code can dismiss it.
        setCancelable(false);
        setContentView(R.layout.dialog_transfer_confirm);
        decorView = getWindow().getDecorView();
        // The decor view's default background is replaced with transparent, so only the inflated
        // layout's own background is drawn.
        decorView.setBackgroundResource(android.R.color.transparent);
        initViews();
    }


    public void setContentView(int layoutResId) {
        // Inflating with a null root and routing through the View overload makes the layout-id
        // path go through the same scaling step.
        setContentView(View.inflate(context, layoutResId, null));
    }

    public void setContentView(View view) {
        // The tree is scaled by amount before it is attached, so the window measures the
        // already-scaled sizes.
        ViewScaler.scaleView(view, amount);
        super.setContentView(view);
    }

    /**
     * 設定Layout
     */
    private void initViews() {
        titleView = (TextView)findViewById(R.id.dialog_tv_title);
        messageView = (TextView)findViewById(R.id.dialog_tv_message);
        accountView = (TextView)findViewById(R.id.dialog_tv_account);
        pointView = (TextView)findViewById(R.id.dialog_tv_point);
        vtCardList = (ListView)findViewById(R.id.dialog_lv_vtCardList);
        leftButton = (CustomButton)findViewById(R.id.dialog_btn_left);
        rightButton = (CustomButton)findViewById(R.id.dialog_btn_right);
        singleButton = (CustomButton)findViewById(R.id.dialog_btn_single);
        buttonLayout = (LinearLayout)findViewById(R.id.dialog_ll_btnLayout);

        // The three buttons share one listener, which tells them apart by id when a click arrives.
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        singleButton.setOnClickListener(clickListener);
        // TRANSFER_CONFIRM_POINT has no case here, so it keeps the layout exactly as inflated. The
        // two incomplete-data styles swap the button row for the single button and reuse pointView
        // as a centered gray hint. TRANSFER_CONFIRM_VT hides pointView and shows the item list
        // instead.
        switch (style) {
            case TRANSFER_POINT:
                titleView.setText(R.string.transferDialog_business_title);
                messageView.setText(R.string.transferDialog_business_hint);
                accountView.setGravity(Gravity.CENTER);
                pointView.setText(R.string.transferDialog_bussiness_hint2);
                pointView.setGravity(Gravity.CENTER);
                pointView.setTextColor(context.getResources().getColor(R.color.c3_gray_01));
                buttonLayout.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                break;

            case TRANSFER_VT:
                titleView.setText(R.string.transferDialog_business_title);
                messageView.setText(R.string.transferDialog_VTbusiness_hint);
                accountView.setGravity(Gravity.CENTER);
                pointView.setText(R.string.transferDialog_bussiness_hint2);
                pointView.setGravity(Gravity.CENTER);
                pointView.setTextColor(context.getResources().getColor(R.color.c3_gray_01));
                buttonLayout.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                break;

            case TRANSFER_CONFIRM_VT:
                pointView.setVisibility(View.GONE);
                vtCardList.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 在下方顯示接收方帳號與點數
     */
    public void showAccountAndPoint(String account, String point) {
        // The point value is passed as a String, so the caller decides how the number is
        // formatted. In the two incomplete-data styles this call overwrites the hint that
        // initViews put in pointView.
        accountView.setText(context.getString(R.string.transferCenter_in, account));
        pointView.setText(context.getString(R.string.transferDialog_point, point));
    }

    /**
     * 在下方顯示接收方帳號與虛寶列表
     */
    public void showVtCardList(String account, List<TransferItem> items) {
        accountView.setText(context.getString(R.string.transferCenter_in, account));
        // Each call installs a new adapter, which replaces any earlier list. initViews makes the
        // list visible only for TRANSFER_CONFIRM_VT.
        vtCardList.setAdapter(new VtCardAdapter(context, items));
    }

    /**
     * 在底部顯示交易單號
     */
    public void showTransferNo(int transferNo) {
        // The transfer number is formatted through a string resource and written into accountView,
        // which replaces any account text shown before.
        accountView.setText(context.getString(R.string.transferDialog_transferNo, transferNo));
    }

    /**
     * 設定按鈕點擊監聽
     */
    public void setButtonListener(ButtonListener listener) {
        this.buttonListener = listener;
    }

    /**
     * 按鈕點擊事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When a listener is set, the dialog does not dismiss itself; the callback is
            // responsible for closing it.
            int id = view.getId();
            if (id == R.id.dialog_btn_left) {
                if (buttonListener != null) {
                    buttonListener.onLeftClick();
                }
                else {
                    dismiss();
                }
            }
            else if (id == R.id.dialog_btn_right) {
                if (buttonListener != null) {
                    buttonListener.onRightClick();
                }
                else {
                    dismiss();
                }
            }
            else if (id == R.id.dialog_btn_single) {
                if (buttonListener != null) {
                    buttonListener.onSingleClick();
                }
                else {
                    dismiss();
                }
            }
        }
    };

    /**
     * 點卡轉點的虛寶列表
     */
    private class VtCardAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<TransferItem> items;
        
        /**
         * The adapter keeps the list reference it is given and does not copy it, so its rows read
         * whatever that list holds when they are drawn.
         */
        public VtCardAdapter(Context context, List<TransferItem> transferItems) {
            this.inflater = LayoutInflater.from(context);
            this.items = transferItems;
        }
        
        @Override
        public int getCount() {
            // One extra row holds the header at position 0. Two items give three rows, and an
            // empty list shows only the header.
            return items.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public boolean isEnabled(int position) {
            // Every row returns false, so no row can be clicked or highlighted; the list is
            // display-only.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Scaling happens only when a row is freshly inflated. A recycled row already carries
            // its holder and scaled sizes, so it is not scaled twice.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_transfer_confirm_list_item, parent, false);
                holder = new ViewHolder(
                        (TextView)convertView.findViewById(R.id.transferConfirmItem_tv_vtCard),
                        (TextView)convertView.findViewById(R.id.transferConfirmItem_tv_count));
                ViewScaler.scaleView(convertView, AppSetup.getLayoutScale());
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            // 第一列為標題列
            if (position == 0) {
                holder.nameView.setText(R.string.transferDialog_VTCard);
                holder.countView.setText(R.string.transferDialog_VTCount);
            }
            else {
                // The position is shifted by one to skip the header, so position 1 shows
                // items.get(0). The count goes through String.valueOf because setText(int) would
                // treat a raw int as a resource id.
                TransferItem item = items.get(position - 1);
                holder.nameView.setText(item.itemName);
                holder.countView.setText(String.valueOf(item.count));
            }
            return convertView;
        }
        
        /**
         * Holds the two TextViews of an inflated row, stored as the row's tag, so a recycled row
         * skips the findViewById lookups.
         */
        private class ViewHolder {
            private TextView nameView;
            private TextView countView;
            
            public ViewHolder(TextView nameView, TextView countView) {
                this.nameView = nameView;
                this.countView = countView;
            }
        }
    }
}
