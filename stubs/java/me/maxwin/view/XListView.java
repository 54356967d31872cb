// Stand-in for the pull-to-refresh list me.maxwin.view.XListView (not served): a ListView with a
// header row that refreshes and a footer row that loads more. A tap on the header (when pull
// refresh is on) calls onRefresh; a tap on the footer, or scrolling to the end of the list (when
// pull load is on), calls onLoadMore. stopRefresh/stopLoadMore restore the rows. The header row is
// the list's first header, so it counts in getHeaderViewsCount and in item positions.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final String HEADER_NORMAL = "Pull to refresh";
    private static final String HEADER_REFRESHING = "Refreshing";
    private static final String FOOTER_NORMAL = "Load more";
    private static final String FOOTER_LOADING = "Loading";

    private final TextView headerText;
    private final TextView footerText;
    private final FrameLayout footerRow;
    private boolean footerAdded = false;

    private IXListViewListener listener;
    private OnScrollListener scrollListener;
    private int scrollState = SCROLL_STATE_IDLE;

    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean refreshing = false;
    private boolean loading = false;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);

        // Each row wraps its text, so a hidden text leaves a row of no height.
        FrameLayout headerRow = new FrameLayout(context);
        headerText = rowText(context, HEADER_NORMAL);
        headerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
        headerRow.addView(headerText);
        addHeaderView(headerRow, null, false);

        footerRow = new FrameLayout(context);
        footerText = rowText(context, FOOTER_NORMAL);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerRow.addView(footerText);
        updateRows();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer row goes in once, after the footers the caller added.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerRow, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            refreshing = false;
        }
        updateRows();
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!enable) {
            loading = false;
        }
        updateRows();
    }

    public void stopRefresh() {
        refreshing = false;
        updateRows();
    }

    public void stopLoadMore() {
        loading = false;
        updateRows();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the user's scrolling to the last row loads more, not the first layout.
        if (scrollState != SCROLL_STATE_IDLE && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void startRefresh() {
        if (!pullRefreshEnabled || refreshing) {
            return;
        }
        refreshing = true;
        updateRows();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnabled || loading) {
            return;
        }
        loading = true;
        updateRows();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void updateRows() {
        headerText.setVisibility(pullRefreshEnabled ? VISIBLE : GONE);
        headerText.setText(refreshing ? HEADER_REFRESHING : HEADER_NORMAL);
        footerText.setVisibility(pullLoadEnabled ? VISIBLE : GONE);
        footerText.setText(loading ? FOOTER_LOADING : FOOTER_NORMAL);
    }

    private static TextView rowText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
