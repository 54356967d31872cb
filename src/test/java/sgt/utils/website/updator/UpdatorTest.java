/*
 * Drives ModuleManager against a loopback HttpServer that serves the versions list, a module's
 * file list and its files from the served map, and 404 for anything else. The list request blocks
 * on listGate, so the test can catch the manager busy mid-check. The states run from unavailable
 * through noDownloads to newest. The installed files land where the manager reports them. A fresh
 * manager reads the install as verifying until a check against a newer version marks it
 * needUpdate.
 */
package sgt.utils.website.updator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import sgt.utils.filehelper.FileDownloadTask;
import sgt.utils.website.Website;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

@RunWith(RobolectricTestRunner.class)
public class UpdatorTest {
	/**
	 * The served keys are ROOT plus a relative path plus QUERY, since the handler looks up the
	 * full request URI including its query.
	 */
	private static final String ROOT = "/D1/Html/Android/";
	private static final String QUERY = "?platform=android";
	/**
	 * The content is compared byte for byte with the installed executable after the download.
	 */
	private static final byte[] EXECUTABLE = { 0x7f, 'E', 'L', 'F', 1, 2, 3 };


	/**
	 * A concurrent map because the server's handler threads read it while the test thread replaces
	 * the versions list.
	 */
	private final Map<String, byte[]> served = new ConcurrentHashMap<>();
	/**
	 * Counted down once in the test and again in tearDown, so a handler still blocked on it
	 * returns before the server stops.
	 */
	private final CountDownLatch listGate = new CountDownLatch(1);
	private final List<String> events = new CopyOnWriteArrayList<>();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		FileDownloadTask.configure(1, 3, 3, 0);
		ModelHelper.getModel(RuntimeEnvironment.getApplication());
		// The ROOT path begins with this date code, so the manager's download URLs are built from
		// it.
		ModelHelper.setString(GlobalModel.Website.dateCode, "D1");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String uri = exchange.getRequestURI().toString();
			try {
				// the versions list waits for the gate, so a check can be caught while running
				if (uri.contains("ResourceGameObjectList")) {
					listGate.await();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] body = served.get(uri);
			// A length of -1 tells HttpServer the response has no body, which suits the 404 case.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
		// value 2 is the CDN base the updater downloads from
		Website.init(true, RuntimeEnvironment.getApplication());
		// Points flag 2 at the loopback server's actual port.
		Website.getInstance().setValue(2, "http://127.0.0.1:" + server.getAddress().getPort());

		serveVersion("v1");
		// The module's file list names two files: the executable and one resource.
		served.put(ROOT + "g7/7.xml" + QUERY, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<files>\n\t<file>libgame.so</file>\n\t<file>bg.png</file>\n</files>".getBytes(StandardCharsets.UTF_8));
		served.put(ROOT + "g7/libgame.so" + QUERY, EXECUTABLE);
		served.put(ROOT + "g7/bg.png" + QUERY, "png".getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void tearDown() {
		listGate.countDown();
		server.stop(0);
	}

	private void serveVersion(String version) {
		// Module "7" lives under g7, lists its files in 7.xml, and names the same file for both
		// the 32-bit and 64-bit executables.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<modules>\n<module moduleName=\"7\"><Version>" + version
				+ "</Version><DetailFileName>7.xml</DetailFileName><StorageRelativePath>g7</StorageRelativePath>"
				+ "<ExecutableFileName>libgame.so</ExecutableFileName><ExecutableFileNameFor64>libgame.so</ExecutableFileNameFor64></module>\n</modules>";
		served.put(ROOT + "ResourceGameObjectList.xml" + QUERY, xml.getBytes(StandardCharsets.UTF_8));
	}

	private final ModuleCheckListener checkListener = new ModuleCheckListener() {
		@Override public void onSuccess() { events.add("checked"); }
		@Override public void onFailure() { events.add("check failed"); }
	};

	private final ModuleUpdateListener updateListener = new ModuleUpdateListener() {
		@Override public void onProgress(String id, int percent) { events.add("progress " + id + " " + percent); }
		@Override public void onStart(String id) { events.add("gave up " + id); }
		@Override public void onFinish(String id) { events.add("finished " + id); }
	};

	/** Runs the main looper until the event arrives; listeners are called only from there. */
	private void awaitEvent(String event) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!events.contains(event)) {
			assertTrue("waiting for " + event + ", got " + events, System.currentTimeMillis() < deadline);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void checksDownloadsAndInstallsAModule() throws Exception {
		ModuleManager manager = new ModuleManager(RuntimeEnvironment.getApplication());
		// Before any check, a module is unavailable.
		assertEquals(ModuleVersionState.unavailable, manager.getModuleState("7"));

		assertTrue(manager.checkAllVersions(checkListener));
		// busy while the versions list is on its way
		assertFalse(manager.checkAllVersions(checkListener));
		assertFalse(manager.updateModule("7", updateListener));
		listGate.countDown();
		awaitEvent("checked");
		// After the check, a listed but absent module is noDownloads, and module 8, which is not
		// in the list, stays unavailable.
		assertEquals(ModuleVersionState.noDownloads, manager.getModuleState("7"));
		assertEquals(ModuleVersionState.unavailable, manager.getModuleState("8"));

		assertTrue(manager.updateModule("7", updateListener));
		awaitEvent("finished 7");
		// Progress reached 100 before the finish event.
		assertTrue(events.contains("progress 7 100"));
		assertEquals(ModuleVersionState.newest, manager.getModuleState("7"));
		// ModuleManager.get64BitPath gives the 64-bit executable's path, getModuleDirectory the resource folder
		assertArrayEquals(EXECUTABLE, Files.readAllBytes(new File(manager.get64BitPath("7")).toPath()));
		assertTrue(new File(manager.getModuleDirectory("7"), "bg.png").isFile());
		// The executable is kept at get64BitPath and not in the resource folder, so only bg.png
		// lands there.
		assertFalse(new File(manager.getModuleDirectory("7"), "libgame.so").exists());
		// A module that is already newest is not updated again.
		assertFalse(manager.updateModule("7", updateListener));

		// a fresh manager reads the installed module back as verifying until the next check
		ModuleManager reloaded = new ModuleManager(RuntimeEnvironment.getApplication());
		assertEquals(ModuleVersionState.verifying, reloaded.getModuleState("7"));
		// Serving v2 makes the next check see a version newer than the installed v1.
		serveVersion("v2");
		events.clear();
		assertTrue(reloaded.checkAllVersions(checkListener));
		awaitEvent("checked");
		assertEquals(ModuleVersionState.needUpdate, reloaded.getModuleState("7"));
	}
}
