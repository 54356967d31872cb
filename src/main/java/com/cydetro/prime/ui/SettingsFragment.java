/*
 * Settings tab page of the lobby. It inflates its view once and then returns the cached view each
 * time MainActivity shows this page again. Each button opens its screen. Logout opens a
 * confirmation box for a result, and confirming sends the exitAndLogout broadcast, which
 * MainActivity handles through endSession with logout true.
 */
package com.cydetro.prime.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.bank.WebViewActivity;
import com.cydetro.prime.ui.base.BaseFragment;
import com.cydetro.prime.ui.common.CommonSwipeBox;
import com.cydetro.prime.ui.settings.AccountOptionActivity;
import com.cydetro.prime.ui.settings.CardTypeActivity;
import com.cydetro.prime.ui.settings.GameRecordActivity;
import com.cydetro.prime.ui.settings.RankActivity;
import com.cydetro.prime.ui.settings.TreasureTitleActivity;
import com.cydetro.prime.util.AppSetup;

// 设定页：帐号、卡别、游戏纪录、排行、宝物、会员规章、登出
public class SettingsFragment extends BaseFragment {
	/**
	 * Matches the confirmation box's result in onActivityResult.
	 */
	private static final int REQUEST_LOGOUT = 1;

	private View rootView = null;

	/**
	 * Listeners are set for each id here, and the click handler's final else catches any id it
	 * does not name, which is the rules button.
	 */
	private static final int[] buttonIds = new int[] { R.id.settings_btn_account, R.id.settings_btn_cardType,
			R.id.settings_btn_gameRecord, R.id.settings_btn_rank, R.id.settings_btn_treasure,
			R.id.settings_btn_rules, R.id.settings_btn_logout };

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_settings;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated once and reused, like the other hub pages; the cached view is detached from
		// the container it was last returned to.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			// With an invalid session the buttons get no listeners, and since the view is cached
			// they stay without them for this fragment instance.
			if (!isSessionInvalid()) {
				for (int id : buttonIds) {
					rootView.findViewById(id).setOnClickListener(buttonClickListener);
				}
			}
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	protected void onResumed() {
		((MainActivity) getActivity()).setTopBarVisible(true);
		((MainActivity) getActivity()).setTabBarVisible(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Logout needs RESULT_OK and onButtonClick 1 from the box; any other result, such as the
		// box closing without confirmation, leaves the session as it is.
		if (requestCode == REQUEST_LOGOUT && resultCode == Activity.RESULT_OK && data.getIntExtra("onButtonClick", 0) == 1) {
			getActivity().sendBroadcast(new Intent(AppSetup.BroadcastActions.exitAndLogout));
		}
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			int id = v.getId();
			if (id == R.id.settings_btn_account) {
				intent = new Intent(getActivity(), AccountOptionActivity.class);
			} else if (id == R.id.settings_btn_cardType) {
				intent = new Intent(getActivity(), CardTypeActivity.class);
			} else if (id == R.id.settings_btn_gameRecord) {
				intent = new Intent(getActivity(), GameRecordActivity.class);
			} else if (id == R.id.settings_btn_rank) {
				intent = new Intent(getActivity(), RankActivity.class);
			} else if (id == R.id.settings_btn_treasure) {
				intent = new Intent(getActivity(), TreasureTitleActivity.class);
			} else if (id == R.id.settings_btn_logout) {
				// 登出先以选单确认；确认后与游戏内登出同一流程（大厅收到 exitAndLogout）
				intent = new Intent(getActivity(), CommonSwipeBox.class);
				intent.putExtra("text", getString(R.string.settings_logout_hint));
				intent.putExtra("first_btn", getString(R.string.settings_logout));
				// Returns here because the box is already started for a result; falling through
				// would also start it a second time without the request code.
				startActivityForResult(intent, REQUEST_LOGOUT);
				return;
			} else {
				// 会员规章；只有这里开启的网页显示 logo（长按显示各游戏模块版本）
				intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("title", getString(R.string.profile_user_policy_link));
				intent.putExtra("url", "file:///android_asset/member_rule.html");
				intent.putExtra("logo", true);
			}
			startActivity(intent);
		}
	};
}
