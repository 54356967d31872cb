package com.cydetro.prime.ui.settings;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;

import kankan.wheel.widget.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import gameserver.AgainstTheStandIn;
import gameserver.State;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/** The settings screens' tests: signed in, from the hub's settings page, a screen at a time. */
abstract class SettingsScreens extends AgainstTheStandIn {

	/** Signs m in with account and password and opens the hub on its settings page. */
	protected MainActivity hub(State.Member m) throws InterruptedException {
		signIn(m);
		// as LoginActivity keeps it after an account login
		ModelHelper.setInt(GlobalModel.ProfileSettings.loginSource, 1);
		MainActivity hub = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("page_index", 4)).setup().get();
		Shadows.shadowOf(hub.getMainLooper()).idle();
		return hub;
	}

	/** Clicks the view and starts the screen it opens. */
	protected <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
		from.findViewById(viewId).performClick();
		return started(from, screen);
	}

	/** Starts the screen from asked for. */
	protected <T extends Activity> T started(Activity from, Class<T> screen) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("a screen was started", intent);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands a finished screen's result back to the one that started it. */
	protected void back(Activity from, Activity finished) {
		Shadows.shadowOf(from).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
				Shadows.shadowOf(finished).getResultIntent());
	}

	/** The title of the dialog on screen, or null. */
	protected String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView title = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.dialog_tv_title);
		return title == null ? null : title.getText().toString();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A wheel of the wheel dialog a showed. */
	protected WheelView wheel(FragmentActivity a, int id) {
		Shadows.shadowOf(a.getMainLooper()).idle();
		Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("WheelDialog")).getDialog();
		return (WheelView) d.findViewById(id);
	}

	/** The row the list shows at the adapter's position (headers not counted). */
	protected View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter.getView(position, null, list);
	}

	protected int rows(Activity a, int listId) {
		ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
		return adapter == null ? 0 : adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
	}
}
