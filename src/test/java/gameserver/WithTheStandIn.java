package gameserver;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.FacebookSdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import sgt.utils.website.internal.WebsiteServices;
import sgt.utils.website.model.ModelHelper;

/**
 * Tests of the app against the server stand-in: what a device does at app start that Robolectric
 * does not (Facebook's init provider, the app's native library folder), the app's model as a new
 * process finds it, and the stand-in started with the setting that points the app at it. The
 * screens a test opens are ended after it, as a device ends them, so that the app's process-wide
 * parts (observers, marquee, modules) do not carry them into the next test.
 */
public abstract class WithTheStandIn {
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
		if (WebsiteServices.getConnection() != null) {
			WebsiteServices.getConnection().disconnect();
		}
		standIn.stop();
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
}
