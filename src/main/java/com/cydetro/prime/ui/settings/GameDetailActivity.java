/*
 * Displays a single bet record that the calling activity passes in as intent extras. initData
 * copies the extras into a BetRecord, then initViews finds each TextView and fills it from the
 * matching record field, so the record must be built before initViews runs. The back button only
 * finishes the screen and sets no result.
 */
package com.cydetro.prime.ui.settings;

import android.view.View;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;

import sgt.utils.website.api.BetRecordApi;

public class GameDetailActivity extends TopBarActivity {
	private TextView gameNameView = null;
	private TextView numberView = null;
	private TextView timeView = null;
	private TextView betView = null;
	private TextView luckyBetView = null;
	private TextView jpView = null;
	private TextView winView = null;
	private TextView luckyWinView = null;
	private TextView pointView = null;
	private TextView luckyPointView = null;

	private BetRecordApi.BetRecord gameRecord = null;

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.topbar_btn_back) {
				finish();
			}
		}
	};

	@Override
	protected void initData() {
		// The record is assembled locally from extras rather than fetched; keys such as "GameName"
		// and "Row" must match the ones the caller puts in.
		gameRecord = new BetRecordApi.BetRecord();
		gameRecord.gameName = getIntent().getStringExtra("GameName");
		// Row is the only non-string field; when the extra is absent it defaults to 0 and the
		// number view shows "0".
		gameRecord.recNo = getIntent().getIntExtra("Row", 0);
		gameRecord.betDate = getIntent().getStringExtra("Time");
		gameRecord.bet = getIntent().getStringExtra("Bet");
		gameRecord.betLm = getIntent().getStringExtra("BetLM");
		gameRecord.getJpMoney = getIntent().getStringExtra("JP");
		gameRecord.winLose = getIntent().getStringExtra("Win");
		gameRecord.returnLm = getIntent().getStringExtra("ReturnLM");
		gameRecord.realWinlose = getIntent().getStringExtra("RealWinLose");
		gameRecord.currentLm = getIntent().getStringExtra("CurrentLM");

		initTopBar();
		initViews();
	}

	private void initTopBar() {
		setTitleRes(R.string.pointDetail_title);
		setBackTextRes(R.string.topbar_btn_back);
		setBackClickListener(backClickListener);
		setNextVisible(false);
	}

	private void initViews() {
		gameNameView = (TextView) findViewById(R.id.gameDetailItem_tv_gameName);
		numberView = (TextView) findViewById(R.id.gameDetailItem_tv_number);
		timeView = (TextView) findViewById(R.id.gameDetailItem_tv_time);
		betView = (TextView) findViewById(R.id.gameDetailItem_tv_bet);
		luckyBetView = (TextView) findViewById(R.id.gameDetailItem_tv_luckyBet);
		jpView = (TextView) findViewById(R.id.gameDetailItem_tv_jp);
		winView = (TextView) findViewById(R.id.gameDetailItem_tv_win);
		luckyWinView = (TextView) findViewById(R.id.gameDetailItem_tv_luckyWin);
		pointView = (TextView) findViewById(R.id.gameDetailItem_tv_point);
		luckyPointView = (TextView) findViewById(R.id.gameDetailItem_tv_luckyPoint);

		// The game name is inserted as a format argument into the gameDetail_gameName string
		// resource rather than shown raw.
		gameNameView.setText(getString(R.string.gameDetail_gameName, gameRecord.gameName));
		// recNo is an int, so it is converted to text first; passing the int straight to setText
		// would be taken as a string resource id.
		numberView.setText(String.valueOf(gameRecord.recNo));
		timeView.setText(gameRecord.betDate);
		betView.setText(gameRecord.bet);
		luckyBetView.setText(gameRecord.betLm);
		jpView.setText(gameRecord.getJpMoney);
		winView.setText(gameRecord.winLose);
		luckyWinView.setText(gameRecord.returnLm);
		pointView.setText(gameRecord.realWinlose);
		luckyPointView.setText(gameRecord.currentLm);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_game_detail;
	}
}
