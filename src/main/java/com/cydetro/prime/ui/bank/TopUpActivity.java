/*
 * Runs the store top-up screen: it lists products from a web service, checks for purchases left
 * unconsumed and buys items through the billing helper. initData requests the product list. On
 * success, initIab starts the billing helper and queries inventory. Owned purchases are
 * reconfirmed with the server and consumed, and then the user's balance is fetched into balance,
 * which gates every product tap. A billing purchase passes through payload verification, a server
 * check (CheckIabRequest), consumption and provisioning, and it ends by returning to MainActivity.
 * showDialog records dialogType, which dialogListener reads to decide whether closing a dialog
 * also closes the screen.
 */
package com.cydetro.prime.ui.bank;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.gd.sdk.GDSDK;
import com.gd.sdk.listener.GamedreamerPayListener;
import com.cydetro.prime.MyApp;
import com.cydetro.prime.R;
import com.cydetro.prime.iab.IabHelper;
import com.cydetro.prime.iab.IabResult;
import com.cydetro.prime.iab.Inventory;
import com.cydetro.prime.iab.Purchase;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.LabelAtlasText;
import com.cydetro.prime.ui.common.ViewScaler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sgt.utils.device.RemoteLogger;
import sgt.utils.device.UiUtils;
import sgt.utils.website.api.PurchaseApi.PurchaseItem;
import sgt.utils.website.api.SignedPayloadApi.SignedResult;
import sgt.utils.website.api.SkuListApi.Sku;
import sgt.utils.website.api.SkuListApi.SkuListResult;
import sgt.utils.website.api.SkuPayloadApi.SkuPayloadResult;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CallNewpmWLogRequest;
import sgt.utils.website.request.CallNewpmWLogRequest.CallNewpmWLogListener;
import sgt.utils.website.request.CancelOrderRequest;
import sgt.utils.website.request.CancelOrderRequest.CancelOrderListener;
import sgt.utils.website.request.CheckIabRequest;
import sgt.utils.website.request.CheckIabRequest.CheckIabListener;
import sgt.utils.website.request.CheckRefillAmountRequest;
import sgt.utils.website.request.CheckRefillAmountRequest.CheckRefillAmountListener;
import sgt.utils.website.request.CreateOrderRequest.CreateOrderListener;
import sgt.utils.website.request.GetSkuListRequest;
import sgt.utils.website.request.ReconfirmOrderRequest;
import sgt.utils.website.request.ReconfirmOrderRequest.ReconfirmOrderListener;

public class TopUpActivity extends TopBarActivity {
	/**
	 * Selects the dialog's buttons in showDialog and, through dialogType, what dialogListener does
	 * after a tap.
	 */
	private static enum DialogType {
		SINGLE  ,// OnlyOk
		NORMAL  ,// Ok And Cancel
		CONFIRM ,// OnlyOk For checkbalance
	}

	private ListView productListView = null;
	private ProductAdapter productAdapter = null;

	private IabHelper iabHelper = null;
	private Inventory inventory = null;
	/**
	 * The sku picked on the last accepted product tap. It is read for launchPurchaseFlow's sku id
	 * and for the revenue value in the purchase event.
	 */
	private Sku pendingProduct = null;// reference to current request sku
	/**
	 * Server-issued payload for the current order. verifyPayload compares it with the purchase,
	 * and cancelPendingOrder clears it after asking the server to cancel.
	 */
	private String pendingPayload = null;
	/**
	 * Set once a purchase passes verification. The check and consume listeners act only while it
	 * is non-null.
	 */
	private Purchase purchasedPurchase = null;
	/**
	 * Starts at -1 and is set only when the balance check returns result code 1. While it is -1, a
	 * product tap goes ahead only if its sku value is -1 or lower.
	 */
	private int balance = -1;//balance
	private DialogType dialogType = DialogType.SINGLE;

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.topbar_btn_back) {
				finish();
			}
		}
	};

	/**
	 * The dialogs use one listener, so behaviour depends on the dialogType stored by the latest
	 * showDialog call.
	 */
	private CommonDialog.OnConfirmListener dialogListener =
			new CommonDialog.OnConfirmListener() {
		@Override
		public void onLeftClick() {
			dismissDialog();
			// Left is the cancel button in NORMAL mode, where it only closes the dialog. For a
			// SINGLE type it also closes the screen.
			if (dialogType == DialogType.SINGLE) finish();
		}

		@Override
		public void onRightClick() {
			// Right is the confirm button of a NORMAL dialog, such as the balance message, and it
			// leaves the screen.
			dismissDialog();
			finish();
		}

		@Override
		public void onSingleClick() {
			dismissDialog();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_top_up;
	}

	@Override
	protected void initData() {
		initTopBar();
		initListView();
		// The progress indicator stays up through the product list, billing setup and inventory
		// query. Each branch of that chain that ends the chain dismisses it.
		showProgress(getString(R.string.progress_message_loading));
		GetSkuListRequest request = new GetSkuListRequest(productsListener);
		request.send();
	}

    @Override
    protected void onDestroyed() {
		// Disposing and nulling the helper makes the billing callbacks that check iabHelper ==
		// null return early once the screen is gone.
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
    }

	private void initTopBar() {
		setTitleRes(R.string.bank_google_title);
		setBackTextRes(R.string.topbar_btn_back);
		setBackClickListener(backClickListener);
		setNextVisible(false);
	}

	private void initListView() {
		productListView = (ListView) findViewById(R.id.topUp_lv_purchaseList);
	}

	// iab
	IabHelper.QueryInventoryFinishedListener queryInventoryListener =
			new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(
				IabResult result,
				Inventory inventory) {

			RemoteLogger.debug("Query inventory finished.");
			// A null helper means the screen was destroyed while the query ran, so the result is
			// ignored.
			if (iabHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				RemoteLogger.warn("Failed to query inventory: " + result);
				return;
			}
			RemoteLogger.debug("Query inventory was successful.");

			List<String> skuList = inventory.getAllOwnedSkus();
			// Owned skus are purchases that were never consumed. They are reported to the server
			// first, and the balance check then runs from reconfirmListener.
			if (skuList.size() > 0) {
				// The inventory is kept so that reconfirmListener can map the product ids the
				// server returns back to Purchase objects.
				TopUpActivity.this.inventory = inventory;
				RemoteLogger.debugAndSave(
						"QueryInventoryFinishedListener",
						"User "
						+ ModelHelper.getString(GlobalModel.ProfileSettings.account)
						+ " start get reconfirm list.");
				List<PurchaseItem> purchaseList = new ArrayList<PurchaseItem>();
				for (String sku : skuList) {
					RemoteLogger.debugAndSave(
							"QueryInventoryFinishedListener",
							"inventory list: " + sku);
					Purchase purchase = inventory.getPurchase(sku);
					// Each item carries the purchase's original JSON and signature, which is what
					// the server needs to check it.
					PurchaseItem item = new PurchaseItem();
					item.signedData = purchase.getOriginalJson();
					item.signature = purchase.getSignature();
					RemoteLogger.debugAndSave(
							"QueryInventoryFinishedListener",
							"signedData: " + item.signedData);
					RemoteLogger.debugAndSave(
							"QueryInventoryFinishedListener",
							"signature: " + item.signature);
					purchaseList.add(item);
				}
				RemoteLogger.debugAndSave(
						"QueryInventoryFinishedListener",
						"User "
						+ ModelHelper.getString(GlobalModel.ProfileSettings.account)
						+ " end get reconfirm list.");
				ReconfirmOrderRequest reconfirmRequest
						= new ReconfirmOrderRequest(reconfirmListener);
				reconfirmRequest.setParameter(purchaseList);
				reconfirmRequest.send();
			} else {
				// With nothing owned there is nothing to reconfirm, so the balance is fetched
				// right away and balanceListener shows the result.
				CheckRefillAmountRequest checkBalanceRequest
						= new CheckRefillAmountRequest(balanceListener);
				checkBalanceRequest.send();
				dismissProgress();
			}
		}
	};

	// Callback for when a purchase is finished
    IabHelper.OnPurchaseFinishedListener purchaseFinishedListener =
    		new IabHelper.OnPurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(IabResult result, Purchase purchase) {
			RemoteLogger.debug(
					"Purchase finished: "
					+ result + ", purchase: " + purchase);
			// Ignores a result that arrives after onDestroyed has disposed the helper.
			if (iabHelper == null) return;

			// On any billing failure the server-side order is cancelled before the error is shown,
			// so no open order is left behind.
			if (result.isFailure()) {
				cancelPendingOrder();
				dismissProgress();
				showPurchaseFailure(result.getResponse());
				return;
			}
			// Rejects a purchase whose developer payload differs from the one issued for this
			// order, and cancels that order.
			if (!verifyPayload(purchase)) {
				RemoteLogger.warn("payload verification fail, order cancelled. ["
						+ pendingPayload + " : "
						+  purchase.getDeveloperPayload() + "]");
				cancelPendingOrder();
				dismissProgress();
				showDialog(
						getString(R.string.bank_google_check_order_fail),
						DialogType.SINGLE);
				return;
			}

			// The purchase event reports pendingProduct.value as revenue in TWD, with the member
			// id as content id.
			Map<String, Object> eventValues = new HashMap<String, Object>();
			eventValues.put("af_revenue", pendingProduct.value);
			eventValues.put("af_content_type","category_a");
			eventValues.put(
					"af_content_id",
					String.valueOf(
							ModelHelper.getInt(
									GlobalModel.ProfileSettings.memberId)));
			eventValues.put("af_currency", "TWD");
			AppsFlyerLib.getInstance()
					.trackEvent(
							TopUpActivity.this,
							"af_purchase",
							eventValues);
			RemoteLogger.debug(
					"Purchase successful, info=["
							+ purchase.getSku() + ", "
							+ purchase.getOrderId() + ", "
							+ purchase.getDeveloperPayload() + "]");

			// Stored so that checkOrderListener can consume this exact purchase after the server
			// accepts it.
			purchasedPurchase = purchase;
			showProgress(getString(R.string.progress_message_processing));

			// The server checks the signed purchase data and payload before the item is consumed.
			CheckIabRequest checkIabRequest = new CheckIabRequest(checkOrderListener);
			checkIabRequest.setParameter(
					purchase.getOriginalJson(),
					purchase.getSignature(),
					purchase.getDeveloperPayload());
			checkIabRequest.send();
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener consumeFinishedListener =
			new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			RemoteLogger.debug(
					"Consumption finished. Purchase: " + purchase
							+ ", result: " + result);

			// Provisioning is reported only when consumption succeeded, and it runs in the
			// background through provisionListener.
			if (result.isSuccess()) {
				// successfully consumed, so we report the provisioned item to the server
				RemoteLogger.debug("Consumption successful. Provisioning.");
				CallNewpmWLogRequest request =
						new CallNewpmWLogRequest(provisionListener);
				request.setParameter("android", purchase.getSku());
				request.send();
			} else {
				RemoteLogger.debug("Error while consuming: " + result);
			}

			// Even if consumption failed, a verified purchase returns the user to MainActivity on
			// page index 3, with a success title for its dialog.
			if (purchasedPurchase != null) {
				Intent intent = new Intent(TopUpActivity.this, MainActivity.class);
				// REORDER_TO_FRONT with SINGLE_TOP brings an existing MainActivity instance
				// forward instead of stacking a new one.
				intent.addFlags(
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(
						"page_index",
						3);
				intent.putExtra(
						"dialog_title",
						getString(R.string.bank_google_success));
				startActivity(intent);
				finish();
			}
		}
	};

	IabHelper.OnConsumeMultiFinishedListener consumeMultiListener =
            new IabHelper.OnConsumeMultiFinishedListener() {

				@Override
				public void onConsumeMultiFinished(
						List<Purchase> purchases,
						List<IabResult> results) {
					// Pairs purchases and results by index and loops over results, so each result
					// must match the purchase at the same position.
					for (int i = 0; i < results.size(); ++i) {
						Purchase purchase = purchases.get(i);
						IabResult result = results.get(i);
						RemoteLogger.debug(
								"Consumption finished. Purchase: "
										+ purchase + ", result: " + result);
						if (result.isSuccess()) {
							CallNewpmWLogRequest request =
									new CallNewpmWLogRequest(provisionListener);
							request.setParameter(
									"android",
									purchase.getSku());
							request.send();
						} else {
							RemoteLogger.debug("Error while consuming: " + result);
						}
					}
				}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets the first chance at the purchase flow's result. Anything it
		// doesn't handle, or any result while it is null, goes to the superclass.
		if (iabHelper == null
				|| !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private ReconfirmOrderListener reconfirmListener = new ReconfirmOrderListener() {
		@Override
		public void onSuccess(List<String> productIdList) {
			// Only product ids found in the stored inventory are consumed, and ids the server
			// returns that aren't owned are skipped. The balance check runs whether or not
			// anything was consumed.
			if (inventory != null && iabHelper != null) {
				List<Purchase> purchaseList = new ArrayList<Purchase>();
				for (String productId : productIdList) {
					Purchase purchase = inventory.getPurchase(productId);
					if (purchase != null) {
						purchaseList.add(purchase);
					}
				}
				iabHelper.consumeAsync(purchaseList, consumeMultiListener);
			}
			CheckRefillAmountRequest checkBalanceRequest
					= new CheckRefillAmountRequest(balanceListener);
			checkBalanceRequest.send();
			dismissProgress();
		}

		@Override
		public void onError(String message) {
			dismissProgress();
			showDialog(
					getString(R.string.bank_google_reconfirm_error),
					DialogType.SINGLE);
		}
	};

	//web service listener
	private GetSkuListRequest.Listener productsListener = new GetSkuListRequest.Listener() {
		@Override
		public void onSuccess(SkuListResult result) {
			// Result code 1 means success. Billing setup starts only after the products are on
			// screen.
			if (result.resultCode == 1) {
				showProducts(result.skus);
				initIab();
			} else {
				dismissProgress();
				showDialog(
						getString(R.string.bank_google_get_data_fail),
						DialogType.SINGLE);
			}
		}
		@Override
		public void onError(String message) {
			dismissProgress();
			showDialog(
					getString(R.string.bank_google_get_data_fail),
					DialogType.SINGLE);
		}
	};

	//web service listener
	private CheckRefillAmountListener balanceListener = new CheckRefillAmountListener() {
		@Override
		public void onResult(int resultCode, String resultMsg, int balance) {
			dismissProgress();
			// Code 1 stores the balance and shows the message with cancel and confirm. Any other
			// code shows a single-button dialog and leaves balance unchanged.
			if(resultCode == 1){
				showDialog(resultMsg, DialogType.NORMAL);
				TopUpActivity.this.balance = balance;
			} else {
				showDialog(resultMsg, DialogType.SINGLE);
			}
		}
		@Override
		public void onError(String message) {
			dismissProgress();
			showDialog(
					getString(R.string.bank_top_up_get_data_fail),
					DialogType.SINGLE);
		}
	};

	//web service listener
	private CreateOrderListener createOrderListener = new CreateOrderListener() {
		@Override
		public void onResult(SkuPayloadResult result) {
			// On success the returned payload becomes pendingPayload and is attached to the
			// purchase flow, so verifyPayload can match it later.
			if (result.resultCode == 1) {
				pendingPayload = result.payload;
				if (iabHelper != null && !iabHelper.isBusy()) {
					// Request code 10001 comes back through onActivityResult, where the billing
					// helper handles it.
					iabHelper.launchPurchaseFlow(
							TopUpActivity.this,
							pendingProduct.skuId,
							10001,
							purchaseFinishedListener,
							pendingPayload);
				} else {
					// If the helper is missing or busy, the order that was just created is
					// cancelled. The progress indicator is not dismissed here.
					cancelPendingOrder();
				}
			} else {
				dismissProgress();
				showDialog(result.resultMsg, DialogType.SINGLE);
			}
		}
		@Override
		public void onError(String message) {
			dismissProgress();
			showDialog(
					getString(R.string.bank_google_create_order_fail),
					DialogType.SINGLE);
		}
	};

	//web service listener
	private CheckIabListener checkOrderListener = new CheckIabListener() {
		@Override
		public void onResult(SignedResult result) {
			dismissProgress();
			if (result.resultCode == 1) {
				// Consumption runs only for a purchase that passed verification. Its completion
				// continues in consumeFinishedListener.
				if (purchasedPurchase != null) {
		            iabHelper.consumeAsync(
		            		purchasedPurchase,
		            		consumeFinishedListener);
				}
			} else {
				// Shows the server's result code in front of the failure text. For example, code 3
				// gives "ResultCode: 3 " followed by the message.
				showDialog(
						"ResultCode: " + result.resultCode + " "
								+ getString(R.string.bank_google_check_order_fail),
						DialogType.SINGLE);
			}
		}

		@Override
		public void onError(String message) {
			dismissProgress();
			showDialog(
					getString(R.string.bank_google_check_order_fail),
					DialogType.SINGLE);
		}
	};

	private CallNewpmWLogListener provisionListener = new CallNewpmWLogListener() {
		@Override
		public void onSuccess(boolean success) {
		}

		@Override
		public void onFailure(String errorMessage) {
			RemoteLogger.debug(errorMessage);
		}
	};

	// logic part
	private class ProductAdapter extends BaseAdapter {
		@Override
		public long getItemId(int position) {
			return position;
		}

		private final LayoutInflater inflater;
		private final List<Sku> products;

		public ProductAdapter(Context context, List<Sku> products) {
			inflater = LayoutInflater.from(context);
			this.products = products;
		}

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null instead of throwing for an out-of-range position.
			if (products.size() > 0
					&& position >= 0 && position < products.size()) {
				return products.get(position);
			} else {
				return null;
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			if (convertView == null) {
				view = inflater.inflate(R.layout.top_up_list_item, parent, false);
				holder = new ViewHolder((LabelAtlasText)view.findViewById(R.id.topUpItem_tv_name),
						(LabelAtlasText)view.findViewById(R.id.topUpItem_tv_value));
				view.setTag(holder);
				// Rows use the game scale, while the passbook rows use the layout scale.
				ViewScaler.scaleView(view, MyApp.getGameScale());
				// Both labels draw digits from the same number image, at 26 by 40 per glyph, with
				// ',' as the separator.
				holder.nameView.setAtlas("0", R.drawable.system_common_btn_number, 26, 40, ',');
				holder.valueView.setAtlas("0", R.drawable.system_common_btn_number, 26, 40, ',');
			} else {
				holder = (ViewHolder)view.getTag();
			}

			final Sku sku = (Sku)getItem(position);
			// The amount is the first space-separated token of the sku name. For example, "1000
			// coins" gives 1000. A first token that is not an integer throws
			// NumberFormatException.
			final int amount = Integer.parseInt(sku.name.split(" ")[0]);
			// The name label shows the sku value and the value label shows the parsed amount. Both
			// use grouping, so 1000 is shown as "1,000" in a locale that groups with commas.
			holder.nameView.setText(String.format("%,d", sku.value));
			holder.valueView.setText(String.format("%,d", amount));

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores rapid repeat taps so that a double tap doesn't start two payments.
					if (UiUtils.isFastClick()) {
						return;
					}
					RemoteLogger.info("buy purchase (SkuId: " + sku.skuId + ")");
					// A product can be bought only when the fetched balance covers its value. For
					// example, a balance of 500 allows a sku valued 300 but not one valued 600.
					if (balance >= sku.value) {
						pendingProduct = sku;

						HashMap<String, String> params = new HashMap<String, String>();
		                params.put("proItemid", sku.skuId);

		                // The tap sends the sku id as "proItemid" to GDSDK's single-pay call. The
		                // result is only shown as a toast, with the remaining amount on success
		                // and a plain message on failure.
		                GamedreamerPayListener isListener=new GamedreamerPayListener() {

		                      @Override
		                      public void onPayResult(boolean isOK,
		                              int remainMoney) {
		                          if (isOK) {
		                               Toast.makeText(TopUpActivity.this, "支付成功"+remainMoney, Toast.LENGTH_LONG).show();
		                          } else {
		                               Toast.makeText(TopUpActivity.this, "支付失敗", Toast.LENGTH_LONG).show();
		                          }

		                      }
		             };
		                GDSDK.gamedreamerSinglePay(TopUpActivity.this, params, isListener);


					} else {
						// A CONFIRM dialog uses one button, and closing it leaves the user on the
						// product list.
						showDialog(getString(R.string.bank_google_topup_fail), DialogType.CONFIRM);
					}
				}
			});
			return view;
		}

		class ViewHolder {
			public LabelAtlasText nameView = null;
			public LabelAtlasText valueView = null;

			public ViewHolder(LabelAtlasText name, LabelAtlasText value) {
				nameView = name;
				valueView = value;
			}
		}
	}

	private void initIab() {
		iabHelper = new IabHelper(this);
        iabHelper.enableDebugLogging(false, "prime.IabHelper");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                RemoteLogger.debug("IabHelper setup finished.");
                // On setup failure the helper is kept and only the error dialog is shown.
                if (!result.isSuccess()) {
                    dismissProgress();
                	showDialog(getString(R.string.bank_google_no_billing_v3_support), DialogType.SINGLE);
                    return;
                }
                // Setup may finish after the screen is destroyed, which nulls the helper.
                if (iabHelper == null) return;

                RemoteLogger.debug("IabHelper setup successful. Querying inventory.");
                // The inventory query runs only when the helper is idle. Otherwise the load is
                // reported as failed.
                if (!iabHelper.isBusy()) {
                	iabHelper.queryInventoryAsync(queryInventoryListener);
                } else {
                    dismissProgress();
                    showDialog(
                    		getString(R.string.bank_top_up_get_data_fail),
                    		DialogType.SINGLE);
                }

            }
        });
	}

	public void showDialog(String message, DialogType type) {
		// Skips showing a dialog on a screen that is already closing.
		if (isFinishing()) return;

		CommonDialog dialog = createDialog(this, CommonDialog.Style.SINGLE);
		dialog.setTitleText(message);
		// dialogType is set before the dialog is shown, so dialogListener reacts to the dialog
		// actually on screen.
		dialogType = type;
		switch (dialogType) {
			case SINGLE:
			case CONFIRM:
				dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
				dialog.setSingleButtonImage(
						R.drawable.system_common_btn_02word_spacing_confirm,
						R.drawable.common_selector_btn_black);
				break;
			case NORMAL:
				dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
				dialog.setLeftButtonImage(
						R.drawable.system_common_btn_02word_spacing_cancel,
						R.drawable.common_selector_btn_black);
				dialog.setRightButtonImage(
						R.drawable.system_common_btn_02word_spacing_confirm,
						R.drawable.common_selector_btn_black);
		} // end of switch
		dialog.setListener(dialogListener);
		dialog.show();
	}

	private void showProducts(List<Sku> products) {
		productAdapter = new ProductAdapter(this, products);
		productListView.setAdapter(productAdapter);
	}

	private void showPurchaseFailure(final int responseCode) {
		// -1005: purchase cancelled by the user, no dialog
		if (responseCode == -1005) {
			return;
		}
		String message = getString(
				R.string.bank_google_purchase_fail_with_code,
				responseCode);
		showDialog(message, DialogType.SINGLE);
	}

	private boolean verifyPayload(Purchase purchase) {
		String payload = purchase.getDeveloperPayload();
		// Uses pendingPayload as the receiver, so the purchase's payload may be null but
		// pendingPayload must be set.
		return pendingPayload.equals(payload);
	}

	private void cancelPendingOrder() {
		// Does nothing when no order is pending, so repeat calls after the first one send no
		// second cancel.
		if (pendingPayload != null && !pendingPayload.isEmpty()) {
			// The payload is copied into a final local because pendingPayload is cleared right
			// after sending, while the callbacks still log the cancelled value.
			final String payload = pendingPayload;
			CancelOrderRequest request = new CancelOrderRequest(new CancelOrderListener() {
				@Override
				public void onSuccess(SignedResult result) {
					if (result.resultCode == 1) {
						RemoteLogger.debug("Order payload " + payload + " has been cancelled.");
					} else {
						RemoteLogger.warn("cancel order payload " + payload + " fail.");
					}
				}

				@Override
				public void onError(String errorMessage) {
					RemoteLogger.warn("cancel order payload " + payload + " fail: " + errorMessage);
				}
			});
			request.setParameter(payload);
			request.send();
			pendingPayload = null;
		}
	}
}
