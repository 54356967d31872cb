/*
 * Runs a real FdsFacade, backed by the loaded native library, against Peer. Peer is a loopback
 * server that reads each frame as a 4-byte id, a 4-byte length and a UTF-8 payload, and answers
 * every 101 login. Each wait idles the main looper so work posted there runs. events records
 * connection, listener and handler callbacks in order, so tests can assert the exact sequence. The
 * tests cover the login with the stored server time, requests sent one at a time where only the
 * head claims replies, and the rule that the first error retries after 3 s while the second is
 * reported.
 */
package sgt.utils.website.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/** A real FdsFacade over the native library against a loopback peer that speaks the framing. */
@RunWith(RobolectricTestRunner.class)
public class FdsFacadeTest {
	/**
	 * Set five seconds behind the clock when the class loads, so the stored time difference is at
	 * least 5000 ms.
	 */
	private static final long SERVER_TIME = System.currentTimeMillis() - 5000;

	/** Records every frame it receives as "id payload" and answers logins with loginResult. */
	private static class Peer {
		/**
		 * Port 0 asks the system for a free port; tests read it back with getLocalPort.
		 */
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
		/**
		 * Both counters are volatile because the reader thread writes or reads them while the test
		 * thread does the other.
		 */
		volatile int logins = 0;
		volatile int loginResult = 0;
		/**
		 * Holds the most recently accepted socket, so after a reconnect send and drop act on the
		 * new connection.
		 */
		private volatile Socket socket;

		Peer() throws IOException {
			// Accepts until the server socket is closed in tearDown; accept then throws and the
			// thread ends.
			Thread acceptor = new Thread(() -> {
				try {
					while (true) {
						final Socket accepted = server.accept();
						socket = accepted;
						// Each connection gets its own reader, so the connection opened by a retry
						// is read while the dropped one's thread ends.
						new Thread(() -> read(accepted)).start();
					}
				} catch (IOException closed) {
				}
			});
			acceptor.setDaemon(true);
			acceptor.start();
		}

		private void read(Socket accepted) {
			try {
				DataInputStream in = new DataInputStream(accepted.getInputStream());
				while (true) {
					// DataInputStream reads the id and length as big-endian ints, the same order
					// send writes them.
					int id = in.readInt();
					byte[] payload = new byte[in.readInt()];
					in.readFully(payload);
					frames.add(id + " " + new String(payload, StandardCharsets.UTF_8));
					if (id == 101) {
						logins++;
						// The login reply echoes loginResult: 0 by default, and set to 1 to make a
						// login refused.
						send(101, "{\"Result\":" + loginResult + ",\"ServerTime\":" + SERVER_TIME + "}");
					}
				}
			} catch (IOException closed) {
			}
		}

		/**
		 * Synchronized so a login reply from the reader thread and a test's send never interleave
		 * their bytes on the socket.
		 */
		synchronized void send(int id, String payload) throws IOException {
			byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(id);
			out.writeInt(bytes.length);
			out.write(bytes);
			out.flush();
		}

		void drop() throws IOException {
			// Closing the peer's end makes the facade see a connection error, which starts its
			// retry.
			socket.close();
		}
	}

	private final List<String> events = new CopyOnWriteArrayList<>();
	private final ShadowLooper mainLooper = Shadows.shadowOf(Looper.getMainLooper());
	private Peer peer;
	private FdsFacade facade;

	@Before
	public void setUp() throws Exception {
		ModelHelper.getModel(RuntimeEnvironment.getApplication());
		System.loadLibrary("O8AppOnApp");
		peer = new Peer();
		facade = new FdsFacade(false);
		facade.addConnectionListener(new ConnectionListener() {
			@Override public void onConnected() { events.add("connected"); }
			@Override public void onConnectionError(String message) { events.add("connection error " + message); }
		});
		MessageListener listener = (msgId, message) -> events.add("message " + msgId + " " + new String(message, StandardCharsets.UTF_8));
		// Only ids 107 and 1000 reach this listener, and only when no pending request claims the
		// message.
		facade.addMessageListener(new int[] { 107, 1000 }, listener);
	}

	@After
	public void tearDown() throws IOException {
		// Disconnecting before closing the server socket lets the reader threads end on the closed
		// connection.
		facade.disconnect();
		peer.server.close();
	}

	/** Handles the 1000 reply whose CmdID is its command. */
	private ResponseHandler handler(final int command) {
		// matches picks the reply by the CmdID in its payload; handle returning true marks the
		// request done.
		return new ResponseHandler() {
			@Override public boolean matches(int msgId, byte[] message) {
				return new String(message, StandardCharsets.UTF_8).contains("\"CmdID\":" + command);
			}
			@Override public boolean handle(int msgId, byte[] message) {
				events.add("handled " + command);
				return true;
			}
			@Override public void onError(String message) { events.add("request error " + command); }
		};
	}

	private void await(String what, BooleanSupplier done) throws InterruptedException {
		// Gives up after 10 s, failing with the events recorded so far to show how far the
		// exchange got.
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("waiting for " + what + ", got " + events, System.currentTimeMillis() < deadline);
			mainLooper.idle();
			Thread.sleep(10);
		}
	}

	/** The next frame the peer receives within the time, running the main looper meanwhile. */
	private String nextFrame(long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		String frame = null;
		// Polls in 10 ms slices so the main looper keeps running while waiting. It returns null if
		// nothing arrives in time.
		while (frame == null && System.currentTimeMillis() < deadline) {
			mainLooper.idle();
			frame = peer.frames.poll(10, TimeUnit.MILLISECONDS);
		}
		return frame;
	}

	private void connect() throws InterruptedException {
		// The member id 42 and key "key42" given here come back in the login frame checked below.
		facade.setData("key42", 42, "uni", "des", "127.0.0.1", peer.server.getLocalPort());
		facade.connect();
		await("login", () -> events.contains("connected"));
		// A non-blocking poll is enough: the peer has already received the login by the time
		// "connected" is recorded.
		assertEquals("101 {\"MemberID\":42,\"LoginKey\":\"key42\"}", peer.frames.poll());
	}

	@Test
	public void logsInAndStoresTheServerTime() throws Exception {
		connect();

		assertTrue(facade.isConnected());
		// The reply's ServerTime is stored as it came.
		assertEquals(String.valueOf(SERVER_TIME), ModelHelper.getString(GlobalModel.Website.TIME_STAMP));
		long difference = Long.parseLong(ModelHelper.getString(GlobalModel.Website.timeDifference));
		// The stored difference is local time minus server time. It is at least 5000 because
		// SERVER_TIME lags by five seconds, and below 60000 to allow for the test's own running
		// time.
		assertTrue("difference " + difference, difference >= 5000 && difference < 60000);
	}

	@Test
	public void requestsGoOneAtATimeAndOnlyTheHeadClaimsItsReplies() throws Exception {
		connect();
		// Both requests are queued, but only the head (1002) goes out; 1003 waits until 1002 is
		// done.
		facade.sendRequest(1002, "{\"GameID\":7}".getBytes(), new int[] { 1000 }, handler(1002));
		facade.sendRequest(1003, "{\"MemberID\":42}".getBytes(), new int[] { 1000 }, handler(1003));
		assertEquals("1002 {\"GameID\":7}", nextFrame(5000));
		// No second frame within 300 ms shows that 1003 is held back behind the unanswered 1002.
		assertNull(nextFrame(300));

		// an id the head does not accept goes to the listeners
		peer.send(107, "{\"GameEnable\":[]}");
		await("107", () -> events.contains("message 107 {\"GameEnable\":[]}"));
		// accepted by the head but not matching: swallowed, and the head is done
		peer.send(1000, "{\"CmdID\":1004}");
		assertEquals("1003 {\"MemberID\":42}", nextFrame(5000));
		peer.send(1000, "{\"CmdID\":1003}");
		// Once 1003's handler accepts the reply, the queue is empty.
		await("1003 handled", () -> events.contains("handled 1003"));
		peer.send(1000, "{\"CmdID\":1004}");
		// With no request pending, the next 1000 falls through to the message listener.
		await("1000 to the listener", () -> events.contains("message 1000 {\"CmdID\":1004}"));

		// the swallowed reply reached neither the 1002 handler nor the listeners
		assertEquals(List.of("connected", "message 107 {\"GameEnable\":[]}", "handled 1003", "message 1000 {\"CmdID\":1004}"), events);
	}

	@Test
	public void theFirstErrorRetriesAfterThreeSecondsAndTheSecondReportsIt() throws Exception {
		connect();
		facade.sendRequest(1002, "{\"GameID\":7}".getBytes(), new int[] { 1000 }, handler(1002));
		assertEquals("1002 {\"GameID\":7}", nextFrame(5000));

		peer.drop();
		// Waits until the main looper has a task due in the future, which is the retry scheduled
		// after the drop.
		await("the retry", () -> mainLooper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
		// The retry is due exactly 3000 ms after the current uptime.
		assertEquals(3000, mainLooper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
		// Advancing the looper clock by 3 s runs the retry at once instead of waiting in real
		// time.
		mainLooper.idleFor(Duration.ofMillis(3000));
		assertEquals("101 {\"MemberID\":42,\"LoginKey\":\"key42\"}", nextFrame(5000));
		// the head goes out again on the new connection, and nobody was told of the error
		assertEquals("1002 {\"GameID\":7}", nextFrame(5000));
		// The reconnect fires onConnected again, and the drop produced no error callback.
		assertEquals(List.of("connected", "connected"), events);

		// reconnected, so the next error retries again; the refused login of the retry is the second
		peer.loginResult = 1;
		peer.drop();
		await("the retry", () -> mainLooper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
		mainLooper.idleFor(Duration.ofMillis(3000));
		// The second failure gives two more events: the head request's error, then the connection
		// error.
		await("the report", () -> events.size() == 4);
		assertEquals(List.of("connected", "connected", "request error 1002", "connection error login refused, Result 1"), events);
		assertFalse(facade.isConnected());
		// Three logins: the first connection, the first retry, and the refused second retry.
		assertEquals(3, peer.logins);
	}
}
