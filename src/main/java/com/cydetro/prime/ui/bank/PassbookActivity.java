/*
 * Shows the user's point total and a paged list of deposit records, fetched 30 rows per page
 * through PassbookRequest. Loading more adds the next page through nextPageCallback. When a load
 * brings the held pages to 50, the oldest page is dropped and pull-to-refresh turns on, so
 * prevPageCallback can fetch that page back and drop the newest page instead. firstPage and
 * nextPage bracket the pages held in records, which the adapter shows under a title row. Tapping a
 * record opens PassbookDetailActivity with that record's fields as extras.
 */
package com.cydetro.prime.ui.bank;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.api.DepositRecordApi.DepositRecord;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.PassbookRequest;
import sgt.utils.website.request.PassbookRequest.PassbookListener;

public class PassbookActivity extends TopBarActivity {

    private TextView noRecordView;
    private TextView pointsView;
    private XListView recordList;

    /**
     * The adapter holds this same list, so the callbacks change it in place and then notify; the
     * field is never reassigned.
     */
    private List<DepositRecord> records = new ArrayList<>();
    /**
     * records holds pages firstPage + 1 through nextPage - 1; nextPage is the next page to fetch
     * going forward and firstPage the next page to fetch going back, 0 while nothing has been
     * dropped.
     */
    private int nextPage = 1;
    private int firstPage = 0;
    private PassbookAdapter adapter = null;

    @Override
    protected void
    initData() {
        initTopBar();
        // The views must exist before the request is sent, because the callback works on
        // recordList and noRecordView.
        setupViews();

        showProgress(getString(R.string.progress_message_loading));
        // The first request uses nextPageCallback, which builds the adapter when the first
        // non-empty page arrives.
        PassbookRequest request = new PassbookRequest(nextPageCallback);
        // 30 is the page size. Both callbacks count pages of 30 rows, so these must change
        // together.
        request.setParameter(nextPage, 30);
        request.send();
    }

    private void
    initTopBar() {
        setTitleRes(R.string.passbook_title);
        setBackTextRes(R.string.topbar_btn_back);
        setBackClickListener(backClickListener);
        setNextVisible(false);
    }

    private void
    setupViews() {
        noRecordView = (TextView) findViewById(R.id.laugbe_tv_noRecord);
        pointsView = (TextView) findViewById(R.id.laugbe_tv_point);

        // Shows grouping and no decimals: in an English locale 1234567.6 shows as 1,234,568.
        pointsView.setText(String.format("%,.0f",
                ModelHelper.getDouble(GlobalModel.ProfileSettings.profilePoint)));

        // A spacer the height of the normal margin, scaled like the rest of the layout, pads the
        // top and bottom of the list; passing false for isSelectable keeps it from taking clicks.
        AbsListView.LayoutParams params =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                        , (int) getResources().getDimension(R.dimen.common_margin_normal));
        View divider = new View(this);
        divider.setLayoutParams(params);
        ViewScaler.scaleView(divider, AppSetup.getLayoutScale());

        recordList = (XListView) findViewById(R.id.laugbe_lv_record);
        recordList.addHeaderView(divider, null, false);
        recordList.addFooterView(divider, null, false);
        // Loading more starts enabled; refresh stays off until a page has been dropped from the
        // front.
        recordList.setPullLoadEnable(true);
        recordList.setPullRefreshEnable(false);
        recordList.setXListViewListener(listListener);
        recordList.setOnItemClickListener(itemClickListener);
    }

    private void
    setupAdapter() {
        // Runs once, on the first non-empty page.
        adapter = new PassbookAdapter(PassbookActivity.this, records);
        recordList.setAdapter(adapter);
    }

    @Override
    protected int
    getLayoutId() {
        return R.layout.activity_passbook;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void
        onClick(View source) {
            // Only the top bar's back button closes the screen.
            switch (source.getId()) {

                case R.id.topbar_btn_back:
                    finish();
                    break;

            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void
        onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's first row is the column title row.
            int index = position - recordList.getHeaderViewsCount() - 1;
            // With one header view, the first record sits at position 2 and maps to index 0.
            DepositRecord record = records.get(index);

            Intent detailIntent = new Intent(PassbookActivity.this, PassbookDetailActivity.class);
            detailIntent.putExtra("number", record.rowNo);
            detailIntent.putExtra("date", record.createDate);
            detailIntent.putExtra("name", record.depositsItemDesc);
            detailIntent.putExtra("nickname", record.receiveNickName);
            detailIntent.putExtra("status", record.changeMemo);
            // An income of "0" marks an outgoing record, so the detail screen gets exactly one of
            // in_point and out_point.
            if (!record.income.equals("0")) {
                detailIntent.putExtra("in_point", record.income);
            } else {
                detailIntent.putExtra("out_point", record.outcome);
            }
            detailIntent.putExtra("remainder_point", record.currentPoint);

            startActivity(detailIntent);
        }
    };

    private XListView.IXListViewListener listListener = new XListView.IXListViewListener() {

        @Override
        public void
        onRefresh() {
            // Fetches page firstPage, the page most recently dropped from the front; refresh is
            // enabled only while firstPage is at least 1.
            PassbookRequest request = new PassbookRequest(prevPageCallback);
            request.setParameter(firstPage, 30);
            request.send();
        }

        @Override
        public void
        onLoadMore() {
            // Continues from nextPage, which moves forward only after a non-empty page arrives.
            PassbookRequest request = new PassbookRequest(nextPageCallback);
            request.setParameter(nextPage, 30);
            request.send();
        }
    };

    private PassbookListener nextPageCallback = new PassbookListener() {

        @Override
        public void
        onLoaded(int count, List<DepositRecord> items) {
            // A non-empty page moves nextPage forward and is appended; a page with fewer than 30
            // rows is the last one, so loading more turns off.
            if (count > 0) {
                nextPage += 1;
                records.addAll(items);

                if (count < 30) {
                    recordList.setPullLoadEnable(false);
                }
                // Keep a bounded number of pages in memory by dropping the oldest page.
                if ((nextPage - firstPage) > 50) {
                    // For example, with firstPage 0, loading page 50 makes nextPage 51, and 51 - 0
                    // > 50, so page 1's 30 rows are removed, firstPage becomes 1 and 49 pages
                    // remain.
                    firstPage += 1;
                    for (int i = 0; i < 30; i ++) {
                        records.remove(0);
                    }
                    recordList.setPullRefreshEnable(true);
                }

                // Later pages only notify the adapter and close the list's refresh and load-more
                // indicators, which the first load never opened.
                if (adapter == null) {
                    firstPage = 0;
                    setupAdapter();
                } else {
                    adapter.notifyDataSetChanged();
                    recordList.stopRefresh();
                    recordList.stopLoadMore();
                }
            } else {
                // An empty page ends forward loading; if nothing was ever loaded, the no-record
                // text replaces the list.
                recordList.setPullLoadEnable(false);
                if (records.size() == 0) {
                    recordList.setVisibility(View.GONE);
                    noRecordView.setVisibility(View.VISIBLE);
                }
            }
            // Hides the progress shown by initData, as well as after any later load.
            dismissProgress();
        }

        @Override
        public void
        onError(String message) {
            // nextPage stays the same, so the next pull asks for the same page again.
            RemoteLogger.error("receive get laugbe record response Error:\n" + message);
            dismissProgress();
            recordList.stopLoadMore();
        }

    };

    private PassbookListener prevPageCallback = new PassbookListener() {

        @Override
        public void
        onLoaded(int count, List<DepositRecord> items) {
            // Undoes one trim. The fetched page goes in front, the last page held is removed, and
            // both counters step back one page.
            firstPage -= 1;

            // The fetched rows go before the held ones by way of a copy, because records is the
            // adapter's own list and must keep its identity.
            List<DepositRecord> tempList = new ArrayList<>();
            tempList.addAll(records);
            records.clear();
            records.addAll(items);
            records.addAll(tempList);

            // The last page may be short; the pages before it, firstPage + 1 to nextPage - 2,
            // hold 30 rows each.
            while (records.size() > (nextPage - 2 - firstPage) * 30) {
                records.remove(records.size() - 1);
            }
            // For example, holding pages 2 to 50 (firstPage 1, nextPage 51) and fetching page 1:
            // firstPage becomes 0, rows past 49 * 30 = 1470 are cut, which removes page 50, and
            // nextPage becomes 50.
            nextPage -= 1;
            // The removed page can be loaded again.
            recordList.setPullLoadEnable(true);

            // At firstPage 0 there is no earlier page to fetch.
            if (firstPage == 0) {
                recordList.setPullRefreshEnable(false);
            }

            adapter.notifyDataSetChanged();
            recordList.stopRefresh();
            recordList.stopLoadMore();
            dismissProgress();
        }

        @Override
        public void
        onError(String message) {
            // firstPage and nextPage are left as they were, so a later pull repeats the same
            // request.
            RemoteLogger.error("receive get laugbe record response Error:\n" + message);
            dismissProgress();
            recordList.stopRefresh();

            if (records.size() == 0) {
                recordList.setVisibility(View.GONE);
                noRecordView.setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * Row 0 is a title row and row n shows records.get(n - 1), so the count is one more than the
     * list size.
     */
    private class PassbookAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<DepositRecord> records;

        public PassbookAdapter(Context context, List<DepositRecord> records) {
            inflater = LayoutInflater.from(context);
            this.records = records;
        }

        @Override
        public int
        getCount() {
            return records.size() + 1;
        }

        @Override
        public Object
        getItem(int index) {
            return records.get(index);
        }

        @Override
        public long
        getItemId(int index) {
            return index;
        }

        @Override
        public boolean
        isEnabled(int position) {
            // Keeps the title row from being clicked, so itemClickListener only gets record rows.
            if (position == 0) {
                return false;
            } else {
                return super.isEnabled(position);
            }
        }

        @Override
        public View
        getView(int postion, View layout, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and scaled only when no recycled view is passed in; the ViewHolder
            // kept in the tag saves looking up its children again.
            if (layout == null) {
                layout = inflater.inflate(R.layout.passbook_list_item, parent, false);
                holder = new ViewHolder((TextView) layout.findViewById(R.id.laugbeItem_tv_number)
                        , (TextView) layout.findViewById(R.id.laugbeItem_tv_status)
                        , (TextView) layout.findViewById(R.id.laugbeItem_tv_points)
                        , (ImageView) layout.findViewById(R.id.laugbeItem_iv_arrow));
                layout.setTag(holder);
                ViewScaler.scaleView(layout, AppSetup.getLayoutScale());
            } else {
                holder = (ViewHolder) layout.getTag();
            }

            // Each branch resets the number and status text, colours and sizes, the points size
            // and gravity, and the arrow visibility, because a recycled view may come from the
            // other branch.
            if (postion == 0) {
                holder.numberView.setText(R.string.passbook_number);
                holder.numberView.setTextColor(getResources().getColor(R.color.c5_gray_03));
                holder.numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX
                        , (float) (getResources().getDimension(R.dimen.text_system_button)
                                * AppSetup.getLayoutScale()));

                holder.statusView.setText(R.string.passbook_nameAndStatus);
                holder.statusView.setTextColor(getResources().getColor(R.color.c5_gray_03));
                holder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX
                        , (float) (getResources().getDimension(R.dimen.text_system_button)
                                * AppSetup.getLayoutScale()));


                // Spans colour characters 0-2 blue, 2-5 gray and 5-7 red, using the same colour
                // resources as incomes and outcomes in data rows; the string must have at least 7
                // characters or setSpan throws.
                SpannableString spannableString = new SpannableString(getString(R.string.passbook_inAndOut));
                ForegroundColorSpan blueSpan= new ForegroundColorSpan(getResources().getColor(R.color.c25_blue_03));
                spannableString.setSpan(blueSpan,0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan graySpan = new ForegroundColorSpan(getResources().getColor(R.color.c5_gray_03));
                spannableString.setSpan(graySpan,2,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan redSpan= new ForegroundColorSpan(getResources().getColor(R.color.c8_red_01));;
                spannableString.setSpan(redSpan,5,7,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.pointsView.setText(spannableString);
                holder.pointsView.setTextSize(TypedValue.COMPLEX_UNIT_PX
                        , (float) (getResources().getDimension(R.dimen.text_system_button)
                                * AppSetup.getLayoutScale()));
                holder.pointsView.setGravity(Gravity.CENTER);

                holder.arrowView.setVisibility(View.INVISIBLE);
            } else {
                DepositRecord record = records.get(postion - 1);

                holder.numberView.setText(String.valueOf(record.rowNo));
                holder.numberView.setTextColor(getResources().getColor(R.color.c2_black_01));
                holder.numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX
                        , (float) (getResources().getDimension(R.dimen.text_system_button)
                                * AppSetup.getLayoutScale()));

                holder.statusView.setText(record.depositsItemDesc);
                holder.statusView.setTextColor(getResources().getColor(R.color.c2_black_01));
                holder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX
                        , (float) (getResources().getDimension(R.dimen.text_passbook_hint)
                                * AppSetup.getLayoutScale()));

                holder.pointsView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                holder.pointsView.setTextSize(TypedValue.COMPLEX_UNIT_PX
                        , (float) (getResources().getDimension(R.dimen.text_size_small)
                                * AppSetup.getLayoutScale()));

                // An income of "0" means an outgoing record, so the outcome is shown in red;
                // otherwise the income is shown in blue.
                if (!record.income.equals("0")) {
                    holder.pointsView.setText(record.income);
                    holder.pointsView
                            .setTextColor(getResources().getColor(R.color.c25_blue_03));
                } else {
                    holder.pointsView.setText(record.outcome);
                    holder.pointsView
                            .setTextColor(getResources().getColor(R.color.c8_red_01));
                }
                holder.arrowView.setVisibility(View.VISIBLE);
            }

            // The title row uses the table-top background, and data rows alternate, so the first
            // record (position 1) gets bg1.
            if (postion == 0) {
                layout.setBackgroundResource(R.drawable.system_table_bg_top);
            } else if (postion % 2 == 1) {
                layout.setBackgroundResource(R.drawable.common_selector_list_bg1);
            } else {
                layout.setBackgroundResource(R.drawable.common_selector_list_bg2);
            }
            return layout;
        }

        /**
         * Holds the four child views of one inflated row, so getView can refill them without
         * searching the layout.
         */
        private class ViewHolder {

            private ImageView arrowView;
            private TextView numberView;
            private TextView pointsView;
            private TextView statusView;

            public ViewHolder(TextView numberView, TextView statusView
                    , TextView pointsView, ImageView arrowView) {
                this.numberView = numberView;
                this.statusView = statusView;
                this.pointsView = pointsView;
                this.arrowView = arrowView;
            }

        }

    }

}
