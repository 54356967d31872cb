/*
 * Shows one passbook transaction as a read-only list of label and value rows. initData copies
 * intent extras into values, whose slots line up by index with labelResIds, then builds the top
 * bar and the list. populateList pairs each label with its value, drops empty optional rows and
 * passes the rest to DetailAdapter. A thin spacer header sits above the rows, and no row can be
 * selected.
 */
package com.cydetro.prime.ui.bank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;

import java.util.ArrayList;
import java.util.List;

public class PassbookDetailActivity extends TopBarActivity {
	// list items define
	private final int[] labelResIds = new int[] {
			R.string.passbookDetail_number,
			R.string.passbookDetail_name,
			R.string.passbookDetail_inAndOut,
			R.string.passbookDetail_remainder,
			R.string.passbookDetail_ps };
	/**
	 * Per-row values, replaced in initData by the intent extras: date, name, in/out amount,
	 * remainder and status.
	 */
	private final Object[] values = new Object[] {
			-1,
			null,
			null,
			null,
			null };

	private ListView listView = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_only_listview;
	}

	@Override
	protected void initData() {
		values[1] = getIntent().getStringExtra("name");
		values[4] = getIntent().getStringExtra("status");
		// in_point is read before out_point so that a present out_point overwrites it. For
		// example, an out_point of "200" becomes "-200", and one row shows either direction.
		values[2] = getIntent().getStringExtra("in_point");
		String out_point = getIntent().getStringExtra("out_point");
		if(out_point != null) values[2] = "-" + out_point;

		values[3] = getIntent().getStringExtra("remainder_point");
		values[0] = getIntent().getStringExtra("date");

		initTopBar();
		initListView();
	}

	private void initTopBar() {
		setTitleRes(R.string.passbook_title);
		setBackTextRes(R.string.topbar_btn_back);
		setBackClickListener(backClickListener);
		setNextVisible(false);
	}

	private void initListView() {
		// a view for first empty offset
		AbsListView.LayoutParams fakeRowViewParams =
				new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int)getResources()
								.getDimension(R.dimen.common_margin_thin));
		View fakeRowView = new View(this);
		fakeRowView.setLayoutParams(fakeRowViewParams);
		// The spacer is scaled with the same layout scale as the rows, so the gap keeps its
		// proportion to them.
		ViewScaler.scaleView(fakeRowView, AppSetup.getLayoutScale());

		listView = (ListView) findViewById(R.id.onlyList_lv_myList);
		// The header is added with isSelectable false so the spacer can't be clicked or focused.
		// It is added before populateList sets the adapter.
		listView.addHeaderView(fakeRowView, null, false);

		populateList();
	}

	private void populateList() {
		List<DetailItem> listItems = new ArrayList<DetailItem>();
		for (int i = 0; i < labelResIds.length; ++i) {
			DetailItem item = new DetailItem();
			item.title = getString(labelResIds[i]);
			switch (i) {
				// The first row is added even when its value is null or empty, so the list always
				// has at least one row.
				case 0: // transaction number
					item.memo = (String)values[0];
					listItems.add(item);
					break;
				case 1: // name
				case 2: // transfer in or out point
				case 3: // remainder
				case 4: // status
					// Optional rows are shown only for a non-null, non-empty value. For example,
					// an intent with no "status" extra yields no status row.
					if (values[i] != null && values[i].toString().length() > 0) {
						item.memo = (String)values[i];
						listItems.add(item);
					}
					break;
			}
		}
		DetailAdapter adapter = new DetailAdapter(this, listItems);
		listView.setAdapter(adapter);
	}

	private static class DetailItem {
		String title;
		String memo;
	}

	private class DetailAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final List<DetailItem> items;

		public DetailAdapter(Context context, List<DetailItem> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row reports disabled, so tapping a row gives no highlight and no click.
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			// Only a freshly inflated row looks up its views, stores them in a ViewHolder tag and
			// is scaled. A recycled row reuses the tagged holder and is not scaled a second time.
			if (convertView == null) {
				view = inflater.inflate(
						R.layout.passbook_detail_list_item,
						parent,
						false);
				holder = new ViewHolder(
						(TextView)view.findViewById(
								R.id.passbookDetailItem_tv_title),
						(TextView)view.findViewById(
								R.id.passbookDetailItem_tv_memo));
				view.setTag(holder);
				ViewScaler.scaleView(view, AppSetup.getLayoutScale());
			} else {
				holder = (ViewHolder)view.getTag();
			}
			DetailItem item = (DetailItem)getItem(position);
			holder.titleView.setText(item.title);
			holder.memoView.setText(item.memo);
			return view;
		}

		private class ViewHolder {
			private TextView titleView;
			private TextView memoView;

			public ViewHolder(TextView titleView, TextView memoView) {
				this.titleView = titleView;
				this.memoView = memoView;
			}
		}
	}

	// top bar
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks the id so the shared listener acts only for the top bar's back button.
			if (v.getId() == R.id.topbar_btn_back) {
				finish();
			}
		}
	};
}
