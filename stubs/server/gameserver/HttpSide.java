/*
 * Stand-in for the game's web API server and its CDN: one com.sun.net.httpserver server on a
 * loopback port. The app reaches it through the JVM's HTTP proxy setting, so requests arrive with
 * absolute URIs and are answered by path (repeated slashes as one), whatever host the URL names. Parameters come as a JSON
 * body, a form body or a query string; the session is a cookie set at login. Every request is
 * recorded in State.received. The paths themselves are answered by AccountApi, BankApi and
 * LobbyApi; the module files, MiscData files and pictures are served here.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import gameserver.State.Member;

class HttpSide {
	static final String API = "http://api.stand-in.example", CDN = "http://cdn.stand-in.example", UPLOAD = "http://upload.stand-in.example";
	static final String COOKIE = "StandInSession";

	interface Handler {
		Object handle(Call c) throws Exception;
	}

	/** One request: its parameters, the member of its session, and what the reply sets. */
	static final class Call {
		final State state;
		final String path, session;
		final JSONObject params;
		final Member member;
		String setCookie;

		Call(State state, String path, JSONObject params, String session, Member member) {
			this.state = state;
			this.path = path;
			this.params = params;
			this.session = session;
			this.member = member;
		}

		String str(String key) {
			return params.isNull(key) ? "" : params.optString(key, "");
		}

		int num(String key) {
			return params.optInt(key, 0);
		}

		/** Starts a session for m (pending: only the SMS re-verification of device may follow). */
		void login(Member m, String pendingDevice) {
			String token = state.token(24);
			if (pendingDevice == null) {
				// one session per member: the others end
				for (Iterator<Map.Entry<String, Member>> it = state.sessions.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, Member> e = it.next();
					if (e.getValue() == m) {
						state.clearedSessions.add(e.getKey());
						it.remove();
					}
				}
				state.sessions.put(token, m);
			} else {
				state.pendingSessions.put(token, m);
				state.pendingDevice.put(token, pendingDevice);
			}
			setCookie = COOKIE + "=" + token + "; Path=/";
		}

		void logout() {
			state.sessions.remove(session);
			state.pendingSessions.remove(session);
			setCookie = COOKIE + "=; Path=/; Max-Age=0";
		}
	}

	/** A reply other than a JSON document or text. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		Reply(int status, String type, String text) {
			this(status, type, text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final class Route {
		final boolean needsMember;
		final Handler handler;

		Route(boolean needsMember, Handler handler) {
			this.needsMember = needsMember;
			this.handler = handler;
		}
	}

	final State state;
	final HttpServer server;
	private final ExecutorService executor;
	private final Map<String, Route> routes = new HashMap<>();

	HttpSide(State state) throws IOException {
		this.state = state;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in http");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		AccountApi.register(this);
		BankApi.register(this);
		LobbyApi.register(this);
	}

	/** Answers path; with needsMember, a request without a session gets 401. */
	void on(String path, boolean needsMember, Handler handler) {
		routes.put(path, new Route(needsMember, handler));
	}

	int port() {
		return server.getAddress().getPort();
	}

	void start() {
		server.start();
	}

	void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		String setCookie = null;
		try {
			// repeated slashes count as one, as on a web server
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject params = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
			if (!body.trim().startsWith("{")) {
				form(body, params);
			}
			form(ex.getRequestURI().getRawQuery(), params);
			String session = cookie(ex.getRequestHeaders().getFirst("Cookie"));
			synchronized (state) {
				Member member = session == null ? null : state.sessions.get(session);
				state.received.add(new State.Received(path, params, member == null ? 0 : member.id, ex.getRequestHeaders().getFirst("Host")));
				Route route = routes.get(path);
				if (route == null) {
					reply = file(path);
				} else if (route.needsMember && member == null) {
					reply = json(401, new JSONObject().put("Message", "Please log in first."));
				} else {
					Call call = new Call(state, path, params, session, member);
					reply = toReply(route.handler.handle(call));
					setCookie = call.setCookie;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e));
		}
		if (setCookie != null) {
			ex.getResponseHeaders().add("Set-Cookie", setCookie);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static Reply toReply(Object result) {
		if (result instanceof Reply) {
			return (Reply) result;
		}
		if (result instanceof JSONObject || result instanceof JSONArray) {
			return json(200, result);
		}
		return new Reply(200, "text/plain; charset=utf-8", String.valueOf(result));
	}

	static Reply json(int status, Object json) {
		return new Reply(status, "application/json; charset=utf-8", json.toString());
	}

	private static void form(String text, JSONObject into) throws Exception {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static String cookie(String header) {
		if (header != null) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE) && !kv[1].isEmpty()) {
					return kv[1];
				}
			}
		}
		return null;
	}

	// ---- files: game modules (/<site>/Html/Android/...), MiscData JSON, pictures ----

	private Reply file(String path) throws Exception {
		String android = "/" + state.dateCode + "/Html/Android/";
		if (path.startsWith(android)) {
			return moduleFile(path.substring(android.length()));
		}
		if (path.startsWith("/Html/UploadFiles/MiscData/")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (name.equals("MarqueeFormat.json")) {
				return json(200, LobbyApi.marqueeFormat(state));
			} else if (name.equals("VisualPrizeList.json")) {
				return json(200, LobbyApi.visualPrizeList(state));
			} else if (name.equals("ShieldedWord.json")) {
				return json(200, new JSONArray(state.shieldedWords));
			}
		}
		if (path.endsWith(".png")) {
			// a plain placeholder picture, its colour taken from the path
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
			for (int y = 0; y < 64; y++) {
				for (int x = 0; x < 64; x++) {
					image.setRGB(x, y, color.getRGB());
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return new Reply(200, "image/png", png.toByteArray());
		}
		return new Reply(404, "text/plain; charset=utf-8", "no such path: " + path);
	}

	private Reply moduleFile(String rest) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
		if (rest.equals("ResourceGameObjectList.xml")) {
			StringBuilder sb = new StringBuilder(xml).append("<modules>\n");
			for (State.Module m : state.modules.values()) {
				sb.append("<module moduleName=\"").append(m.id).append("\"><Version>").append(m.version)
						.append("</Version><DetailFileName>").append(m.id).append(".xml</DetailFileName><StorageRelativePath>")
						.append(m.id).append("</StorageRelativePath><ExecutableFileName>").append(m.executable)
						.append("</ExecutableFileName><ExecutableFileNameFor64>").append(m.executable64)
						.append("</ExecutableFileNameFor64></module>\n");
			}
			return new Reply(200, "text/xml; charset=utf-8", sb.append("</modules>").toString());
		}
		int slash = rest.indexOf('/');
		State.Module m = slash < 0 ? null : state.modules.get(rest.substring(0, slash));
		String name = slash < 0 ? "" : rest.substring(slash + 1);
		if (m != null && name.equals(m.id + ".xml")) {
			StringBuilder sb = new StringBuilder(xml).append("<files>\n");
			for (String file : m.files.keySet()) {
				sb.append("\t<file>").append(file).append("</file>\n");
			}
			return new Reply(200, "text/xml; charset=utf-8", sb.append("</files>").toString());
		}
		Path data = m == null ? null : m.files.get(name);
		if (data == null) {
			return new Reply(404, "text/plain; charset=utf-8", "no such module file: " + rest);
		}
		return new Reply(200, "application/octet-stream", Files.readAllBytes(data));
	}
}
