/*
 * Shows up to five transfer items in fixed slots, each slot holding an image and a count. The
 * constructor scales the layout through the overridden setContentView and makes the window
 * transparent and non-cancelable. It then binds each slot by index from three parallel static id
 * arrays. setCards fills slot i from list element i and loads that slot's image from a URL built
 * from the item id. The close button calls the listener's onSingleClick when a listener is set,
 * and otherwise dismisses the dialog.
 */
package com.cydetro.prime.ui.bank;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.ImageHelper;

import java.util.List;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.TransferItemsApi;

public class TransferCardListDialog extends Dialog {

	/**
	 * The scale factor is applied by ViewScaler to the content view; it must hold its value before
	 * setContentView runs.
	 */
	private double scale = 0;
	
	/**
	 * %d is replaced by an item id; for example, id 7 yields a path ending in /Images/7.png. The
	 * format string is built once, at class load.
	 */
	private static final String imageUrlFormat = WebsiteFacade.getInstance().getValue(2) + "/Html/Images/%d.png";

	/**
	 * The three id arrays are parallel: index i in each one names the layout, the image and the
	 * count view of slot i.
	 */
	private static final int[] layoutIds;

	private static final int[] cardImageIds;

	private static final int[] countTextIds;

	static {
		int[] lids = { R.id.transferVTCardView_rl_layout01, R.id.transferVTCardView_rl_layout02,
				R.id.transferVTCardView_rl_layout03, R.id.transferVTCardView_rl_layout04, R.id.transferVTCardView_rl_layout05 };
		layoutIds = lids;

		int[] cids = { R.id.transferVTCardView_iv_card01, R.id.transferVTCardView_iv_card02,
				R.id.transferVTCardView_iv_card03, R.id.transferVTCardView_iv_card04, R.id.transferVTCardView_iv_card05 };
		cardImageIds = cids;

		int[] tids = { R.id.transferVTCardView_tv_count01, R.id.transferVTCardView_tv_count02,
				R.id.transferVTCardView_tv_count03, R.id.transferVTCardView_tv_count04, R.id.transferVTCardView_tv_count05 };
		countTextIds = tids;
	}

	/**
	 * These arrays are sized 5 to match the id arrays and are filled by bindViews.
	 */
	private RelativeLayout[] layoutViews = new RelativeLayout[5];
	private ImageView[] cardImages = new ImageView[5];
	private TextView[] countViews = new TextView[5];

	private CustomButton closeButton = null;

	private List<TransferItemsApi.TransferItem> cards = null;

	private TransferDialog.ButtonListener listener = null;

	/**
	 * Kept to inflate the layout and to read dimension resources in setCards.
	 */
	private final Context context;
	// the dialog window's decor view
	private final View decorView;

	public TransferCardListDialog(Context context, double param) {
		super(context);

		this.context = context;
		// Assigned before setContentView because the overridden setContentView reads scale.
		scale = param;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key cannot close the dialog; only the close button can.
		setCancelable(false);
		setContentView(R.layout.dialog_transfer_vtcard_view);
		decorView = getWindow().getDecorView();
		// A transparent decor view means only the layout's own background is drawn.
		decorView.setBackgroundResource(android.R.color.transparent);

		bindViews();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Routes through the View overload, so a layout id is scaled the same way as a view passed
		// directly.
		setContentView(View.inflate(context, layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		ViewScaler.scaleView(view, scale);
		super.setContentView(view);
	}

	private void bindViews() {
		// Must run after setContentView; otherwise findViewById has no views to search.
		for (int i = 0; i < 5; i++) {
			layoutViews[i] = (RelativeLayout) findViewById(layoutIds[i]);
			cardImages[i] = (ImageView) findViewById(cardImageIds[i]);
			countViews[i] = (TextView) findViewById(countTextIds[i]);
		}

		closeButton = (CustomButton) findViewById(R.id.dialog_btn_single);
		closeButton.setOnClickListener(closeClickListener);
	}

	private View.OnClickListener closeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_btn_single: // 只有一个按钮
				if (listener != null) {
					listener.onSingleClick();
				} else {
					dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Cards map to slots in list order; with three cards, slots 0 to 2 are made visible and
	 * filled. Each image URL is stored as the view's tag and passed to ImageHelper with a square
	 * size taken from transferRecord_list_height.
	 */
	public void setCards(List<TransferItemsApi.TransferItem> cards) {
		this.cards = cards;
		for (int index=0; index < this.cards.size(); index++) {
			layoutViews[index].setVisibility(View.VISIBLE);
			countViews[index].setText(String.valueOf(this.cards.get(index).count));
			String imageUrl = String.format(imageUrlFormat, this.cards.get(index).itemId);
			cardImages[index].setTag(imageUrl);
			ImageHelper.loadImage(imageUrl, cardImages[index],
					(int) context.getResources().getDimension(R.dimen.transferRecord_list_height),
					(int) context.getResources().getDimension(R.dimen.transferRecord_list_height), 0, 2, imageUrl);
		}
	}

}
