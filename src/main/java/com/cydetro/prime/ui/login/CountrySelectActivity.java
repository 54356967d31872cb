/*
 * Shows a list of countries passed in by the calling activity and returns the one picked as an
 * activity result. initData sets up the top bar, then the list view, then parses the "CountryList"
 * string array extra into Country objects. CountryAdapter draws these as rows of name and code
 * with alternating backgrounds. Tapping a row returns that row's original source string under
 * "Country" with RESULT_OK, and the back button returns RESULT_CANCELED.
 */
package com.cydetro.prime.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectActivity extends TopBarActivity {
	
	private ListView listView = null;
	private CountryAdapter adapter = null;
	/**
	 * Raw "name:code" entries from the intent, kept so a click can return the exact original
	 * string for a row.
	 */
	private String[] countryList = null;
	private List<Country> countries = null;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_country_select;
	}
	
	@Override
	protected void initData() {
		initTopBar();
		// Must run before loadCountries, which sets the adapter on the list view found here.
		setupList();
		loadCountries();
	}

	private void initTopBar() {
		setTitleRes(R.string.countryCode_title);
		setBackTextRes(R.string.topbar_btn_back);
		setBackIcon(R.drawable.system_top_btn_back_0001);
		setBackClickListener(backClickListener);
		setNextVisible(false);
	}
	
	private void setupList() {
		listView = (ListView) findViewById(R.id.country_select_lv_countrylist);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	private void loadCountries() {
		countryList = this.getIntent().getStringArrayExtra("CountryList");
		countries = new ArrayList<Country>();
		// The extra must be present, or reading length on a null array fails. Each entry must
		// contain a colon: "Taiwan:886" splits into name "Taiwan" and code "886". An entry with no
		// colon makes strs[1] throw ArrayIndexOutOfBoundsException, and any parts after a second
		// colon are ignored.
		for(int i = 0; i < countryList.length; i++) {
			String[] strs = countryList[i].split(":");
			Country country = new Country();
			country.name = strs[0];
			country.code = strs[1];
			countries.add(country);
		}
		adapter = new CountryAdapter(this, countries);
		listView.setAdapter(adapter);
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.topbar_btn_back) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// The list position indexes countryList directly because countries was built from it
			// in the same order, one item per entry.
			intent.putExtra("Country", countryList[position]);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	static class Country {
		String name;
		String code;

		/**
		 * Private, yet still callable from the enclosing activity, so only loadCountries creates
		 * instances.
		 */
		private Country() {}
	}

	class CountryViewHolder {
		TextView nameView;
		TextView codeView;

		public CountryViewHolder(TextView nameView, TextView codeView) {
			this.nameView = nameView;
			this.codeView = codeView;
		}
	}

	public class CountryAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Country> countries;

		public CountryAdapter(Context context, List<Country> countries) {
			this.countries = countries;
			inflater = (((Activity) context).getLayoutInflater());
		}

		@Override
		public int getCount() {
			return countries.size();
		}

		@Override
		public Object getItem(int position) {
			return countries.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, since a country carries no identifier of its own.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final Country country = countries.get(position);
			CountryViewHolder holder;

			if (null == view) {
				view = inflater.inflate(R.layout.country_list_item, parent, false);
				holder = new CountryViewHolder((TextView) view.findViewById(R.id.countryListItem_countryName), (TextView) view.findViewById(R.id.countryListItem_countryCode));
				view.setTag(holder);

				// Scaling only when the row is first inflated keeps a recycled row from being
				// scaled again each time it is reused.
				ViewScaler.scaleView(view, AppSetup.getLayoutScale());
			} else {
				holder = (CountryViewHolder) view.getTag();
			}

			// set item background
			if (position % 2 == 0) {
				// Set on every call, not only on inflation, because a recycled row still carries
				// the background of the position it last showed; row 0 gets bg1, row 1 bg2, row 2
				// bg1 again.
				view.setBackgroundResource(R.drawable.common_selector_list_bg1);
			} else {
				view.setBackgroundResource(R.drawable.common_selector_list_bg2);
			}

			holder.nameView.setText(country.name);
			holder.codeView.setText(country.code);

			return view;
		}
	}
}
