/*
 * Shows a menu of five leaderboards and opens the matching screen for each button. Three buttons
 * open RankListActivity with a rank_type of 2, 1 or 3 and a title string. The single-win and
 * jp-win buttons open their own activities with no extras.
 */
package com.cydetro.prime.ui.settings;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;

public class RankActivity extends TopBarActivity {
	
	private RelativeLayout regalButton = null;
	private RelativeLayout winButton = null;
	private RelativeLayout singleWinButton = null;
	private RelativeLayout jpWinButton = null;
	private RelativeLayout totalWinRankButton = null;
	
	@Override
	protected void initData() {
		initTopBar();
		initViews();
	}
	
	private void initTopBar() {
		setTitleRes(R.string.settings_rank);
		setBackTextRes(R.string.topbar_btn_back);
		setBackClickListener(clickListener);
		setNextVisible(false);
	}
	
	private void initViews() {
		regalButton = (RelativeLayout) findViewById(R.id.rank_btn_regal);
		winButton = (RelativeLayout) findViewById(R.id.rank_btn_win);
		singleWinButton = (RelativeLayout) findViewById(R.id.rank_btn_singleWin);
		jpWinButton = (RelativeLayout) findViewById(R.id.rank_btn_jpWin);
		totalWinRankButton = (RelativeLayout) findViewById(R.id.rank_btn_totalWinRank);
		
		regalButton.setOnClickListener(clickListener);
		winButton.setOnClickListener(clickListener);
		singleWinButton.setOnClickListener(clickListener);
		jpWinButton.setOnClickListener(clickListener);
		totalWinRankButton.setOnClickListener(clickListener);
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			// Back finishes the screen; every other registered button builds and starts an intent.
			if (viewId == R.id.topbar_btn_back) {
				finish();
			} else {
				// One intent is shared by all buttons; each branch sets its target class and any
				// extras.
				Intent rankListIntent = new Intent();
				if (viewId == R.id.rank_btn_regal) {
					// 儲值排行榜
					rankListIntent.setClass(RankActivity.this, RankListActivity.class);
					// rank_type selects the list RankListActivity loads, and title supplies its
					// heading.
					rankListIntent.putExtra("rank_type", 2);
					rankListIntent.putExtra("title", getString(R.string.rank_title_regal));
				} else if (viewId == R.id.rank_btn_win) {
					// 得獎排行榜
					rankListIntent.setClass(RankActivity.this, RankListActivity.class);
					rankListIntent.putExtra("rank_type", 1);
					rankListIntent.putExtra("title", getString(R.string.rank_title_win));
				} else if (viewId == R.id.rank_btn_singleWin) {
					// 單獎排行榜
					rankListIntent.setClass(RankActivity.this, RankSingleWinActivity.class);
				} else if (viewId == R.id.rank_btn_totalWinRank) {
					// 累積得獎排行榜
					rankListIntent.setClass(RankActivity.this, RankListActivity.class);
					// Same target as the regal and win buttons, but with rank_type 3.
					rankListIntent.putExtra("rank_type", 3);
					rankListIntent.putExtra("title", getString(R.string.rank_title_totalWinRank));
				}
				// This check is separate from the chain above, and it matches only the jp-win
				// button.
				if (view.getId() == R.id.rank_btn_jpWin) {
					// 名人戰利品排行榜
					rankListIntent.setClass(RankActivity.this, CelebrityWinningsActivity.class);
				}
				// Starts whichever class the matching branch set on the intent.
				startActivity(rankListIntent);
			}
		}
	};
	
	// Layout ID
	@Override
	protected int getLayoutId() {
		return R.layout.activity_rank;
	}
}	// END of RankActivity
