/*
 * Shows a paged list of game records for the filters passed in the intent, beneath a header that
 * gives how long records are kept. The first record request is sent only from the callback of the
 * keep-date request. Load-more appends pages of 30 rows to records, a list the adapter reads
 * directly. Once 50 pages are held, the oldest page is dropped and pull-to-refresh is turned on to
 * fetch it back, and that drops the last page. A failed status opens an error dialog whose confirm
 * button closes the screen.
 */
package com.cydetro.prime.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import sgt.utils.device.RemoteLogger;
import sgt.utils.device.UiUtils;
import sgt.utils.website.api.BetRecordApi;
import sgt.utils.website.request.GameRecordRequest;
import sgt.utils.website.request.GetPayGameLogDateRequest;

/**
 * Class Description: 遊戲記錄列表
 */
public class GameRecordListActivity extends TopBarActivity {
    /**
     * Only ERROR exists; the type is stored in dialogType so that onConfirm can decide whether to
     * close the screen.
     */
    private enum DialogType {
        ERROR
    }               // DialogType

    private XListView recordListView = null;            // 紀錄列表物件
    private TextView noRecordText = null;               // 無紀錄的提示字串
    private TextView deadlineText = null;               // 保留期限的字串

    /**
     * The adapter holds this same list object, so rows added or removed here appear after
     * notifyDataSetChanged.
     */
    private List<BetRecordApi.BetRecord> records = new ArrayList<>();       // 遊戲紀錄資訊列表

    /**
     * Next page number for load-more. It starts at 1, goes up after each non-empty page and goes
     * down when a refresh drops the last page.
     */
    private int page = 1;                           // 目前頁數
    /**
     * Count of pages dropped from the top of records. Since the first page sent is 1, this also
     * equals the number of the newest dropped page, which is the page refresh asks for.
     */
    private int pageOffset = 0;                     // 目前上方索引的資料頁數
    /**
     * Stays null until the first non-empty page arrives, and the callbacks use that null check to
     * tell the first load apart.
     */
    private RecordAdapter adapter = null;           // RecordAdapter 物件

    /**
     * -999 is the value used when the intent lacks the extra, and it is sent to the server
     * unchanged.
     */
    private int gameAreaType = -999;                // 遊戲區域的類別
    private int gameId = -999;                      // 遊戲的代碼
    private String startDate = null;                // 查詢起始日期
    private String endDate = null;                  // 查詢結束日期

    private DialogType dialogType = DialogType.ERROR;

    /**
     * 初始化參數內容
     */
    @Override
    protected void initData() {
        // Filters are read first because every record request in this class sends these four
        // values.
        gameAreaType = getIntent().getIntExtra("GameAreaType", -999);
        gameId = getIntent().getIntExtra("GameId", -999);
        startDate = getIntent().getStringExtra("StartDate");
        endDate = getIntent().getStringExtra("EndDate");

        // Views are built before any request is sent, because every callback touches
        // recordListView, deadlineText or noRecordText.
        initTopBar();
        initViews();

        // 取得保留期限的日期
        showProgress(getString(R.string.progress_message_loading));
        // The progress shown here is dismissed by the record callbacks, or by the keep-date error
        // path, which sends no record request.
        new GetPayGameLogDateRequest(deadlineCallback).send();
    }

    /**
     * 初始化 TopBar
     */
    private void initTopBar() {
        // 設置 Title 文字
        setTitleRes(R.string.settings_gameRecord);
        // 設置 BackView 文字
        setBackTextRes(R.string.topbar_btn_back);
        // 設置 Back 按鈕點擊事件
        setBackClickListener(backClickListener);
        // 隱藏 NextView
        setNextVisible(false);
    }

    /**
     * 初始化使用者操作介面相關物件設定
     */
    private void initViews() {
        noRecordText = (TextView) findViewById(R.id.onlyXList_tv_noRecord);

        // XListView 的 Header
        RelativeLayout header = new RelativeLayout(this);
        // The keep-date text sits in a header row above the table. It is set or hidden only after
        // deadlineCallback runs.
        deadlineText = new TextView(this);
        deadlineText.setTextColor(getResources().getColor(R.color.c3_gray_01));
        deadlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_system_button));
        deadlineText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams deadlineLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        deadlineLp.topMargin = (int) getResources().getDimension(R.dimen.common_margin_tiny);
        deadlineLp.bottomMargin = (int) getResources().getDimension(R.dimen.common_margin_tiny);
        header.addView(deadlineText, deadlineLp);
        // The header is built with raw pixel dimensions, so the whole header is scaled by the app
        // layout scale, like each list row.
        ViewScaler.scaleView(header, AppSetup.getLayoutScale());

        // XListView 的 Footer
        AbsListView.LayoutParams footerLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int) getResources().getDimension(R.dimen.common_margin_normal));
        // The footer is an empty view with the normal margin height, added only as spacing below
        // the last row.
        View footer = new View(this);
        footer.setLayoutParams(footerLp);
        ViewScaler.scaleView(footer, AppSetup.getLayoutScale());

        recordListView = (XListView) findViewById(R.id.onlyXList_lv_myList);
        // Passing false makes the header and footer unselectable. Both are added here, before
        // initAdapter sets the adapter.
        recordListView.addHeaderView(header, null, false);
        recordListView.addFooterView(footer, null, false);
        recordListView.setPullLoadEnable(true);             // 設置底端加載更多功能啟用
        // Refresh starts off, because nothing has been dropped from the top yet. The trim step in
        // loadMoreCallback turns it on.
        recordListView.setPullRefreshEnable(false);         // 設置加載更新功能不啟用
        recordListView.setXListViewListener(listListener);
    }

    /**
     * 初始化 Adapter
     */
    private void initAdapter() {
        // Called only once, from the first non-empty page. Later pages reach the screen through
        // notifyDataSetChanged.
        adapter = new RecordAdapter(this, records);
        recordListView.setAdapter(adapter);
    }

    /**
     * 顯示提示窗
     *
     * @param title		Dialog 的標題文字內容
     * @param message		Dialog 的內容訊息文字內容
     * @param type		Dialog 準備要顯示的類型
     */
    protected void showDialog(String title, String message, DialogType type) {
        // A response can arrive after the screen starts closing, and this stops a dialog from
        // opening on a window that is going away.
        if (isFinishing()) {
            return;
        }

        dialogType = type;

        // The dialog has one confirm button, and every button of it is handled by dialogListener.
        CommonDialog commonDialog = createDialog(this, CommonDialog.Style.SINGLE);
        commonDialog.setTitleText(title);
        commonDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        commonDialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);
        commonDialog.setListener(dialogListener);

        commonDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_only_xlistview;
    }

    // Listener ＆ Callback

    /**
     * TopBar 中 Back View 的點擊事件
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener is also registered for the top bar back view, so the id is checked
            // before closing.
            if (view.getId() == R.id.topbar_btn_back) {
                finish();
            }
        }
    };

    /**
     * 使用者互動接口
     */
    private XListView.IXListViewListener listListener= new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // 置頂動作
            GameRecordRequest request = new GameRecordRequest(refreshCallback);
            // Asks for page number pageOffset, which is the newest page dropped from the top.
            request.setParameter(pageOffset, 30, startDate, endDate, gameId, gameAreaType);
            request.send();
        }

        @Override
        public void onLoadMore() {
            // 置底動作
            GameRecordRequest request = new GameRecordRequest(loadMoreCallback);
            // Asks for the next page after the last one held, from the counter that
            // loadMoreCallback advances.
            request.setParameter(page, 30, startDate, endDate, gameId, gameAreaType);
            request.send();
        }
    };

    /**
     * 提示窗的 Listener 設置
     */
    private CommonDialog.OnConfirmListener dialogListener = new CommonDialog.OnConfirmListener() {
        /**
         * 關閉對話框
         */
        @Override
        public void onClose() {
            dismissDialog();
        }
        /**
         * 取消鈕點擊事件
         */
        @Override
        public void onCancel() {
            dismissDialog();
        }
        /**
         * 確定鈕點擊事件
         */
        @Override
        public void onConfirm() {
            dismissDialog();

            // ERROR is the only type, so confirming any dialog shown by this class closes the
            // screen.
            if (dialogType == DialogType.ERROR) {
                finish();
            }
        }
    };

    /**
     * 遊戲資料監聽事件
     */
    private GameRecordRequest.Listener loadMoreCallback = new GameRecordRequest.Listener() {
        @Override
        public void onRecordLoaded(int status, String errorCode, int recordCount, List<BetRecordApi.BetRecord> betRecords, String totalCount) {
            // Status 0 means success for record requests. The keep-date request uses 1 instead.
            if (status == 0) {
                if (recordCount > 0) {
                    // page moves forward before the trim check below, so page minus pageOffset
                    // counts the pages now held.
                    page++;

                    records.addAll(betRecords);
                    // A page shorter than 30 rows is the last one, so loading more is turned off.
                    // This 30 must match the page size sent in every request, the 30 rows
                    // trimmed below and the page size assumed in refreshCallback.
                    if (recordCount < 30) {
                        recordListView.setPullLoadEnable(false);
                    }

                    // After 50 full pages page is 51, and 51 - 0 > 50, so pageOffset becomes 1 and
                    // the 30 oldest rows are removed. The list stays at 1500 rows, and refresh can
                    // now fetch page 1 again.
                    if ((page - pageOffset) > 50) {
                        pageOffset++;

                        // 移除舊資料刷新畫面
                        for (int index = 0; index < 30; index++) {
                            records.remove(0);
                        }
                        recordListView.setPullRefreshEnable(true);
                    }

                    // This is the first page, so the adapter is created now. pageOffset is set to
                    // 0 because nothing has been dropped yet.
                    if (adapter == null) {
                        pageOffset = 0;
                        initAdapter();
                    } else {
                        adapter.notifyDataSetChanged();
                        // Both spinners are stopped because this callback runs for the load-more
                        // started by the user.
                        recordListView.stopRefresh();
                        recordListView.stopLoadMore();
                    }
                } else {
                    // 沒有下一頁的資料 -> 禁止下一頁的讀取
                    recordListView.setPullLoadEnable(false);

                    // Only when no page has ever arrived is the empty hint shown. An empty later
                    // page just stops load-more.
                    if (adapter == null) {
                        // 若紀錄為零則顯示無記錄提示
                        recordListView.setVisibility(View.GONE);
                        noRecordText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // The server error code becomes the dialog title. Confirming it closes the screen.
                showDialog(errorCode, null, DialogType.ERROR);
            }

            // This also ends the progress opened in initData, since the first record request comes
            // through this callback.
            dismissProgress();
        }

        @Override
        public void onError(String errorMessage) {
            // On failure the progress and the load-more footer are stopped, and rows already shown remain.
            RemoteLogger.error("receive get game record response Error:\n" + errorMessage);
            dismissProgress();
            recordListView.stopLoadMore();
        }
    };

    /**
     * 遊戲資料刷新事件
     */
    private GameRecordRequest.Listener refreshCallback = new GameRecordRequest.Listener() {
        @Override
        public void onRecordLoaded(int status, String errorCode, int recordCount, List<BetRecordApi.BetRecord> betRecords, String totalCount) {
            if (status == 0) {
                // Moves the window up one page. The newest dropped page is prepended, the rows of
                // the last page are removed, and page goes back by one so the next load-more
                // fetches those rows again.
                pageOffset--;

                // 置頂動作時更換列表移除多餘資料
                List<BetRecordApi.BetRecord> tmpRecords = new ArrayList<>();
                tmpRecords.addAll(records);
                records.clear();
                records.addAll(betRecords);
                records.addAll(tmpRecords);
                // The rows from the last page are dropped. With 1500 rows, 1500 % 30 = 0, so 30
                // are removed. With 1475 rows the last page held 5, so 5 are removed.
                int removeCount = (tmpRecords.size() % 30 == 0) ? 30 : tmpRecords.size() % 30;
                for (int index = 0; index < removeCount; index++) {
                    records.remove(records.size() - 1);
                }
                // page moves back one so that load-more fetches the page just removed from the
                // bottom.
                page--;
                // Load-more comes back on, because the removed tail page can always be loaded
                // again.
                recordListView.setPullLoadEnable(true);

                // At 0 every dropped page is back, so nothing above is left to fetch.
                if (pageOffset == 0) {
                    recordListView.setPullRefreshEnable(false);
                }

                // adapter is not null here, because refresh turns on only after the trim step in
                // loadMoreCallback, which runs after the adapter exists.
                adapter.notifyDataSetChanged();
                recordListView.stopRefresh();
                recordListView.stopLoadMore();
            } else {
                recordListView.stopRefresh();
                showDialog(errorCode, null, DialogType.ERROR);
            }

            dismissProgress();
        }

        @Override
        public void onError(String errorMessage) {
            RemoteLogger.error("receive get game record response Error:\n" + errorMessage);
            dismissProgress();
            recordListView.stopRefresh();

            // 讀取失敗時顯示無記錄提示
            if (records.isEmpty()) {
                recordListView.setVisibility(View.GONE);
                noRecordText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 關於紀錄保留時間的監聽事件
     */
    private GetPayGameLogDateRequest.Listener deadlineCallback = new GetPayGameLogDateRequest.Listener() {
        @Override
        public void onSuccess(int status, String total) {
            // Status 1 means success here. An empty or missing date hides the header text and does
            // not show a blank line.
            if (status == 1) {
                if (total != null && total.length() > 0) {
                    deadlineText.setText(getString(R.string.gameRecord_dealineTime, total));
                } else {
                    deadlineText.setVisibility(View.GONE);
                }
            } else {
                deadlineText.setVisibility(View.GONE);
            }

            // 當告知期限後，紀錄才開始傳遞過來。
            GameRecordRequest request = new GameRecordRequest(loadMoreCallback);
            request.setParameter(page, 30, startDate, endDate, gameId, gameAreaType);
            request.send();
        }

        @Override
        public void onError(String errorMessage) {
            // No record request is sent on this path, so the screen shows only the empty hint.
            RemoteLogger.error("receive get game record response Error:\n" + errorMessage);
            dismissProgress();

            // 讀取失敗時顯示無記錄提示
            recordListView.setVisibility(View.GONE);
            noRecordText.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Class Description: ViewHolder
     */
    private class ViewHolder {
        /**
         * Holds the five cells of one row and is stored as the view tag, so recycled rows skip
         * findViewById.
         */
        private TextView numberText;
        private TextView timeText;
        private TextView gameNameText;
        private TextView roundText;
        private TextView detailText;

        public ViewHolder(TextView number, TextView time, TextView gameName, TextView round, TextView detail) {
            numberText = number;
            timeText = time;
            gameNameText = gameName;
            roundText = round;
            detailText = detail;
        }
    }               // ViewHolder

    /**
     * Class Description: 遊戲紀錄列表的 Adapter，第 0 列為標題列
     */
    private class RecordAdapter extends BaseAdapter {
        /**
         * Position 0 is the column-title row, and position n shows records.get(n - 1), so the
         * count is the size plus one.
         */
        private LayoutInflater inflater;

        private List<BetRecordApi.BetRecord> records;

        public RecordAdapter(Context context, List<BetRecordApi.BetRecord> records) {
            inflater = LayoutInflater.from(context);
            this.records = records;
        }

        @Override
        public boolean isEnabled(int position) {
            // No row can be selected as a whole. Only the detail cell reacts to taps, through its
            // own listener.
            return false;
        }

        @Override
        public int getCount() {
            return records.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes when rows are dropped from the top.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;

            // New rows are inflated, tagged with their holder and scaled once. Recycled rows reuse
            // the tag and are not scaled again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.game_record_list_item, parent, false);
                holder = new ViewHolder((TextView) convertView.findViewById(R.id.gameRecordItem_tv_number),
                        (TextView) convertView.findViewById(R.id.gameRecordItem_tv_time),
                        (TextView) convertView.findViewById(R.id.gameRecordItem_tv_gameName),
                        (TextView) convertView.findViewById(R.id.gameRecordItem_tv_round),
                        (TextView) convertView.findViewById(R.id.gameRecordItem_tv_detail));

                convertView.setTag(holder);
                ViewScaler.scaleView(convertView, AppSetup.getLayoutScale());
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled view may have been a data row, so the title row resets the text size, the
            // background and the click listener of the detail cell.
            if (position == 0) {
                holder.numberText.setText(R.string.gameRecord_number);
                holder.timeText.setText(R.string.gameRecord_time);
                holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.text_system_button) * AppSetup.getLayoutScale()));
                holder.gameNameText.setText(R.string.gameRecord_gameName);
                holder.roundText.setText(R.string.gameRecord_round);
                holder.detailText.setText(R.string.gameRecord_detail);
                UiUtils.setBackgroundCompat(holder.detailText, null);
                holder.detailText.setOnClickListener(null);

                holder.numberText.setTextColor(getResources().getColor(R.color.c5_gray_03));
                holder.timeText.setTextColor(getResources().getColor(R.color.c5_gray_03));
                holder.gameNameText.setTextColor(getResources().getColor(R.color.c5_gray_03));
                holder.roundText.setTextColor(getResources().getColor(R.color.c5_gray_03));
                holder.detailText.setTextColor(getResources().getColor(R.color.c5_gray_03));
            } else {
                holder.numberText.setTextColor(getResources().getColor(R.color.c2_black_01));
                holder.timeText.setTextColor(getResources().getColor(R.color.c2_black_01));
                holder.gameNameText.setTextColor(getResources().getColor(R.color.c2_black_01));
                holder.roundText.setTextColor(getResources().getColor(R.color.c2_black_01));

                final BetRecordApi.BetRecord record = records.get(position - 1);
                // The number shown is the row position in the current list. After the top is
                // trimmed, numbering starts again at 1.
                holder.numberText.setText(Integer.toString(position));
                holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.text_size_mini) * AppSetup.getLayoutScale()));
                holder.timeText.setText(record.betDate);
                holder.gameNameText.setText(String.valueOf(record.gameName));
                holder.roundText.setText(record.roundCode);
                // The detail cell has no text and shows a button image as its background.
                holder.detailText.setText("");
                holder.detailText.setBackgroundResource(R.drawable.option_record_btn_view_0001);
                // A tap opens GameDetailActivity with the fields of the record captured for this
                // row passed as extras.
                holder.detailText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(GameRecordListActivity.this, GameDetailActivity.class);
                        intent.putExtra("GameName", record.gameName);
                        intent.putExtra("Row", record.recNo);
                        intent.putExtra("Time", record.betDate);
                        intent.putExtra("Bet", record.bet);
                        intent.putExtra("BetLM", record.betLm);
                        intent.putExtra("JP", record.getJpMoney);
                        intent.putExtra("Win", record.roundWinlose);
                        intent.putExtra("ReturnLM", record.returnLm);
                        intent.putExtra("RealWinLose", record.realWinlose);
                        intent.putExtra("CurrentLM", record.currentLm);

                        startActivity(intent);
                    }
                });
            }

            // The title row gets the table-top image. Data rows switch between two backgrounds,
            // odd positions first.
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.system_table_bg_top);
            } else {
                if (position%2 == 1) {
                    convertView.setBackgroundResource(R.drawable.common_selector_list_bg1);
                } else {
                    convertView.setBackgroundResource(R.drawable.common_selector_list_bg2);
                }
            }

            return convertView;
        }
    }           // RecordAdapter
}
