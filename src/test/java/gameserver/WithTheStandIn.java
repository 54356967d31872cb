package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.cydetro.prime.R;
import com.cydetro.prime.util.ConnectivityObserver;
import com.facebook.FacebookSdk;

import kankan.wheel.widget.WheelView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sgt.utils.website.internal.WebsiteServices;
import sgt.utils.website.model.ModelHelper;

/**
 * Tests of the app against the server stand-in: what a device does at app start that Robolectric
 * does not (Facebook's init provider, the app's native library folder, the device's id), the app's model as a new
 * process finds it, and the stand-in started with the setting that points the app at it. The
 * screens a test opens are ended after it, as a device ends them, so that the app's process-wide
 * parts (observers, marquee, modules) do not carry them into the next test. Then the steps a user
 * takes that the tests share: start and follow screens, tap, read texts, answer dialogs.
 */
public abstract class WithTheStandIn {
	/** the device's ANDROID_ID */
	protected static final String DEVICE_ID = "3f2a9c1d7b4e6a80";
	protected StandIn standIn;
	/** listeners the requests hold only weakly */
	protected final List<Object> keep = new ArrayList<>();
	/** the screens alive, with how far they came: 1 created, 2 started, 3 resumed */
	private final Map<Activity, Integer> screens = new LinkedHashMap<>();

	@Before
	public void startTheStandIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityCreated(Activity a, Bundle state) { screens.put(a, 1); }
			@Override public void onActivityStarted(Activity a) { screens.put(a, 2); }
			@Override public void onActivityResumed(Activity a) { screens.put(a, 3); }
			@Override public void onActivityPaused(Activity a) { screens.put(a, 2); }
			@Override public void onActivityStopped(Activity a) { screens.put(a, 1); }
			@Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
			@Override public void onActivityDestroyed(Activity a) { screens.remove(a); }
		});
		// the init provider's work; Facebook's own background fetches go nowhere
		FacebookSdk.setExecutor(command -> { });
		FacebookSdk.sdkInitialize(app);
		// the app's native library folder, which a device always names (MyApp.isNative64Bit looks in it)
		app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
		// the device's id (MyApp's device id), which a device always has and Robolectric does not
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		// a model left by an earlier test in this JVM is reloaded, as a new process finds it
		if (ModelHelper.isModelReady()) {
			ModelHelper.getLoadedModel();
		}
		ModelHelper.getModel(app);
		standIn = StandIn.start();
	}

	@After
	public void stopTheStandIn() throws Exception {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		List<Activity> alive = new ArrayList<>(screens.keySet());
		for (int i = alive.size() - 1; i >= 0; i--) {
			Activity a = alive.get(i);
			int stage = screens.get(a);
			if (stage == 3) instrumentation.callActivityOnPause(a);
			if (stage >= 2) instrumentation.callActivityOnStop(a);
			instrumentation.callActivityOnDestroy(a);
		}
		// the hub's keep-online poll ends with the process on a device
		ConnectivityObserver.stop();
		if (WebsiteServices.getConnection() != null) {
			WebsiteServices.getConnection().disconnect();
		}
		standIn.stop();
	}

	/** The text of the last SMS the stand-in sent. */
	protected String lastSms() {
		return standIn.state.sms.get(standIn.state.sms.size() - 1)[2];
	}

	/** Runs the main looper (its clock too) until done; Volley and FDS answers are delivered there. */
	protected void await(String what, BooleanSupplier done) throws InterruptedException {
		await(what, 10000, done);
	}

	/** The same with its own deadline, for what runs on the app's real-time timers. */
	protected void await(String what, long millis, BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			assertTrue("waiting for " + what, System.currentTimeMillis() < deadline);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}

	/**
	 * Runs the main looper until a screen is started, which must be the one expected; its intent.
	 * Robolectric keeps one list of the starts for the whole app, the latest first.
	 */
	protected Intent next(Activity from, Class<? extends Activity> expected) throws InterruptedException {
		ShadowActivity shadow = Shadows.shadowOf(from);
		await(expected.getSimpleName(), () -> shadow.peekNextStartedActivity() != null);
		Intent next = shadow.getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Creates the screen from the intent that started it (null: a launch of its own). */
	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Creates the screen `from` starts next, once it does. */
	protected <T extends Activity> T started(Activity from, Class<T> screen) throws InterruptedException {
		return start(screen, next(from, screen));
	}

	/** Clicks the view and creates the screen it opens. */
	protected <T extends Activity> T open(Activity from, int viewId, Class<T> screen) throws InterruptedException {
		from.findViewById(viewId).performClick();
		return started(from, screen);
	}

	/** Hands a finished screen's result back to the one that started it. */
	protected static void giveBack(Activity from, Activity finished) {
		Shadows.shadowOf(from).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
				Shadows.shadowOf(finished).getResultIntent());
	}

	/** Runs the screen `from` starts next until it finishes, then hands its result back; that screen. */
	protected <T extends Activity> T runForResult(Activity from, Class<T> screen) throws InterruptedException {
		T started = started(from, screen);
		await(screen.getSimpleName() + " to finish", started::isFinishing);
		giveBack(from, started);
		return started;
	}

	/** A tap as a user makes it: further apart from the last one than the app's guard against double taps (700 ms). */
	protected static void tap(View view) throws InterruptedException {
		Thread.sleep(800);
		assertTrue(view.performClick());
	}

	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	protected static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	/** The title of the dialog on screen, or null (a progress dialog has none). */
	protected static String shownTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		View title = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_tv_title);
		return title == null ? null : text(title);
	}

	/** The title of the dialog on screen, once one with a title shows. */
	protected String dialogTitle() throws InterruptedException {
		await("a dialog", () -> shownTitle() != null);
		return shownTitle();
	}

	/** The dialog on screen, once it has this title. */
	protected Dialog awaitDialog(String title) throws InterruptedException {
		await(title, () -> title.equals(shownTitle()));
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a button (dialog_btn_single, _left, _right) of the dialog on screen, once one with a title shows. */
	protected void answerDialog(int button) throws InterruptedException {
		dialogTitle();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** The sign-in SDK's dialog while it shows. */
	protected static Dialog sdkDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView()
				.findViewWithTag("login_guest") != null ? dialog : null;
	}

	/** A view of the sign-in SDK's dialog by its tag (GDSDK.gamedreamerLogin names them), once the dialog shows. */
	protected View sdkView(String tag) throws InterruptedException {
		await("the sign-in dialog", () -> sdkDialog() != null);
		return sdkDialog().getWindow().getDecorView().findViewWithTag(tag);
	}

	protected void clickInSdkDialog(String tag) throws InterruptedException {
		assertTrue(tag, sdkView(tag).performClick());
	}

	/** Signs in with an account and password in the sign-in SDK's dialog. */
	protected void signInWithSdk(String account, String password) throws InterruptedException {
		((EditText) sdkView("account")).setText(account);
		((EditText) sdkView("password")).setText(password);
		clickInSdkDialog("login_account");
	}

	/** A wheel of the wheel dialog (WheelDialog) the screen shows. */
	protected static WheelView wheel(FragmentActivity a, int id) {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("WheelDialog")).getDialog();
		assertTrue("the wheel shows", d.isShowing());
		return (WheelView) d.findViewById(id);
	}

	/** The rows a list's adapter holds (headers not counted). */
	protected static int rows(Activity a, int listId) {
		ListAdapter adapter = adapter((ListView) a.findViewById(listId));
		return adapter == null ? 0 : adapter.getCount();
	}

	/** The row the list shows at the adapter's position (headers not counted). */
	protected static View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		return adapter(list).getView(position, null, list);
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}
}
