/*
 * Shows the bank page, whose three buttons each open their own activity: top-up, passbook and
 * transfer. The root view is inflated once and reused, and it is detached from any old parent
 * before being returned. Buttons are bound only once, and only while the session is valid. Each
 * click first checks the cached member status, and any non-zero value shows the locked dialog
 * instead of navigating.
 */
package com.cydetro.prime.ui.bank;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.ui.base.BaseFragment;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

// 银行货币页
public class BankFragment extends BaseFragment {
	
	/**
	 * Cached so that every later onCreateView returns the same view hierarchy instead of inflating
	 * a new one.
	 */
	private View rootView = null;
	
	private RelativeLayout topUpButton = null;	// 充值
	private RelativeLayout transferButton = null;	// 转账
	private RelativeLayout passbookButton = null;	// 银行存取记录
	
	private boolean viewCreated  = false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_bank;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflate only on the first call; later calls reuse the cached hierarchy.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
		}

		// With an invalid session no buttons are bound, so the page shows but none of its
		// buttons respond until the view is shown again with a valid session.
		if (topUpButton == null && !isSessionInvalid()) {
			bindViews();
		}

		// A view can have only one parent, so the cached view is removed from its previous
		// container; adding it to the new one would otherwise throw IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	/**
	 * Whenever the base class reports the page as resumed, the activity's back and next controls
	 * are hidden.
	 */
	@Override
	protected void onResumed() {
		((MainActivity) getActivity()).setBackVisible(false);
		((MainActivity) getActivity()).setNextVisible(false);
	}
	
	private void bindViews() {
		topUpButton = (RelativeLayout) rootView.findViewById(R.id.bank_btn_top_up);
		topUpButton.setOnClickListener(buttonClickListener);
		 
		passbookButton = (RelativeLayout) rootView.findViewById(R.id.bank_btn_passbook);
		passbookButton.setOnClickListener(buttonClickListener);
		
		transferButton = (RelativeLayout) rootView.findViewById(R.id.bank_btn_transfer);
		transferButton.setOnClickListener(buttonClickListener);
	}
	
	/**
	 * One listener serves all three buttons and dispatches on the clicked view's id.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The lock check runs before the id switch, so a locked member cannot open any of the
			// three screens.
			if (!ensureUnlocked()) {
				return;
			}
			
			Intent intent;
			switch (v.getId()) {
			case R.id.bank_btn_top_up:	// 充值
				intent = new Intent(getActivity(), TopUpActivity.class);
				startActivity(intent);
				break;
			case R.id.bank_btn_passbook:	// 存取记录
				intent = new Intent(getActivity(), PassbookActivity.class);
				startActivity(intent);
				break;
			case R.id.bank_btn_transfer:	// 转账
				intent = new Intent(getActivity(), TransferActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	// a non-zero restriction state blocks the bank actions
	private boolean ensureUnlocked() {
		// The status is read from the cached settings on every click, so a change takes effect
		// without rebinding the buttons.
		if (ModelHelper.getInt(GlobalModel.CacheSettings.memberGameStatus) != 0) {
			((MainActivity) getActivity()).showLockedDialog();
			return false;
		}
		return true;
	}
}
