/*
 * Lists single-win rankings for all games or for one chosen game, and reloads when the user picks
 * a game. initData builds the top bar and a header made of an update hint and a game-selection
 * row, then loadRankData shows progress and requests rankings for the current gameId. Tapping the
 * selection row opens GameNameActivity for a result; onActivityResult clears winners, stores the
 * chosen name and id, and loads again. Each response appends to winners and installs a new
 * SingleWinAdapter, which reads winners directly and puts a column title row at position 0.
 */
package com.cydetro.prime.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.device.RemoteLogger;
import sgt.utils.device.UiUtils;
import sgt.utils.website.api.GameRankApi;
import sgt.utils.website.request.GetSingleWinRankRequest;

public class RankSingleWinActivity extends TopBarActivity {

  /**
   * String ids for the title row in display order: rank, user, game, rank data and seat id.
   * getView reads indexes 0 to 4, one per holder view.
   */
  private int[] columnTitles =
      new int[] { R.string.rank_rank, R.string.rank_user, R.string.rank_game, R.string.rank_rankData,
          R.string.rank_seatId };
  private ListView listView = null;
  private RelativeLayout optionLayout = null;
  private TextView gameNameView = null;

  /**
   * Starts at -1 while the selection row shows the rank_allGame label, and is sent as-is by
   * loadRankData. It is replaced from the "GameId" result extra, which also falls back to -1.
   */
  private int gameId = -1;

  private SingleWinAdapter adapter = null;
  /**
   * Only rankCallback.onSuccess fills this list, by appending, and onActivityResult empties it
   * before a reload, so each load shows only its own rows.
   */
  private List<GameRankApi.GameRank> winners = new ArrayList<GameRankApi.GameRank>();

  @Override
  protected int getLayoutId() {
    return R.layout.activity_only_listview;
  }

  @Override
  protected void initData() {
    initTopBar();
    initHeaderView();
    loadRankData();
  }

  /**
   * Initiate the title bar
   */
  private void initTopBar() {

    // The back button and the game-selection row share clickListener, which tells them apart by
    // view id.
    this.setTitleText(getString(R.string.rank_title_singleWin));
    this.setBackTextRes(R.string.topbar_btn_back);
    this.setBackClickListener(clickListener);
    this.setNextVisible(false);
  }

  /**
   * Initiate the header of list
   */
  private void initHeaderView() {
    // Create header of activity
    RelativeLayout layout = new RelativeLayout(this);
    AbsListView.LayoutParams layoutParams =
        new AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (int) getResources().getDimension(R.dimen.common_40dp_height));

    TextView hintTView = new TextView(this);
    hintTView.setTextColor(getResources().getColor(R.color.c3_gray_01));
    hintTView.setTextSize(
        TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
    hintTView.setGravity(Gravity.CENTER);
    hintTView.setLayoutParams(layoutParams);
    hintTView.setText(getString(R.string.rank_hint_update_per_hour));
    // The hint view needs an id other than View.NO_ID so that the BELOW rule on the option row can
    // name it; 1 only has to be unique inside this RelativeLayout.
    hintTView.setId(1);
    layout.addView(hintTView);

    // set game name
    View view;
    // The shared option row layout is reused here: its finish text shows the chosen game name, its
    // title reads rank_selectGame, and an arrow marks that it opens another screen.
    view = View.inflate(this, R.layout.common_list_option, null);

    optionLayout = (RelativeLayout) view.findViewById(R.id.optionItem_rl_layout);
    optionLayout.setBackgroundResource(R.drawable.common_selector_list_black);
    optionLayout.setOnClickListener(clickListener);

    gameNameView = (TextView) view.findViewById(R.id.optionItem_tv_finish);
    gameNameView.setVisibility(View.VISIBLE);
    gameNameView.setText(R.string.rank_allGame);
    gameNameView.setTextColor(getResources().getColor(R.color.c1_white_01));

    TextView titleView = (TextView) view.findViewById(R.id.optionItem_tv_title);
    titleView.setText(R.string.rank_selectGame);
    titleView.setTextColor(getResources().getColor(R.color.c5_gray_03));

    final ImageView arrowView = (ImageView) view.findViewById(R.id.optionItem_iv_arrow);
    arrowView.setImageResource(R.drawable.system_main_item_next_page);
    arrowView.setVisibility(View.VISIBLE);

    RelativeLayout.LayoutParams optionParams =
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (int) getResources().getDimension(R.dimen.settings_list_height));

    optionParams.leftMargin =
        (int) getResources().getDimension(R.dimen.common_margin_thin);
    optionParams.rightMargin =
        (int) getResources().getDimension(R.dimen.common_margin_thin);
    // set optionLayout below the hintTView
    optionParams.addRule(RelativeLayout.BELOW, hintTView.getId());

    layout.addView(view, optionParams);
    // The bottom padding leaves a thin gap between the selection row and the first list row.
    layout.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.common_margin_thin));

    ViewScaler.scaleView(layout, AppSetup.getLayoutScale());

    // Create footer of list
    AbsListView.LayoutParams footerParams =
        new AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (int) getResources().getDimension(R.dimen.common_margin_thin));

    View footerView = new View(this);
    footerView.setLayoutParams(footerParams);

    // Initiate the list
    listView = (ListView) findViewById(R.id.onlyList_lv_myList);
    // The header is unselectable and its divider is turned off; both the header and the footer are
    // added before setupAdapter is ever called.
    listView.addHeaderView(layout, null, false);
    listView.addFooterView(footerView, null, false);
    listView.setHeaderDividersEnabled(false);
  }

  /**
   * set up adapter
   */
  private void setupAdapter() {
    // A new adapter is made for each response; it keeps no list of its own and reads the
    // activity's winners field.
    adapter = new SingleWinAdapter(this);
    listView.setAdapter(adapter);
  }

  /**
   * Handle click event
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.topbar_btn_back) {
        finish();
      } else if (id == R.id.optionItem_rl_layout) {
        // Request code 0 must match the check in onActivityResult, otherwise the picked game is
        // ignored.
        Intent intent = new Intent(RankSingleWinActivity.this, GameNameActivity.class);
        intent.putExtra("Source", 4);
        RankSingleWinActivity.this.startActivityForResult(intent, 0);
      }
    }
  };

  private class SingleWinAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    public SingleWinAdapter(Context context) {
      this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      SingleWinRowHolder holder;
      View view;
      if (null == convertView) {
        // Get item view
        view = inflater.inflate(R.layout.celebrity_winnings_list_item, parent, false);

        holder =
            new SingleWinRowHolder((TextView) view.findViewById(R.id.celebrityItem_tv_time),
                (TextView) view.findViewById(R.id.celebrityItem_tv_nickName),
                (TextView) view.findViewById(R.id.celebrityItem_tv_gameName),
                (TextView) view.findViewById(R.id.celebrityItem_tv_award),
                (TextView) view.findViewById(R.id.celebrityItem_tv_points));

        view.setTag(holder);
        // The row is scaled once, at inflation. getView later sets text sizes in pixels that are
        // already multiplied by getLayoutScale, so a 42px dimension at scale 0.5 gives 21px.
        ViewScaler.scaleView(view, AppSetup.getLayoutScale());
      } else {
        view = convertView;
        holder = (SingleWinRowHolder) view.getTag();
      }

      GameRankApi.GameRank gameRank = null;
      // The title row at position 0 has to match the order of the columnTitles entries. The layout
      // ids do not match what they display: celebrityItem_tv_time holds the rank, _award holds
      // rankData and _points holds seatId.
      if (position == 0) {
        holder.rankView.setText(columnTitles[0]);
        holder.nickNameView.setText(columnTitles[1]);
        holder.gameNameView.setText(columnTitles[2]);
        holder.awardView.setText(columnTitles[3]);
        holder.seatView.setText(columnTitles[4]);

        holder.rankView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (float) (getResources().getDimension(R.dimen.text_size_14sp) * AppSetup
                .getLayoutScale()));
        holder.nickNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (float) (getResources().getDimension(R.dimen.text_size_14sp) * AppSetup
                .getLayoutScale()));
        holder.gameNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (float) (getResources().getDimension(R.dimen.text_size_14sp) * AppSetup
                .getLayoutScale()));
        holder.awardView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (float) (getResources().getDimension(R.dimen.text_size_14sp) * AppSetup
                .getLayoutScale()));
        holder.seatView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (float) (getResources().getDimension(R.dimen.text_size_14sp) * AppSetup
                .getLayoutScale()));
        holder.rankView.setTextColor(getResources().getColor(R.color.c5_gray_03));
        holder.nickNameView.setTextColor(getResources().getColor(R.color.c5_gray_03));
        holder.gameNameView.setTextColor(getResources().getColor(R.color.c5_gray_03));
        holder.seatView.setTextColor(getResources().getColor(R.color.c5_gray_03));
        holder.awardView.setTextColor(getResources().getColor(R.color.c5_gray_03));
      } else {
        // The title row takes position 0, so adapter position p shows winners.get(p - 1), and the
        // first winner appears at position 1.
        gameRank = (GameRankApi.GameRank) getItem(position - 1);

        holder.rankView.setText(String.valueOf(gameRank.rankNo));
        holder.nickNameView.setText(gameRank.nickName);
        holder.gameNameView.setText(gameRank.gameName);
        // rankData and seatID are shown through String.valueOf, with no digit grouping or decimal
        // trimming.
        holder.awardView.setText(String.valueOf(gameRank.rankData));
        holder.seatView.setText(String.valueOf(gameRank.seatID));
        holder.nickNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (float) (getResources().getDimension(R.dimen.text_size_mini) * AppSetup.getLayoutScale()));
        holder.rankView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (float) (getResources().getDimension(R.dimen.text_size_mini) * AppSetup.getLayoutScale()));
        holder.awardView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            (float) (getResources().getDimension(R.dimen.text_size_mini) * AppSetup.getLayoutScale()));

        holder.rankView.setTextColor(getResources().getColor(R.color.c2_black_01));
        holder.nickNameView.setTextColor(getResources().getColor(R.color.c2_black_01));
        holder.gameNameView.setTextColor(getResources().getColor(R.color.c2_black_01));
        holder.seatView.setTextColor(getResources().getColor(R.color.c2_black_01));
        holder.awardView.setTextColor(getResources().getColor(R.color.c2_black_01));
      }

      // Set color for first 3 record
      if (position == 0) {
        view.setBackgroundResource(R.drawable.system_table_bg_top);
        holder.rankView.setBackgroundResource(android.R.color.transparent);
      } else if (gameRank.rankNo == 1) {
        UiUtils.setBackgroundCompat(view, null);
        holder.rankView.setText("");
        view.setBackgroundColor(getResources().getColor(R.color.cB));
        holder.rankView.setBackgroundResource(R.drawable.option_crown1);
      } else if (gameRank.rankNo == 2) {
        UiUtils.setBackgroundCompat(view, null);
        holder.rankView.setText("");
        view.setBackgroundColor(getResources().getColor(R.color.cC));
        holder.rankView.setBackgroundResource(R.drawable.option_crown2);
      } else if (gameRank.rankNo == 3) {
        UiUtils.setBackgroundCompat(view, null);
        holder.rankView.setText("");
        view.setBackgroundColor(getResources().getColor(R.color.cD));
        holder.rankView.setBackgroundResource(R.drawable.option_crown3);
      } else {
        // Alternate the row backgrounds
        if ((position % 2) == 1) {
          view.setBackgroundResource(R.drawable.common_selector_list_bg1);
          holder.rankView.setBackgroundResource(android.R.color.transparent);
        } else {
          view.setBackgroundResource(R.drawable.common_selector_list_bg2);
          holder.rankView.setBackgroundResource(android.R.color.transparent);
        }
      }

      return view;
    }

    @Override
    public int getCount() {
      // The extra row is the title row; with no winners, as after an error, the list shows only
      // that row.
      return winners.size() + 1;
    }

    @Override
    public Object getItem(int position) {
      return winners.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    // Prevent the list cell from highlighting.
    @Override
    public boolean isEnabled(int position) {
      return false;
    }

    private class SingleWinRowHolder {
      private TextView rankView;
      private TextView nickNameView;
      private TextView gameNameView;
      private TextView awardView;
      private TextView seatView;

      public SingleWinRowHolder(TextView rankView, TextView nickNameView, TextView gameNameView,
          TextView awardView, TextView seatView) {
        this.rankView = rankView;
        this.nickNameView = nickNameView;
        this.gameNameView = gameNameView;
        this.awardView = awardView;
        this.seatView = seatView;
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Nothing is handled when isSessionInvalid reports true, so no reload starts.
    if (isSessionInvalid()) {
      return;
    }

    // Only the game picker started with request code 0 is handled, and its data carries "GameName"
    // and "GameId". winners is cleared before loadRankData because onSuccess appends.
    if (resultCode == Activity.RESULT_OK && requestCode == 0) {
      winners.clear();
      gameNameView.setText(data.getStringExtra("GameName"));
      this.gameId = data.getIntExtra("GameId", -1);
      loadRankData();
    }
  }

  private void loadRankData() {
    // Progress is shown for every load, the first one and each game change, and both callback
    // branches dismiss it.
    showProgress(getString(R.string.progress_message_loading));
    GetSingleWinRankRequest request = new GetSingleWinRankRequest(rankCallback);
    request.setParameter(gameId, 100);
    request.send();
  }

  private GetSingleWinRankRequest.Listener rankCallback = new GetSingleWinRankRequest.Listener() {
    @Override
    public void onSuccess(List<GameRankApi.GameRank> list) {
      // The rows are added before the new adapter is created, so it shows them at once.
      winners.addAll(list);
      dismissProgress();
      setupAdapter();

    }

    @Override
    public void onError(String error) {
      RemoteLogger.error("receive get single win rank response Error:\n" + error);
      dismissProgress();
      // The adapter is still set on error, so the list shows its title row; winners is empty at
      // this point on the first load and after the clear in onActivityResult.
      setupAdapter();
    }
  };
}
