/*
 * Lets a member pick electronic cards from their own stock and transfer them to another account.
 * Each resume requests the card list into loadedItems. recomputeAvailable derives availableItems
 * by subtracting selectedItems, and the adapter shows availableItems five to a row. A card joins
 * the selection by a double tap on its image or through the TransferOutDialog picker, and leaves
 * it through the cancel labels over the five slots; every such change re-runs recompute, list
 * refresh, slot refresh and submit state. Submitting opens a confirmation dialog whose right
 * button sends the transfer, and a success dialog then shows the returned transfer number.
 */
package com.cydetro.prime.ui.bank;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;
import com.cydetro.prime.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.device.RemoteLogger;
import sgt.utils.device.UiUtils;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ItemTransferApi.TransferItem;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.MemberTransferVtRequest;
import sgt.utils.website.request.UserVtCardRequest;

/**
 * 电子卡转出
 */
public class TransferVTOutActivity extends TopBarActivity {
	//已选电子卡位置的控件ID
    private final static int[] CARD_IMAGE_IDS = new int[] {
        R.id.transferVTCardOut_iv_card01, R.id.transferVTCardOut_iv_card02, R.id.transferVTCardOut_iv_card03, R.id.transferVTCardOut_iv_card04, R.id.transferVTCardOut_iv_card05,
    };
    /**
     * Count labels for the five selected slots; index i goes with CARD_IMAGE_IDS[i] and
     * CARD_CANCEL_IDS[i], and each array needs MAX_TRANSFER_CAN_COUNT entries because initViews
     * reads them up to that bound.
     */
    private final static int[] CARD_COUNT_IDS = new int[] {
        R.id.transferVTCardOut_tv_count01, R.id.transferVTCardOut_tv_count02, R.id.transferVTCardOut_tv_count03, R.id.transferVTCardOut_tv_count04, R.id.transferVTCardOut_tv_count05,
    };
    /**
     * The click listener finds a tapped cancel label by searching this array, so a label's index
     * here is the position in selectedItems that gets removed.
     */
    private final static int[] CARD_CANCEL_IDS = new int[] {
        R.id.transferVTCardOut_tv_cancel01, R.id.transferVTCardOut_tv_cancel02, R.id.transferVTCardOut_tv_cancel03, R.id.transferVTCardOut_tv_cancel04,
        R.id.transferVTCardOut_tv_cancel05,
    };
    
    /**
     * Filled with the card's itemType through %d, so itemType 3 gives a path ending in
     * ItemType3.png; the prefix is read once, when the class is initialised.
     */
    public final static String ITEM_IMAGE_URL_FORMAT = WebsiteFacade.getInstance().getValue(1) + "/Html/UploadFiles/Event/ItemType%d.png";
    
    /**
     * Most distinct entries that may be selected at once; it is also the number of slots at the
     * top and the number of cards per list row.
     */
    private static final int MAX_TRANSFER_CAN_COUNT = 5;
    /**
     * Most units of one card in a single selected entry: addToSelection refuses a merge that would
     * go past it, and a double tap caps its count to it.
     */
    private static final int MAX_TRANSFER_COUNT = 30;
    

    //界面组件
    private LinearLayout layoutContainer = null;
    private ImageView[] cardImages = new ImageView[MAX_TRANSFER_CAN_COUNT];
    private TextView[] cardCounts = new TextView[MAX_TRANSFER_CAN_COUNT];
    private TextView[] cardCancelButtons = new TextView[MAX_TRANSFER_CAN_COUNT];
    private EditText accountInput = null;
    private ListView cardListView = null;
    private CustomButton submitButton = null;

    //变量
    private boolean finishOnDismiss = false; // 对话框dismiss时，是否finish activity
    /**
     * VIP level read in initData; 0 means no card request is sent and the no-permission message
     * closes the screen once it is confirmed.
     */
    private int userLevel = 0;
    private TransferDialog transferDialog = null;
    private TransferOutDialog cardPickerDialog = null;
    /**
     * Server stock as received; selecting never changes it, because recomputeAvailable works on
     * copies.
     */
    private ArrayList<TransferItem> loadedItems = new ArrayList<TransferItem>();//转出的卡信息
    /**
     * The adapter holds this same list object, so recomputeAvailable clears and refills it in
     * place rather than replacing it.
     */
    private ArrayList<TransferItem> availableItems = new ArrayList<TransferItem>();
    /**
     * Chosen cards in slot order, at most MAX_TRANSFER_CAN_COUNT entries; this list is what the
     * confirm dialog shows and what the request sends.
     */
    private ArrayList<TransferItem> selectedItems = new ArrayList<TransferItem>();
    private String accountNumber;
    private int pendingTransferId; // 转出卡转账ID
    private CardListAdapter cardAdapter = null;
    /**
     * Index into availableItems of the last tapped card image, or -1 after a selection.
     */
    private int selectedIndex = -1;

    //监听器
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click first hides the soft keyboard, including taps on the empty container
            // background.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(layoutContainer.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            int viewId = v.getId();

            if (viewId == R.id.topbar_btn_back) {
                finish();
            } else if (viewId == R.id.transferVTCardOut_btn_submit) { //提交按钮
                accountNumber = accountInput.getText().toString();
                showTransferDialog(TransferDialogType.TRANSFER_CONFIRM_VT);
            } else {
                // Anything else is one of the five cancel labels. Labels are visible only for
                // filled slots, so the index found is within selectedItems.
                for (int i = 0; i < MAX_TRANSFER_CAN_COUNT; i++) {
                    if (viewId == CARD_CANCEL_IDS[i]) {
                        selectedItems.remove(i);
                        // Removing an entry returns its cards to availableItems, so the list, the
                        // slots and the button state are all rebuilt.
                        recomputeAvailable();
                        refreshCards();
                        refreshList();
                        updateSubmitState();
                        break;
                    }
                }
            }
        }
    };
    private TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
        @Override
        public void afterTextChanged(Editable s) {
            // Kept in the field so updateSubmitState and the confirmation dialog see the latest
            // text.
            accountNumber = accountInput.getText().toString();
            updateSubmitState();
        }
    };
    private CommonDialog.OnConfirmListener messageDialogListener = new CommonDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            dismissDialog();
            // finishOnDismiss is set after a load failure or a successful transfer, and userLevel
            // 0 means the no-permission message was shown; in each case confirming ends the
            // screen.
            if (finishOnDismiss || (userLevel == 0)) {
                finish();
            }
        }
    };
    private TransferDialog.EmptyButtonListener transferDialogListener = new TransferDialog.EmptyButtonListener() {
        @Override
        public void onRightClick() {
            // 发送确认转账请求
            dismissTransferDialog();
            showProgress();
            // Sends the account text and the current selectedItems; initiateListener receives the
            // reply and dismisses the progress shown here.
            MemberTransferVtRequest request = new MemberTransferVtRequest(initiateListener);
            request.setParameter(accountNumber, selectedItems);
            request.send();
        }
        
        @Override
        public void onLeftClick() {
            // Cancelling the confirmation keeps the selection and the account as they are.
            dismissTransferDialog();
        }
        
        @Override
        public void onSingleClick() {
            // Used by the single-button result dialog; after a successful transfer finishOnDismiss
            // is true, so closing it also closes the screen.
            dismissTransferDialog();
            if (finishOnDismiss) {
                finish();
            }
        }
    };
    private TransferOutDialog.NoOpListener cardPickerListener = new TransferOutDialog.NoOpListener() {
        @Override
        public void onCancel() {
            dismissCardPicker();
        }

        @Override
        public void onConfirm(TransferItem item) {
            // The picked item is merged into the selection, then availableItems is recomputed so
            // the list shows the reduced stock.
            dismissCardPicker();
            addToSelection(item);
            recomputeAvailable();
            refreshList();
            refreshCards();
            updateSubmitState();
        }
    };
    private View.OnClickListener cardClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A tap that UiUtils.isFastClick reports as following a recent one counts as the
			// second tap of a double tap; the tag set in getView holds the card's index in
			// availableItems as a string.
			if(UiUtils.isFastClick()){   //双击选择
				// Only a second fast tap on the same card selects it; a fast tap on a different
				// card just moves selectedIndex there.
				if(selectedIndex == (Integer.parseInt(v.getTag(R.id.transferVT_image).toString()))){
					TransferItem pickedItem = availableItems.get(selectedIndex);
					// A new object is built so that capping its count and later merges never
					// change the entry held in availableItems.
					TransferItem item = new TransferItem();
					item.count = pickedItem.count;
					item.endDate = pickedItem.endDate;
					item.itemId = pickedItem.itemId;
					item.itemName = pickedItem.itemName;
					item.itemType = pickedItem.itemType;
					// Selects the whole available count but no more than 30; for example 45
					// available gives an entry of 30 and leaves 15 in the list after recompute.
					if (item.count > 30)	{
						item.count = MAX_TRANSFER_COUNT;
					}
					addToSelection(item);
					recomputeAvailable();
					refreshList();
					refreshCards();
					updateSubmitState();
					// Resetting makes the next tap start a new double tap instead of selecting
					// again.
					selectedIndex = -1;
				}else{
					selectedIndex = Integer.parseInt(v.getTag(R.id.transferVT_image).toString());
				}
			}else{  //第一次点击
				selectedIndex = Integer.parseInt(v.getTag(R.id.transferVT_image).toString());
			}
		}
	};
    private MemberTransferVtRequest.MemberTransferVtListener initiateListener = new MemberTransferVtRequest.MemberTransferVtListener() {
        @Override
        public void onSuccess(int code, String message, int transferNumber) {
            dismissProgress();
            // Success here is code 0, while the card-list request uses code 1.
            if (code == 0) {
                finishOnDismiss = true;
                // Stored before the dialog is built, because showTransferDialog reads it for the
                // TRANSFER_VT style.
                pendingTransferId = transferNumber;
                showTransferDialog(TransferDialogType.TRANSFER_VT);
            } else {
                // A rejected transfer only shows the server message; the selection is left
                // unchanged.
                showMessage(message, null);
            }
        }

        @Override
        public void onError(String error) {
            RemoteLogger.error("receive initiate transfer response Error:\n" + error);
            dismissProgress();
            showMessage(getString(R.string.transferInfo_fail_connection_error), null);
        }
    };
    private UserVtCardRequest.UserVtCardListener infoListener = new UserVtCardRequest.UserVtCardListener() {
        @Override
        public void onSuccess(int code, String message, List<TransferItem> items) {
            dismissProgress();
            // Code 1 means the card list came back; any other code ends the screen once the
            // message is confirmed.
            if (code == 1) {
                // Replaces the whole stock; cards already selected are then subtracted again from
                // the fresh list.
                loadedItems.clear();
                loadedItems.addAll(items);
                recomputeAvailable();
                refreshList();
                refreshCards();
            } else {
                // Set before the message is shown so that confirming it closes the screen.
                finishOnDismiss = true;
                showMessage(getString(R.string.transferInfo_load_error), null);
            }
        }

        @Override
        public void onError(String error) {
            RemoteLogger.error("receive transfer info response Error:\n" + error);
            dismissProgress();
            // A failed connection is treated like a load failure and also closes the screen after
            // the message.
            finishOnDismiss = true;
            showMessage(getString(R.string.transferInfo_load_error), null);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfer_vtcard_out;
    }

    @Override
    protected void initData() {
        // initViews attaches the empty adapter and disables the submit button before any data
        // arrives.
        setupTopBar();
        initViews();
        userLevel = ModelHelper.getInt(GlobalModel.ProfileSettings.vipLevel);

        // Only members with a non-zero level get the keyboard opened for the account field.
        if (userLevel != 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
    
    @Override
    protected void onResumed() {
        // With level 0 no request is sent, and the message closes the screen when it is confirmed.
        if (userLevel == 0) {
            showMessage(getString(R.string.transferInfo_no_permission), null);
        } else {
            // 发送电子卡信息请求
            showProgress(getString(R.string.progress_message_loading));
            UserVtCardRequest request = new UserVtCardRequest(infoListener);
            request.send();
        }
    }

    private void setupTopBar() {
        setTitleRes(R.string.transfer_itemOut);
        setBackTextRes(R.string.topbar_btn_back);
        //设置返回按钮点击事件
        setBackClickListener(buttonClickListener);
        setNextVisible(false);
    }

    private void initViews() {

        layoutContainer = (LinearLayout) findViewById(R.id.transferVTCardOut_ll_Layout);
        layoutContainer.setOnClickListener(buttonClickListener);
        accountInput = (EditText) findViewById(R.id.transferVTCardOut_et_account);
        accountInput.addTextChangedListener(accountWatcher);

        // All three slot arrays are filled by the same index from their id tables, and every
        // cancel label shares buttonClickListener.
        for (int i = 0; i < MAX_TRANSFER_CAN_COUNT; i++) {
            cardImages[i] = (ImageView) findViewById(CARD_IMAGE_IDS[i]);
            cardCounts[i] = (TextView) findViewById(CARD_COUNT_IDS[i]);
            cardCancelButtons[i] = (TextView) findViewById(CARD_CANCEL_IDS[i]);
            cardCancelButtons[i].setOnClickListener(buttonClickListener);
        }
        cardListView = (ListView) findViewById(R.id.transferVTCardOut_lv_canTransferList);
        
        // 提交按钮
        submitButton = (CustomButton) findViewById(R.id.transferVTCardOut_btn_submit);
        submitButton.setOnClickListener(buttonClickListener);
        // No account text and no selection yet, so the button starts disabled; refreshList
        // attaches the adapter to the still empty availableItems.
        updateSubmitState();
        refreshList();
    }
    
    private void updateSubmitState() {
        // Submit needs non-empty account text and at least one selected card; for example an
        // account typed with nothing selected keeps the button disabled.
        if (accountNumber != null && accountNumber.length() > 0 && selectedItems.size() > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }
    
    private void refreshList() {
        // The adapter is created once over availableItems itself; later calls only notify it,
        // because recomputeAvailable refills that same list.
        if (cardAdapter == null) {
            cardAdapter = new CardListAdapter(this, availableItems);
            cardListView.setAdapter(cardAdapter);
        } else {
            cardAdapter.notifyDataSetChanged();
        }
    }

    private void refreshCards() {
        for (int i = 0; i < MAX_TRANSFER_CAN_COUNT; i++) {
            // Slot i shows selectedItems[i]. An unused slot hides its count, keeps the cancel
            // label's space while hiding it, and resets the image to the empty background.
            if (i < selectedItems.size()) {
                cardCancelButtons[i].setVisibility(View.VISIBLE);
                cardCounts[i].setVisibility(View.VISIBLE);
                TransferItem item = selectedItems.get(i);
                cardCounts[i].setText(String.valueOf(item.count));
                // The URL is set as the image's tag and passed to ImageHelper.loadImage together
                // with a 50dp size.
                String imageUrl = String.format(ITEM_IMAGE_URL_FORMAT, item.itemType);
                cardImages[i].setTag(imageUrl);
                ImageHelper.loadImage(imageUrl, cardImages[i], (int) getResources().getDimension(R.dimen.common_50dp_height),
                        (int) getResources().getDimension(R.dimen.common_50dp_height), 0, 2, imageUrl);
            } else {
                cardCancelButtons[i].setVisibility(View.INVISIBLE);
                cardCounts[i].setVisibility(View.GONE);
                cardImages[i].setImageResource(R.drawable.system_icon_bg);
            }
        }
    }

    private void addToSelection(TransferItem item) {
        // This size check comes before the duplicate search, so with five entries selected even a
        // merge into an existing entry is refused.
        if (selectedItems.size() < MAX_TRANSFER_CAN_COUNT) {
            boolean add = false;
            for (TransferItem selectedItem : selectedItems) {
                // Entries are the same card when itemId, itemName and endDate all match, and then
                // counts are merged: 20 selected plus 15 more exceeds 30, so a message is shown
                // and 20 stays; 20 plus 10 gives 30.
                if (item.itemId.equals(selectedItem.itemId) && item.itemName.equals(selectedItem.itemName) && item.endDate.equals(selectedItem.endDate)) {
                    add = true;
                    if (item.count + selectedItem.count > MAX_TRANSFER_COUNT) {
                        showMessage(getString(R.string.transfer_vt_overCount), null);
                    } else {
                        selectedItem.count += item.count;
                    }
                }
            }
            if (!add) {
                selectedItems.add(item);
            }
        } else {
            // 一次最多选5张卡，提示
            showMessage(getString(R.string.transfer_vt_overTypeCount), null);
        }
    }

    private void recomputeAvailable() {
        // Rebuilds availableItems from scratch; loadedItems is copied field by field so that
        // subtracting counts never alters the server list.
        availableItems.clear();

        // 1. 拷贝一份loadedItems
        ArrayList<TransferItem> copyItems = new ArrayList<TransferItem>();
        for (TransferItem item : loadedItems) {
            TransferItem temp = new TransferItem();
            temp.count = item.count;
            temp.endDate = item.endDate;
            temp.itemId = item.itemId;
            temp.itemName = item.itemName;
            temp.itemType = item.itemType;
            copyItems.add(temp);
        }

        // 2. 减去已选数量，数量仍大于0的加入availableItems
        for (TransferItem temp : copyItems) {
            for (TransferItem selectedItem : selectedItems) {
                if (temp.itemId.equals(selectedItem.itemId) && temp.itemName.equals(selectedItem.itemName) && temp.endDate.equals(selectedItem.endDate)) {
                    temp.count -= selectedItem.count;
                    break;
                }
            }

            if (temp.count > 0) {
                availableItems.add(temp);
            }
        }
    }
    
    public void showMessage(String message, String positive) {
        // Nothing is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        CommonDialog dlg = createDialog(this, CommonDialog.Style.SINGLE);
        dlg.setTitleText(message);
        dlg.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        dlg.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);
        // Every message dialog uses messageDialogListener, so confirming one can close the
        // activity, depending on finishOnDismiss and userLevel.
        dlg.setListener(messageDialogListener);
        dlg.show();
    }
    
    public void showTransferDialog(TransferDialogType type) {
        // Any open transfer dialog is closed first, so at most one exists; CONFIRM lists the
        // account and selected cards, and TRANSFER_VT shows pendingTransferId.
        dismissTransferDialog();

        switch (type) {
            case TRANSFER_CONFIRM_VT:
                transferDialog = new TransferDialog(this, TransferDialog.Style.TRANSFER_CONFIRM_VT, AppSetup.getLayoutScale());
                transferDialog.showVtCardList(accountNumber, selectedItems);
                break;
            case TRANSFER_VT:
                transferDialog = new TransferDialog(this, TransferDialog.Style.TRANSFER_VT, AppSetup.getLayoutScale());
                transferDialog.showTransferNo(pendingTransferId);
                break;
        }
        transferDialog.setButtonListener(transferDialogListener);
        transferDialog.show();
    }
    
    private void showCardPicker(TransferItem item) {
        // At most one picker is open; it is reached from a list card's label through
        // ItemClickListener, which passes its own copy of the card.
        dismissCardPicker();
        cardPickerDialog = new TransferOutDialog(this, AppSetup.getLayoutScale());
        cardPickerDialog.bindCard(item);
        cardPickerDialog.setListener(cardPickerListener);
        cardPickerDialog.show();
    }
    
    private void dismissTransferDialog() {
        if (transferDialog != null) {
            transferDialog.dismiss();
            transferDialog = null;
        }
    }

    private void dismissCardPicker() {
        if (cardPickerDialog != null) {
            cardPickerDialog.dismiss();
            cardPickerDialog = null;
        }
    }

    private class CardListAdapter extends BaseAdapter {
    	
        private final LayoutInflater inflater;
        private final ArrayList<TransferItem> items;
        
        /**
         * Keeps a reference to the list passed in, so refills of availableItems show up after
         * notifyDataSetChanged.
         */
        public CardListAdapter(Context context, ArrayList<TransferItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }
        
    	private class CardItemHolder {
            private RelativeLayout[] layouts = new RelativeLayout[MAX_TRANSFER_CAN_COUNT];
            private ImageView[] cardImages = new ImageView[MAX_TRANSFER_CAN_COUNT];
            private TextView[] counts = new TextView[MAX_TRANSFER_CAN_COUNT];
            private TextView[] cancelButtons = new TextView[MAX_TRANSFER_CAN_COUNT];
            private final int[] layoutIds = new int[] {
                R.id.transferVTCardOutItem_rl_layout01, R.id.transferVTCardOutItem_rl_layout02, R.id.transferVTCardOutItem_rl_layout03, R.id.transferVTCardOutItem_rl_layout04, R.id.transferVTCardOutItem_rl_layout05,
            };
            private final int[] cardImageIds = new int[] {
                R.id.transferVTCardOutItem_iv_card01, R.id.transferVTCardOutItem_iv_card02, R.id.transferVTCardOutItem_iv_card03, R.id.transferVTCardOutItem_iv_card04, R.id.transferVTCardOutItem_iv_card05,
            };
            private final int[] countIds = new int[] {
                R.id.transferVTCardOutItem_tv_count01, R.id.transferVTCardOutItem_tv_count02, R.id.transferVTCardOutItem_tv_count03, R.id.transferVTCardOutItem_tv_count04, R.id.transferVTCardOutItem_tv_count05,
            };
            private final int[] cancelIds = new int[] {
                R.id.transferVTCardOutItem_tv_out01, R.id.transferVTCardOutItem_tv_out02, R.id.transferVTCardOutItem_tv_out03, R.id.transferVTCardOutItem_tv_out04, R.id.transferVTCardOutItem_tv_out05,
            };
    
            public CardItemHolder(View view) {
                for (int i = 0; i < MAX_TRANSFER_CAN_COUNT; i++) {
                    layouts[i] = (RelativeLayout) view.findViewById(layoutIds[i]);
                    cardImages[i] = (ImageView) view.findViewById(cardImageIds[i]);
                    counts[i] = (TextView) view.findViewById(countIds[i]);
                    cancelButtons[i] = (TextView) view.findViewById(cancelIds[i]);
                }
            }
        }
        
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            // One row holds five cards, so the row count rounds up: 12 cards give 3 rows, the last
            // showing 2.
            int count = items.size() / MAX_TRANSFER_CAN_COUNT;
            if (items.size() % MAX_TRANSFER_CAN_COUNT > 0) {
                count++;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the first card of the row.
            return items.get(position * MAX_TRANSFER_CAN_COUNT);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            CardItemHolder holder;
            // Rows are recycled: the holder with the five slot views is built and scaled once per
            // inflated view and stored as its tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.transfer_vtcard_out_list_item, parent, false);
                holder = new CardItemHolder(view);
                ViewScaler.scaleView(view, AppSetup.getLayoutScale());
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CardItemHolder) view.getTag();
            }

            for (int i = 0; i < MAX_TRANSFER_CAN_COUNT; i++) {
                // Slot i of row position shows card position*5+i, so row 2 slot 3 is index 13;
                // slots past the end are hidden but keep their space.
                int itemIndex = position * MAX_TRANSFER_CAN_COUNT + i;
                if (itemIndex < items.size()) {
                    holder.layouts[i].setVisibility(View.VISIBLE);
                    holder.cancelButtons[i].setClickable(true);

                    TransferItem item = items.get(itemIndex);
                    
                    // Counts above 99 are shown as N.
                    if (item.count > 99) {
                        holder.counts[i].setText("N");
                    } else {
                        holder.counts[i].setText(String.valueOf(item.count));
                    }
                    String imageUrl = String.format(ITEM_IMAGE_URL_FORMAT, item.itemType);
                    
                    holder.cardImages[i].setTag(imageUrl);
                    // This index string, stored under the transferVT_image key, is what
                    // cardClickListener parses to find the card in availableItems.
                    holder.cardImages[i].setTag(R.id.transferVT_image, String.valueOf(itemIndex));
                    //加载图片
                    ImageHelper.loadImage(imageUrl, holder.cardImages[i], (int) getResources().getDimension(R.dimen.common_50dp_height),
                            (int) getResources().getDimension(R.dimen.common_50dp_height), 0, 2, imageUrl);
                    holder.cardImages[i].setOnClickListener(cardClickListener);
                    holder.cardImages[i].setClickable(true);
                    // Each bind attaches a new listener holding a copy of this card, so a recycled
                    // row never opens the picker for the card it showed before.
                    holder.cancelButtons[i].setOnClickListener(new ItemClickListener(item));
                } else {
                    holder.layouts[i].setVisibility(View.INVISIBLE);
                    holder.cancelButtons[i].setClickable(false);
                }
            }
            return view;
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        /**
         * The picker receives this copy, so nothing in availableItems is changed through it.
         */
        private TransferItem item = new TransferItem();

        public ItemClickListener(TransferItem item) {
            this.item.count = item.count;
            this.item.endDate = item.endDate;
            this.item.itemId = item.itemId;
            this.item.itemName = item.itemName;
            this.item.itemType = item.itemType;
        }

        @Override
        public void onClick(View v) {
            showCardPicker(this.item);
        }
    }

    /**
     * Chooses which TransferDialog style showTransferDialog builds.
     */
    private enum TransferDialogType {
        TRANSFER_CONFIRM_VT,
        TRANSFER_VT
    }

}
