/*
 * Lets the user choose how many units of one transfer item to take back. bindCard shows the item's
 * image, its count and the date part of its end date. The text watcher clamps the typed amount and
 * enables confirm only for a positive value. On confirm, the chosen amount is written into the
 * item, which is then passed to the listener. bindCard must run before the user types, because
 * both the watcher and confirm read card.
 */
package com.cydetro.prime.ui.bank;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.ImageHelper;

import sgt.utils.website.api.ItemTransferApi.TransferItem;

// 转账取回VT卡
public class TransferOutDialog extends Dialog {

	// 卡片图片
	private ImageView cardImage = null;

	/**
	 * Shows the owned count, or "N" when the count is above 99.
	 */
	private TextView countText = null;
	
	private TextView deadlineText = null;

	// 输入数量
	private EditText countInput = null;

	private CustomButton leftButton = null;
	private CustomButton rightButton = null;

	// 卡片信息
	private TransferItem card = null;
	
	/**
	 * Set from the constructor argument before setContentView, which scales the inflated layout by
	 * it.
	 */
	private double scale = 0;

	private final Context context;
	// the dialog window's decor view
	private final View decorView;
	
	/**
	 * When no listener is set, both buttons simply dismiss the dialog.
	 */
	private DialogListener listener = null;

	public TransferOutDialog(Context context, double param) {
		super(context);

		this.context = context;
		this.scale = param;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(R.layout.dialog_transfer_vtcard_out);
		decorView = getWindow().getDecorView();
		decorView.setBackgroundResource(android.R.color.transparent);

		initViews();
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(View.inflate(context, layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		ViewScaler.scaleView(view, scale);
		super.setContentView(view);
	}

	private void initViews() {
		cardImage = (ImageView) findViewById(R.id.dialogVTCard_iv_card);
		countText = (TextView) findViewById(R.id.dialogVTCard_tv_count);
		deadlineText = (TextView) findViewById(R.id.dialogVTCard_tv_dealine);

		countInput = (EditText) findViewById(R.id.dialogVTCard_et_count);
		countInput.addTextChangedListener(inputWatcher);
		
		leftButton = (CustomButton) findViewById(R.id.dialog_btn_left);
		rightButton = (CustomButton) findViewById(R.id.dialog_btn_right);
		leftButton.setOnClickListener(buttonClickListener);
		rightButton.setOnClickListener(buttonClickListener);
		
		// Confirm stays disabled until the watcher sees a positive number.
		rightButton.setEnabled(false);
	}
	
	public void bindCard(TransferItem item) {
		card = item;

		// The image URL comes from TransferVTOutActivity's format filled with itemType, and it is
		// also stored as the view's tag.
		String imageUrl = String.format(TransferVTOutActivity.ITEM_IMAGE_URL_FORMAT, item.itemType);
		cardImage.setTag(imageUrl);
		ImageHelper.loadImage(imageUrl, cardImage,
				(int) context.getResources().getDimension(R.dimen.common_50dp_height),
				(int) context.getResources().getDimension(R.dimen.common_50dp_height), 0, 2, imageUrl);

		// Keeps the badge short: a count of 150 shows "N", while 42 shows "42".
		if (item.count > 99) {
			countText.setText("N");
		} else {
			countText.setText(String.valueOf(item.count));
		}
		
		// Only the text before the first "T" of endDate is passed as the argument of the
		// transferVTCard_deadline string.
		deadlineText.setText(context.getString(R.string.transferVTCard_deadline, item.endDate.split("T")[0]));
	}
	
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_btn_left: // 取消
				if (listener != null) {
					listener.onCancel();
				} else {
					dismiss();
				}
				break;
			case R.id.dialog_btn_right: // 确认
				// card.count is overwritten with the chosen amount, so onConfirm receives the
				// requested quantity rather than the owned one.
				card.count = Integer.parseInt(countInput.getText().toString());
				if (listener != null) {
					listener.onConfirm(card);
				} else {
					dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private TextWatcher inputWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Calling setText inside this callback fires the watcher again with the replaced text,
			// and the selection is then moved to the end of the text.
			String numberString = countInput.getText().toString();
			if (numberString.length() > 0) {
				int inputNumber = Integer.parseInt(numberString);
				
				// This caps the input at the owned count; with card.count 20, typing 25 turns the
				// field into "20".
				if (inputNumber > card.count) {
					countInput.setText(String.valueOf(card.count));
					countInput.setSelection(countInput.getText().toString().length());
				}
				
				// This second cap limits any single request to 30; with card.count 50, typing 45
				// becomes "30".
				if (inputNumber > 30) {
					countInput.setText("30");
					countInput.setSelection(countInput.getText().toString().length());
				}

				// The field is re-read rather than using inputNumber, because clamping may have
				// replaced the text.
				if (Integer.parseInt(countInput.getText().toString()) > 0) {
					rightButton.setEnabled(true);					
				} else {					
					rightButton.setEnabled(false);				
				}
			} else {
				rightButton.setEnabled(false);				
			}
		}
	};
	
	public void setListener(DialogListener l) {
	    this.listener = l;
	}
	
	/**
	 * Both callbacks do nothing; because the listener is non-null, the dialog is not dismissed by
	 * either button.
	 */
	public static class NoOpListener implements DialogListener {
		
		@Override
		public void onCancel() {
			
		}
		
		@Override
		public void onConfirm(TransferItem card) {
			
		}
	}
	
	public static interface DialogListener {
	    void onCancel();
	    void onConfirm(TransferItem card);
	}
	
}
