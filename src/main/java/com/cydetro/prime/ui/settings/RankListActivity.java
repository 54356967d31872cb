/*
 * Shows a ranking table whose source depends on the "rank_type" intent extra: types 1 and 2 load a
 * ranking list, and type 3 loads an activity ranking with its own hint header. initData reads the
 * extra, sets up the top bar, the list header and the footer, shows a progress dialog and sends
 * one request. The response callback fills rankItems, dismisses the progress and, on the paths
 * that call setupAdapter, installs a new RankAdapter. The adapter puts a column title row at
 * position 0 and shifts every data row down by one, and it reads rankType to choose the title of
 * the points column.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import sgt.utils.device.RemoteLogger;
import sgt.utils.device.UiUtils;
import sgt.utils.website.api.RankApi;
import sgt.utils.website.api.RankListApi;
import sgt.utils.website.request.GetActivityRankRequest;
import sgt.utils.website.request.GetRankListRequest;

public class RankListActivity extends TopBarActivity {

  private ListView listView = null;
  private TextView noRecordView = null;
  private List<RankItem> rankItems = new ArrayList<RankItem>();
  private RankAdapter adapter = null;

  /**
   * Ranking kind, read from the "rank_type" extra and defaulting to 2 when the extra is absent.
   * Types 1 and 2 use the ranking list request and 3 uses the activity ranking request, and
   * getView picks the points column title from it.
   */
  private int rankType = 2;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_only_listview;
  }

  @Override
  protected void initData() {
    Intent intent = this.getIntent();
    rankType = intent.getIntExtra("rank_type", 2);

    initTopBar();

    showProgress(getString(R.string.progress_message_loading));

    // Values other than 1, 2 and 3 take neither branch, so no header is built and no request is
    // sent.
    if (rankType == 1 || rankType == 2) {
      initHeaderView(getString(R.string.rank_hint_update_per_hour));

      GetRankListRequest request = new GetRankListRequest(rankListCallback);
      // Types 1 and 2 share this request and are told apart only by the rankType passed as its
      // first parameter.
      request.setParameter(rankType, 0);
      request.send();
    } else if (rankType == 3) {
      initHeaderView(getString(R.string.rank_hint_update_per_hour_with_activity));

      GetActivityRankRequest request = new GetActivityRankRequest(activityRankCallback);
      request.setParameter(rankType);
      request.send();
    }
  }

  /**
   * Initiate the title bar
   */
  private void initTopBar() {
    // The title comes from the "title" extra of the same intent that carries rank_type.
    Intent intent = this.getIntent();
    String title = intent.getStringExtra("title");

    this.setTitleText(title);
    this.setBackTextRes(R.string.topbar_btn_back);
    this.setBackClickListener(backClickListener);
    this.setNextVisible(false);
  }

  /**
   * Initiate the header of list
   */
  private void initHeaderView(String hint) {
    // Create header of activity
    AbsListView.LayoutParams headerHintParams =
        new AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (int) getResources().getDimension(R.dimen.common_40dp_height));

    // The hint header and the spacer footer are added as unselectable views, with null data and
    // isSelectable false. They are attached here, before either callback calls setAdapter.
    TextView headerHintView = new TextView(this);
    headerHintView.setTextColor(getResources().getColor(R.color.c3_gray_01));
    headerHintView.setTextSize(
        TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
    headerHintView.setGravity(Gravity.CENTER);
    headerHintView.setLayoutParams(headerHintParams);
    ViewScaler.scaleView(headerHintView, AppSetup.getLayoutScale());

    // Create footer of list
    AbsListView.LayoutParams footerParams =
        new AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (int) getResources().getDimension(R.dimen.common_margin_thin));

    View footerView = new View(this);
    footerView.setLayoutParams(footerParams);
    ViewScaler.scaleView(footerView, AppSetup.getLayoutScale());

    // Initiate the list
    listView = (ListView) findViewById(R.id.onlyList_lv_myList);
    headerHintView.setText(hint);
    listView.addHeaderView(headerHintView, null, false);
    listView.addFooterView(footerView, null, false);

    // Only the activity-ranking callback changes the visibility or text of noRecordView.
    noRecordView = (TextView) findViewById(R.id.onlyList_tv_noRecord);
  }

  /**
   * Setup the list adapter
   */
  private void setupAdapter() {
    // The adapter holds the activity's own rankItems list rather than a copy, so this must run
    // after the callback has appended the rows.
    adapter = new RankAdapter(this, rankItems);
    listView.setAdapter(adapter);
  }

  /**
   * Handle click event
   */
  private View.OnClickListener backClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.topbar_btn_back) {
        finish();
      }
    }
  };

  /**
   * Get rank list callback
   */
  private GetRankListRequest.Listener rankListCallback = new GetRankListRequest.Listener() {
    @Override
    public void onSuccess(List<RankListApi.RankRow> list) {

      dismissProgress();

      // Each RankRow becomes a RankItem: rowNo is the rank, nickName is the name, and data is the
      // points string that getView later parses as a number.
      for (RankListApi.RankRow row : list) {
        RankItem item = new RankItem();
        item.rank = row.rowNo;
        item.name = row.nickName;
        item.points = row.data;
        rankItems.add(item);
      }

      setupAdapter();
    }

    @Override
    public void onError(String error) {

      RemoteLogger.error("receive get rank list response Error:\n" + error);
      dismissProgress();
      // On failure the adapter is still set while rankItems is empty, so getCount returns 1 and
      // only the column title row shows.
      setupAdapter();
    }
  };

  /**
   * Get activity rank callback
   */
  private GetActivityRankRequest.Listener activityRankCallback =
      new GetActivityRankRequest.Listener() {
        @Override
        public void onActivityRankLoaded(RankApi.RankResult rankResult) {
          dismissProgress();

          // A resultCode of 0 fills the list and hides the empty message, 1 shows the
          // rank_activity_uninitiated text, and any other code shows the no-record hint. No
          // adapter is set on the non-zero paths or in onError.
          if (rankResult.resultCode == 0) {
            noRecordView.setVisibility(View.GONE);

            for (RankApi.RankEntry entry : rankResult.entries) {
              RankItem item = new RankItem();
              item.rank = entry.rowNo;
              item.name = entry.nickName;
              // totalWin is stored as text so that activity rows share the points field with the
              // list rows; getView parses it back.
              item.points = String.valueOf(entry.totalWin);

              rankItems.add(item);
            }

            setupAdapter();
          } else if (rankResult.resultCode == 1) {
            noRecordView.setVisibility(View.VISIBLE);
            noRecordView.setText(getString(R.string.rank_activity_uninitiated));
          } else {
            noRecordView.setVisibility(View.VISIBLE);
            noRecordView.setText(getString(R.string.search_norecord_hint));
          }
        }

        @Override
        public void onError(String error) {
          RemoteLogger.error("receive get rank list response Error:\n" + error);
          dismissProgress();
          noRecordView.setVisibility(View.VISIBLE);
          noRecordView.setText(getString(R.string.search_norecord_hint));
        }
      };

  /**
   * The Class RankItem
   */
  public static final class RankItem {
    /**
     * rank drives the crown styling for ranks 1 to 3 in getView, and points must hold text that
     * Double.parseDouble accepts.
     */
    public int rank;
    public String name;
    public String points;
  }

  /**
   * The Class RankAdapter
   */
  private class RankAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<RankItem> items;

    public RankAdapter(Context context, List<RankItem> items) {
      this.inflater = LayoutInflater.from(context);
      this.items = items;
    }

    @Override
    public int getCount() {
      // The extra row holds the column titles, so data item p - 1 is drawn at adapter position p.
      return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view;
      RankRowHolder holder;

      if (convertView == null) {
        view = inflater.inflate(R.layout.facaijin_list_item, parent, false);

        holder =
            new RankRowHolder(
                (TextView) view.findViewById(R.id.facaijinItem_tv_number),
                (TextView) view.findViewById(R.id.facaijinItem_tv_name),
                (TextView) view.findViewById(R.id.facaijinItem_tv_points));

        view.setTag(holder);

        // Set numberView's width.
        LinearLayout.LayoutParams params =
            (LinearLayout.LayoutParams) holder.numberView.getLayoutParams();
        // Changes the layout params object the number view already holds, fixing its width before
        // scaleView runs over the whole row.
        params.width = (int) getResources().getDimension(R.dimen.rank_number_width);

        ViewScaler.scaleView(view, AppSetup.getLayoutScale());
      } else {
        view = convertView;
        holder = (RankRowHolder) view.getTag();
      }

      RankItem item = null;

      if (position == 0) {
        // Title row: the column labels are drawn in gray, and the third label is chosen by
        // rankType (score for 1, point for 2, total win for 3).
        holder.numberView.setText(getString(R.string.rank_rank));
        holder.nameView.setText(getString(R.string.rank_user));
        if (rankType == 1) {
          holder.pointsView.setText(getString(R.string.rank_score));
        } else if (rankType == 2) {
          holder.pointsView.setText(getString(R.string.rank_point));
        } else if (rankType == 3) {
          holder.pointsView.setText(getString(R.string.rank_total_win));
        }
        holder.numberView.setTextColor(getResources().getColor(R.color.c5_gray_03));
        holder.nameView.setTextColor(getResources().getColor(R.color.c5_gray_03));
        holder.pointsView.setTextColor(getResources().getColor(R.color.c5_gray_03));
      } else {
        holder.numberView.setTextColor(getResources().getColor(R.color.c2_black_01));
        holder.nameView.setTextColor(getResources().getColor(R.color.c2_black_01));
        holder.pointsView.setTextColor(getResources().getColor(R.color.c2_black_01));

        if (items.size() > 0) {
          item = items.get(position - 1);
        }

        // Rank Number
        holder.numberView.setText(getString(R.string.rank_no, item.rank));
        // User name
        holder.nameView.setText(item.name);
        // User Points
        String str = String.format("%,.2f", Double.parseDouble(item.points));
        // Example: points "12345.678" formats as "12,345.68" where "." is the decimal separator,
        // and splitting on that separator keeps "12,345". "0.999" rounds to "1.00" and shows "1".
        // Pattern.quote is needed because "." is a regex wildcard, and String.format and
        // DecimalFormatSymbols both use the default locale, so their separators agree.
        String[] parts =
            str.split(
                Pattern.quote(
                    String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator())));

        holder.pointsView.setText(parts[0]);
        // Clears any crown background that a recycled view still carries from a top-three row;
        // ranks 1 to 3 set it again below.
        UiUtils.setBackgroundCompat(holder.numberView, null);
      }

      // Set front 3 color and number view color
      if (position == 0) {
        view.setBackgroundResource(R.drawable.system_table_bg_top);
        holder.numberView.setBackgroundResource(android.R.color.transparent);
      } else if (item.rank == 1) {
        UiUtils.setBackgroundCompat(view, null);

        holder.numberView.setText("");
        view.setBackgroundColor(getResources().getColor(R.color.cB));
        holder.numberView.setBackgroundResource(R.drawable.option_crown1);
      } else if (item.rank == 2) {
        UiUtils.setBackgroundCompat(view, null);
        holder.numberView.setText("");
        view.setBackgroundColor(getResources().getColor(R.color.cC));
        holder.numberView.setBackgroundResource(R.drawable.option_crown2);
      } else if (item.rank == 3) {
        UiUtils.setBackgroundCompat(view, null);
        holder.numberView.setText("");
        view.setBackgroundColor(getResources().getColor(R.color.cD));
        holder.numberView.setBackgroundResource(R.drawable.option_crown3);
      } else {
        // The interlaced color.
        if ((position % 2) == 1) {
          view.setBackgroundResource(R.drawable.common_selector_list_bg1);
        } else {
          view.setBackgroundResource(R.drawable.common_selector_list_bg2);
        }
      }

      return view;
    }

    // Prevent the list cell from highlighting.
    @Override
    public boolean isEnabled(int position) {
      // Returns false for every position, the title row included.
      return false;
    }

    private class RankRowHolder {
      private TextView numberView;
      private TextView nameView;
      private TextView pointsView;

      public RankRowHolder(TextView numberView, TextView nameView, TextView pointsView) {
        this.numberView = numberView;
        this.nameView = nameView;
        this.pointsView = pointsView;
      }
    }
  }
}
