/*
 * Shows a fixed list of deadline options and returns the chosen one to the calling activity as an
 * integer result. loadOptions turns each title resource into a one-entry map, and DeadlineAdapter
 * renders those maps. The item click listener maps the tapped row back to the entry with the same
 * index in deadlineValues. The back button ends the screen with RESULT_CANCELED and no extra, so
 * in that case the caller gets no "Deadline" value.
 */
package com.cydetro.prime.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;

import java.util.ArrayList;
import java.util.HashMap;

public class DeadlineActivity extends TopBarActivity {
	/**
	 * Row titles in display order; each index must line up with the same index in deadlineValues.
	 */
	private int[] optionTitles = { R.string.myTreasure_unrestricted,
			R.string.myTreasure_terminable,
			R.string.myTreasure_forever};
	/**
	 * Value returned for each row, parallel to optionTitles: tapping row 0 returns 2, row 1
	 * returns 1 and row 2 returns 0.
	 */
	private final int[] deadlineValues = { 2, 1, 0 };
	
	private ListView listView;
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.topbar_btn_back) {
				DeadlineActivity.this.setResult(RESULT_CANCELED);
				finish();
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracting the header count turns the list position into an index into
			// deadlineValues, so the mapping stays right if header views are added to the list.
			position = position - listView.getHeaderViewsCount();
			Intent intent = new Intent();
			// The caller reads this under the "Deadline" key together with RESULT_OK.
			intent.putExtra("Deadline", deadlineValues[position]);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	@Override
	protected void initData() {
		initTopBar();
		initViews();
	}
	
	private void initTopBar() {
		setTitleRes(R.string.myTreasure_deadline);
		setBackTextRes(R.string.topbar_btn_back);
		setBackClickListener(backClickListener);
		setNextVisible(false);
	}
	
	private void initViews() {
		listView = (ListView) findViewById(R.id.onlyList_lv_myList);
		listView.setOnItemClickListener(itemClickListener);
		loadOptions();
	}
	
	private void loadOptions() {
		// Each row is a map keyed by the TITLE enum name, holding the already resolved string for
		// that title.
		ArrayList<HashMap<String, String>> options = new ArrayList<HashMap<String, String>>();
		for(int i = 0; i < optionTitles.length; i++) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put(ListItem.TITLE.toString(), getString(optionTitles[i]));
			options.add(data);
		}
		listView.setAdapter(new DeadlineAdapter(this, options));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_only_listview;
	}
	
	
	private class DeadlineAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, String>> options;
		
		public DeadlineAdapter(Context context, ArrayList<HashMap<String, String>> options) {
			this.inflater = LayoutInflater.from(context);
			this.options = options;
		}

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeadlineViewHolder viewHolder;
			// Scaling and arrow visibility are applied only to freshly inflated rows, because
			// recycled rows already carry them; the holder stored in the tag saves repeated
			// findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.common_list_option, parent, false);
				viewHolder = new DeadlineViewHolder(
						(TextView) convertView.findViewById(R.id.optionItem_tv_title),
						(ImageView) convertView.findViewById(R.id.optionItem_iv_arrow));
				convertView.setTag(viewHolder);
				ViewScaler.scaleView(convertView, AppSetup.getLayoutScale());
				viewHolder.arrowView.setVisibility(View.VISIBLE);
			} else {
				viewHolder = (DeadlineViewHolder) convertView.getTag();
			}
			viewHolder.titleView.setText(options.get(position).get(ListItem.TITLE.toString())
					.toString());
			// The background is reset on every call because a recycled row may come from the other
			// parity; even rows get bg1 and odd rows get bg2.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.common_selector_list_bg1);
			} else {
				convertView.setBackgroundResource(R.drawable.common_selector_list_bg2);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, since rows have no other stable identity.
			return position;
		}
		
		private class DeadlineViewHolder {
			private TextView titleView;
			private ImageView arrowView;
			
			public DeadlineViewHolder(TextView titleView, ImageView arrowView) {
				this.titleView = titleView;
				this.arrowView = arrowView;
			}
		}
	}
	
	/**
	 * Its TITLE constant name serves as the map key for row data.
	 */
	private enum ListItem {
		TITLE
	}
}
