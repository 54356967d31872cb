/*
 * Lists jackpot winners in a table that can be filtered by game. A tappable "select game" header
 * and a blank footer are added to the list first. A GetAppJPListRequest is then sent with gameId,
 * where -1 means all games. Its callback appends the results to the shared winnings list and binds
 * a new WinningsAdapter. Picking a game in GameNameActivity returns through onActivityResult,
 * which clears the list, stores the new name and id, and requests again. The adapter draws a
 * column-title row at position 0, then one row per winner.
 */
package com.cydetro.prime.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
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

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.api.AppJPListApi;
import sgt.utils.website.request.GetAppJPListRequest;

public class CelebrityWinningsActivity extends TopBarActivity {
    /**
     * The order must match the time, nickname, game, award and points columns that getView fills
     * on the title row.
     */
    private int[] rankTitleIds = new int[]{
            R.string.rank_time,
            R.string.rank_nickname,
            R.string.rank_game,
            R.string.rank_awardName,
            R.string.rank_bonus
    };

    private ListView listView = null;
    private RelativeLayout headerLayout = null;
    private TextView gameNameText = null;
    // 游戏条件查询的游戏ID(全游戏时游戏ID为-1)
    private int gameId = -1;
    /**
     * Stays null until the first response, success or error, reaches bindAdapter.
     */
    private WinningsAdapter adapter = null;
    // 中奖名人堂列表
    private List<AppJPListApi.AppJPItem> winnings = new ArrayList<>();

	@Override
    protected int getLayoutId() {
        return R.layout.activity_only_listview;
    }
	
    @Override
    protected void initData() {
        // The header and footer must be added before bindAdapter sets the adapter; older ListView
        // versions accept header views only before setAdapter.
        initTopBar();
        addGameFilterHeader();

        // 请求资料后,创建Adapter,并Bind到ListView上
        showProgress(getString(R.string.progress_message_loading));
        // The first query uses the initial gameId of -1, which covers all games.
        GetAppJPListRequest request = new GetAppJPListRequest(rankCallback);
        request.setParameter(gameId);
        request.send();
    }

    /*
     * 初始化TopBar
     */
    private void initTopBar() {
        setTitleText(getString(R.string.rank_title_jpWin));
        setBackTextRes(R.string.topbar_btn_back);
        setBackClickListener(clickListener);
        setNextVisible(false);
    }

    /*
     * 新增ListView顶端游戏名称过滤条件的Header
     */
    private void addGameFilterHeader() {
        // Wraps the inflated option row in an outer layout, so the row gets side margins and the
        // wrapper gets top and bottom padding.
        RelativeLayout headerMainLayout = new RelativeLayout(this);
        View optionItemView = View.inflate(this, R.layout.common_list_option, null);

        // 代入游戏名称与侦听器
        headerLayout = (RelativeLayout)optionItemView.findViewById(R.id.optionItem_rl_layout);
        headerLayout.setBackgroundResource(R.drawable.common_selector_list_black);
        // Only the inner row takes clicks; the header itself is added as not selectable, so list
        // item clicks never fire for it.
        headerLayout.setOnClickListener(clickListener);

        gameNameText = (TextView)optionItemView.findViewById(R.id.optionItem_tv_finish);
        gameNameText.setVisibility(View.VISIBLE);
        gameNameText.setText(R.string.rank_allGame);
        gameNameText.setTextColor(getResources().getColor(R.color.c1_white_01));

        // 代入【选择游戏】文字及箭头
        TextView titleWord = (TextView) optionItemView.findViewById(R.id.optionItem_tv_title);  //标题
        titleWord.setText(R.string.rank_selectGame); //标题名称
        titleWord.setTextColor(getResources().getColor(R.color.c5_gray_03));

        ImageView rightArrow = (ImageView) optionItemView.findViewById(R.id.optionItem_iv_arrow); //箭头
        rightArrow.setImageResource(R.drawable.system_main_item_next_page); //箭头图示
        rightArrow.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams optionItemParams = new RelativeLayout.
                LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().
                getDimension(R.dimen.settings_list_height));  //元件的长宽

        optionItemParams.leftMargin = (int) getResources().
                getDimension(R.dimen.common_margin_thin);   //左边距
        optionItemParams.rightMargin =(int) getResources().
                getDimension(R.dimen.common_margin_thin);   //右边距

        headerMainLayout.addView(optionItemView, optionItemParams);
        int headerLayoutPadding = (int) getResources()
                .getDimension(R.dimen.common_margin_thin);
        headerMainLayout.setPadding(0, headerLayoutPadding,
                0,headerLayoutPadding);

        // The header is built from raw dimension values and then scaled as a whole by the app's
        // layout scale.
        ViewScaler.scaleView(headerMainLayout,
                AppSetup.getLayoutScale());
        // 新增 Footer (在ListView 的底部空一段）
        AbsListView.LayoutParams listViewFooterParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().
                getDimension(R.dimen.common_margin_thin));
        // This blank view only adds space below the last row; like the header, it is added as not
        // selectable.
        View listViewFooterView = new View(this);
        listViewFooterView.setLayoutParams(listViewFooterParams);

        listView = (ListView) findViewById(R.id.onlyList_lv_myList);
        listView.addHeaderView(headerMainLayout, null, false);
        listView.addFooterView(listViewFooterView, null, false);
        listView.setHeaderDividersEnabled(false);
    }

    /**
     * 綁定中奖名人堂列表适配器
     */
    private void bindAdapter() {
        // A new adapter is created and bound on every response. The old one is simply replaced,
        // and the new one reads the current contents of winnings.
        adapter = new WinningsAdapter(this);
        listView.setAdapter(adapter);
    }

    /*
     * 操作事件的侦听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.topbar_btn_back:
                    finish();
                    break;
                case (R.id.optionItem_rl_layout):
                    // Request code 0 here is the only code that onActivityResult handles.
                    Intent gameListIntent = new Intent(
                            CelebrityWinningsActivity.this, GameNameActivity.class);
                    gameListIntent.putExtra("Source", 5);
                    startActivityForResult(gameListIntent, 0);
                    break;
            }
        }
    };

	 /*
     * 取得GetAppJPListRequest 回复讯息
     */
    private GetAppJPListRequest.Listener rankCallback = new GetAppJPListRequest.Listener() {
        @Override
        public void onAppJPListLoaded(List<AppJPListApi.AppJPItem> winnings) {
	        // Appends rather than replaces; correctness relies on onActivityResult clearing the
	        // list before each new query.
	        CelebrityWinningsActivity.this.winnings.addAll(winnings);
            dismissProgress();
            bindAdapter();
        }

        @Override
        public void onError(String status) {
            // The adapter is still bound on error, so the list shows the title row with no
            // winners, or whatever rows remain in winnings.
            RemoteLogger.error("receive get rank list response Error:\n" + status);
            dismissProgress();
	        bindAdapter();
        }
    };

    /**
     * GetActivityResult (从游戏选单页面获得游戏讯息)
     *
     * @param requestCode 请求代码
     * @param resultCode  回传代码
     * @param intent      回传讯息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // session 失效时不再处理
        if (isSessionInvalid()) return;

        // A cancelled game picker leaves the filter and the current rows unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case (0):
	                // Cleared before the request so the new game's results do not pile onto the
	                // old rows.
	                winnings.clear();

                    // 游戏名称
                    gameNameText.setText(intent.getStringExtra("GameName"));
                    // 游戏条件查询的游戏ID(全游戏时游戏ID为-1)
                    gameId = intent.getIntExtra("GameId", -1);

	                showProgress(getString(R.string.progress_message_loading));
	                GetAppJPListRequest request = new GetAppJPListRequest(rankCallback);
	                request.setParameter(gameId);
	                request.send();
                    break;
            }
        }
    }

	private class WinningsAdapter extends BaseAdapter {

	    private final LayoutInflater inflater;

	    public WinningsAdapter(Context context) {
	        this.inflater = LayoutInflater.from(context);
	    }

	    @Override
	    public int getCount() {
	        // The extra 1 is the column-title row, so an empty list still shows one row.
	        return CelebrityWinningsActivity.this.winnings.size() + 1;
	    }

	    @Override
	    public Object getItem(int i) {
	        // Callers pass the list index, not the list position; getView subtracts 1 for the
	        // title row before calling this.
	        return CelebrityWinningsActivity.this.winnings.get(i);
	    }

	    @Override
	    public long getItemId(int i) {
	        return i;
	    }

	    @Override
	    public boolean isEnabled(int i) {
	        // No row reacts to touch; the table is display only.
	        return false;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;

	        // A new view is scaled once when inflated, and a recycled view keeps that scale, so
	        // scaling is not applied twice.
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.celebrity_winnings_list_item, parent, false);
	            holder = new ViewHolder((TextView) convertView.findViewById(R.id
			            .celebrityItem_tv_time), (TextView) convertView.findViewById(R.id
			            .celebrityItem_tv_nickName), (TextView) convertView.findViewById(R.id
			            .celebrityItem_tv_gameName), (TextView) convertView.findViewById(R.id
			            .celebrityItem_tv_award), (TextView) convertView.findViewById(R.id
			            .celebrityItem_tv_points));
	            convertView.setTag(holder);
	            // 为Item设置比例大小
	            ViewScaler.scaleView(convertView, AppSetup.getLayoutScale());
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

	        // Both branches set every text size and color, because a recycled view may come from
	        // the other kind of row and would otherwise keep its styling.
	        if (position == 0) {
                holder.timeText.setText(rankTitleIds[0]);
                holder.nicknameText.setText(rankTitleIds[1]);
                holder.gameText.setText(rankTitleIds[2]);
                holder.awardText.setText(rankTitleIds[3]);
                holder.pointsText.setText(rankTitleIds[4]);
                holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().
                        getDimension(R.dimen.text_size_small) * AppSetup.getLayoutScale()));
                holder.awardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().
                        getDimension(R.dimen.text_size_small) * AppSetup.getLayoutScale()));
                holder.timeText.setTextColor(getResources().getColor(R.color.c5_gray_03));
                holder.nicknameText.setTextColor(getResources().getColor(R.color.c5_gray_03));
                holder.gameText.setTextColor(getResources().getColor(R.color.c5_gray_03));
                holder.pointsText.setTextColor(getResources().getColor(R.color.c5_gray_03));
                holder.awardText.setTextColor(getResources().getColor(R.color.c5_gray_03));
	        } else {
		        // Position 1 is the first winner, at index 0.
		        AppJPListApi.AppJPItem winItem = (AppJPListApi.AppJPItem) getItem(position - 1);
                holder.timeText.setText(winItem.time);
                holder.nicknameText.setText(winItem.nickname);
                holder.gameText.setText(winItem.gameName);
                holder.awardText.setText(winItem.awardName);
                Locale locale = Locale.getDefault();
                // bonus is formatted with grouping and two decimals in the default locale, then
                // split on that locale's decimal separator to keep only the whole part. For
                // example, "1234567.891" gives "1,234,567.89" in an English locale, which is shown
                // as "1,234,567". Pattern.quote is needed because "." is a regex metacharacter. A
                // non-numeric bonus makes parseDouble throw.
                String[] points = String.format(locale, "%,.2f", Double.parseDouble(winItem.bonus)).split(
                        Pattern.quote(String.valueOf(DecimalFormatSymbols.getInstance(locale).getDecimalSeparator())));
		        holder.pointsText.setText(points[0]);
                holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().
                        getDimension(R.dimen.text_size_mini) * AppSetup.getLayoutScale()));
                holder.awardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().
                        getDimension(R.dimen.text_size_mini) * AppSetup.getLayoutScale()));
                holder.timeText.setTextColor(getResources().getColor(R.color.c2_black_01));
                holder.nicknameText.setTextColor(getResources().getColor(R.color.c2_black_01));
                holder.gameText.setTextColor(getResources().getColor(R.color.c2_black_01));
                holder.pointsText.setTextColor(getResources().getColor(R.color.c2_black_01));
                holder.awardText.setTextColor(getResources().getColor(R.color.c2_black_01));
	        }

	        // The title row has its own background; after it, rows alternate, so position 1, the
	        // first winner, uses bg1 and position 2 uses bg2.
	        if (position == 0) {
	            convertView.setBackgroundResource(R.drawable.system_table_bg_top);
	        } else if (position % 2 == 1) {
	            convertView.setBackgroundResource(R.drawable.common_selector_list_bg1);
	        } else {
	            convertView.setBackgroundResource(R.drawable.common_selector_list_bg2);
	        }
	        return convertView;
	    }

	    /**
	     * Caches the five column views on the row's tag, so a recycled row skips findViewById.
	     */
	    private class ViewHolder {
	        private TextView timeText;
	        private TextView nicknameText;
	        private TextView gameText;
	        private TextView awardText;
	        private TextView pointsText;

	        public ViewHolder(TextView timeText, TextView nicknameText, TextView gameText,
	                          TextView awardText, TextView pointsText) {
	            this.timeText = timeText;
	            this.nicknameText = nicknameText;
	            this.gameText = gameText;
	            this.awardText = awardText;
	            this.pointsText = pointsText;
	        }
	    }
	}
}
