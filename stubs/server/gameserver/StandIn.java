/*
 * Starts and stops the game server stand-in (the web API on one loopback port, the FDS socket on
 * another, one State behind both) and points the app at it: environment entry 1 (an http one) and
 * the JVM's HTTP proxy set to the stand-in, which answers whatever host a URL names. Tests and the
 * app's start use it; Client is a second device on the FDS socket for a test.
 */
package gameserver;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public final class StandIn {
	public final State state = new State();
	private final HttpSide http;
	private final FdsSide fds;

	private StandIn() throws IOException {
		http = new HttpSide(state);
		fds = new FdsSide(state);
		state.fds = fds;
		http.start();
	}

	/** Starts the stand-in and applies the setting that points the app at it; the app's model must be loaded. */
	public static StandIn start() throws IOException {
		StandIn standIn = new StandIn();
		ModelHelper.setInt(GlobalModel.CacheSettings.environmentDomain, 1);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(standIn.http.port()));
		return standIn;
	}

	public void stop() throws IOException {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		http.stop();
		fds.stop();
	}

	/** A verified account member with a phone and an ID number of its own (change them on the result). */
	public State.Member seedMember(String account, String password, String nickname, double points, int vipLevel) {
		return state.addMember(account, password, nickname, points, vipLevel);
	}

	/** The requests received on path ("FDS <id>" for socket frames), oldest first. */
	public List<State.Received> received(String path) {
		synchronized (state) {
			return state.received(path);
		}
	}

	/** Another device of m on the FDS socket, logged in with a key issued as GetGroup issues one. */
	public Client connect(State.Member m) throws IOException {
		String key = state.issueLoginKey(m);
		Client client = new Client(fds.port());
		client.send(101, "{\"MemberID\":" + m.id + ",\"LoginKey\":\"" + key + "\"}");
		// online once the login is answered
		try {
			if (client.await(101, 5000) == null) {
				throw new IOException("the socket login was not answered");
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		return client;
	}

	/** A plain FDS client: frames of [int32 id][int32 length][payload], big-endian. */
	public static final class Client implements Closeable {
		private final Socket socket;
		private final DataOutputStream out;
		private final List<Object[]> frames = new ArrayList<>();

		Client(int port) throws IOException {
			socket = new Socket(InetAddress.getLoopbackAddress(), port);
			out = new DataOutputStream(socket.getOutputStream());
			Thread reader = new Thread(() -> {
				try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
					while (true) {
						Object[] frame = FdsSide.read(in);
						synchronized (frames) {
							frames.add(frame);
							frames.notifyAll();
						}
					}
				} catch (IOException e) {
					// closed
				}
			}, "stand-in fds client");
			reader.setDaemon(true);
			reader.start();
		}

		public synchronized void send(int id, String json) throws IOException {
			FdsSide.write(out, id, json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8));
		}

		/** The payload of the next frame with this id (frames of other ids stay), or null after the timeout. */
		public String await(int id, long timeoutMillis) throws InterruptedException {
			long deadline = System.currentTimeMillis() + timeoutMillis;
			synchronized (frames) {
				while (true) {
					for (Object[] f : frames) {
						if ((int) f[0] == id) {
							frames.remove(f);
							return (String) f[1];
						}
					}
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						return null;
					}
					frames.wait(left);
				}
			}
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}
}
