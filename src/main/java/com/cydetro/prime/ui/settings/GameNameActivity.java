/*
 * Lets the user pick a game name from a list and returns it, plus a game id for some callers, as
 * the activity result. The "Source" extra chooses where the list comes from. Sources 2, 4 and 5
 * use server requests whose results arrive asynchronously in gameNameCallback or
 * electronicGameCallback; all other sources use GameNameListManager. names drives the adapter
 * while gameList holds the matching ids, and the two are filled in parallel so a row index picks
 * the same game from both. A request error shows a toast and finishes the screen without setting a
 * result.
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
import android.widget.Toast;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;
import com.cydetro.prime.util.GameNameListManager;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.api.GameTypeParser;
import sgt.utils.website.api.ListParser;
import sgt.utils.website.request.GetAppJPTypeListRequest;
import sgt.utils.website.request.GetGameListforRecordRequest;

public class GameNameActivity extends TopBarActivity {
	/**
	 * Caller-supplied mode read from the "Source" extra; it defaults to 0 when absent.
	 */
	private int source;
	/**
	 * Used only on the local path: 0 lists every game, and any other value filters by that type.
	 */
	private int gameAreaType;
	private ArrayList<String> names;
	/**
	 * Parallel to names, for the id lookup done on click.
	 */
	private List<ListParser.ListItem> gameList = new ArrayList<ListParser.ListItem>();
	
	private ListView listView;
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.topbar_btn_back) {
				GameNameActivity.this.setResult(RESULT_CANCELED);
				GameNameActivity.this.finish();
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// Header views are subtracted so the list position becomes an index into names and
			// gameList.
			intent.putExtra("GameName", names.get(position - listView.getHeaderViewsCount()));
			// GameId is added only for sources 2 to 5; for other sources gameList is not read on
			// click.
			if (source ==2 || source == 3 || source == 4 || source ==5) {
				intent.putExtra("GameId", gameList.get(position - listView.getHeaderViewsCount()).listId);
			}
			GameNameActivity.this.setResult(RESULT_OK, intent);
			GameNameActivity.this.finish();
		}
	};
	
	@Override
	protected void initData() {
		source = getIntent().getIntExtra("Source", 0);
		gameAreaType = getIntent().getIntExtra("GameAreaType", 0);
		
		initTopBar();
		initViews();
	}
	
	private void initTopBar() {
		setTitleRes(R.string.gameRecord_gameName);
		setBackTextRes(R.string.topbar_btn_back);
		setBackClickListener(backClickListener);
		setNextVisible(false);
	}
	
	private void initViews() {
		listView = (ListView) findViewById(R.id.onlyList_lv_myList);
		listView.setOnItemClickListener(itemClickListener);
		loadData();
	}
	
	private void loadData() {
		names = new ArrayList<String>();
		List<GameTypeParser.GameInfo> games;
		// Sources 2 and 4 fetch the game list from the server, source 5 the electronic game list;
		// all others use the locally held game names.
		if (source == 2 || source ==4) {
			showProgress(getString(R.string.progress_message_loading));
			GetGameListforRecordRequest request = new GetGameListforRecordRequest(gameNameCallback);
			request.setParameter(2);
			request.send();
		} else if (source == 5) {
			showProgress(getString(R.string.progress_message_loading));
			GetAppJPTypeListRequest request = new GetAppJPTypeListRequest(electronicGameCallback);
			request.send();
		} else {
			if (gameAreaType == 0) {
				games = GameNameListManager.getNames();
			} else {
				games = GameNameListManager.filterNamesByType(gameAreaType);
			}
			for (GameTypeParser.GameInfo game : games) {
				names.add(game.gameName);
				ListParser.ListItem item = new ListParser.ListItem();
				item.name = game.gameName;
				item.listId = game.gameId;
				gameList.add(item);
			}
			// For source 1 the first row's title is replaced by the all-games label and an "other"
			// row is appended, so names ends one entry longer than gameList. Source 1 never reads
			// gameList on click, so the extra row needs no id. For example, games A, B, C become
			// the rows all-games, B, C, other.
			if(source == 1) {
				names.set(0, getString(R.string.myTreasure_allGame));
				names.add(getString(R.string.myTreasure_other));
			}
			listView.setAdapter(new GameNameAdapter(this, names));
		}
	}
	
	/**
	 * 获取游戏列表的应答
	 */
	private GetGameListforRecordRequest.Listener gameNameCallback = new GetGameListforRecordRequest.Listener() {
		@Override
		public void onGameListLoaded(List<GameTypeParser.GameInfo> games) {
			dismissProgress();
			// An all-games row with listId -1 is put first in both lists, so picking row 0 returns
			// -1 as GameId.
			ListParser.ListItem allItem = new ListParser.ListItem();
			allItem.name = getString(R.string.rank_allGame);
			allItem.listId = -1;
			gameList.add(allItem);
			names.add(getString(R.string.rank_allGame));
			for (GameTypeParser.GameInfo game : games) {
				ListParser.ListItem item = new ListParser.ListItem();
				item.name=game.gameName;
				item.listId=game.gameId;
				gameList.add(item);
				names.add(game.gameName);
			}
			// The adapter is set only once data arrives; until then the list has no adapter and
			// shows nothing behind the progress dialog.
			listView.setAdapter(new GameNameAdapter(GameNameActivity.this, names));
		}

		@Override
		public void onError(String message) {
			RemoteLogger.error("receive get game name list response Error:\n" + message);
			dismissProgress();
			Toast.makeText(GameNameActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			// Finishing without setResult leaves the caller with the default canceled result.
			finish();
		}
	};
	private GetAppJPTypeListRequest.Listener electronicGameCallback = new GetAppJPTypeListRequest.Listener() {
		@Override
		public void onAppJPTypeListLoaded(List<ListParser.ListItem> lists) {
			dismissProgress();
			ListParser.ListItem allItem = new ListParser.ListItem();
			allItem.name = getString(R.string.rank_allGame);
			allItem.listId = -1;
			gameList.add(allItem);
			// Server items are appended after the all-games entry, and names is then rebuilt from
			// gameList so both stay index-aligned; this relies on gameList and names being empty
			// when the response arrives.
			gameList.addAll(lists);
			for (ListParser.ListItem item : gameList) {
				names.add(item.name);
			}
			listView.setAdapter(new GameNameAdapter(GameNameActivity.this, names));
		}
		@Override
		public void onError(String content) {
			RemoteLogger.error("receive get electronic game name list response Error:\n" + content);
			dismissProgress();
			Toast.makeText(GameNameActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			finish();
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_only_listview;
	}

	
	
	private class GameNameAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<String> names;
		
		public GameNameAdapter(Context context, ArrayList<String> names) {
			this.inflater = LayoutInflater.from(context);
			this.names = names;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GameNameViewHolder viewHolder;
			// Scaling and arrow visibility are set only when a row is inflated, since recycled
			// rows keep them.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.common_list_option, parent, false);
				viewHolder = new GameNameViewHolder(
						(TextView) convertView.findViewById(R.id.optionItem_tv_title),
						(ImageView) convertView.findViewById(R.id.optionItem_iv_arrow));
				convertView.setTag(viewHolder);
				ViewScaler.scaleView(convertView, AppSetup.getLayoutScale());
				viewHolder.arrowView.setVisibility(View.VISIBLE);
			} else {
				viewHolder = (GameNameViewHolder) convertView.getTag();
			}
			viewHolder.titleView.setText(names.get(position));
			// Backgrounds alternate by parity and are reset each time because a recycled row may
			// carry the other one.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.common_selector_list_bg1);
			} else {
				convertView.setBackgroundResource(R.drawable.common_selector_list_bg2);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * Caches a row's title and arrow views in the row's tag so getView skips findViewById when the
	 * row is reused.
	 */
	private class GameNameViewHolder {
		private TextView titleView;
		private ImageView arrowView;
		
		public GameNameViewHolder(TextView titleView, ImageView arrowView) {
			this.titleView = titleView;
			this.arrowView = arrowView;
		}
	}
}
