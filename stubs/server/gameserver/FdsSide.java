/*
 * Stand-in for the game's FDS socket server, on its own loopback port, sharing the web API
 * stand-in's State. Frames both ways: int32 big-endian id, int32 big-endian payload length,
 * payload (UTF-8 JSON unless said otherwise).
 *
 * A connection first logs in with 101 {"MemberID":n,"LoginKey":"..."} and gets 101
 * {"Result":0,"ServerTime":ms} when the key is the one GetGroup last issued to that member, else
 * (and always during maintenance) {"Result":1}. A second login of the same member sends the first connection 115
 * {"IsLogout":true,"IsASLogout":true} and logs it out. Then: 107 game states, 108 game state,
 * 109 table states, 112 and 133 (binary, little-endian) point figures, 137 planned maintenance;
 * 1002, 1003, 1004 answered as 1000 with CmdID 1002/1003/1004 (treasure cards of a game, the
 * titles, all cards in chunks); 1007 a chat message, answered as 1000 (CmdID 1007, Data[0].Result:
 * 0 sent, 1 no voice card, 2 VIP level below the loud rule (a broadcast needs VIP 1), 3 not this
 * member, 4 closed, 5 or 24 too soon) and pushed as 1008 to every connection. Pushes: 1000 CmdID
 * 1001 and 1006 when a member's cards change, 141 when the loud rule changes, 115 on sign-out
 * elsewhere or expiry.
 */
package gameserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import gameserver.State.Bet;
import gameserver.State.Game;
import gameserver.State.ItemType;
import gameserver.State.Member;

final class FdsSide {

	private final class Conn extends Thread {
		final Socket socket;
		final DataOutputStream out;
		Member member;

		Conn(Socket socket) throws IOException {
			super("stand-in fds");
			setDaemon(true);
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		void send(int id, Object payload) {
			byte[] data = payload instanceof byte[] ? (byte[]) payload : String.valueOf(payload).getBytes(StandardCharsets.UTF_8);
			synchronized (out) {
				try {
					write(out, id, data);
				} catch (IOException e) {
					close();
				}
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		@Override
		public void run() {
			try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
				while (true) {
					Object[] frame = read(in);
					synchronized (state) {
						handle(this, (int) frame[0], (String) frame[1]);
					}
				}
			} catch (Exception e) {
				// end of stream or a broken frame: the connection ends
			} finally {
				synchronized (state) {
					conns.remove(this);
					if (member != null && online.get(member.id) == this) {
						online.remove(member.id);
					}
				}
				close();
			}
		}
	}

	private final State state;
	private final ServerSocket server;
	private final List<Conn> conns = new ArrayList<>();
	private final Map<Integer, Conn> online = new HashMap<>();

	FdsSide(State state) throws IOException {
		this.state = state;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Conn c = new Conn(server.accept());
					synchronized (state) {
						conns.add(c);
					}
					c.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "stand-in fds accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** Writes one frame: [int32 id][int32 length][payload]. */
	static void write(DataOutputStream out, int id, byte[] data) throws IOException {
		out.writeInt(id);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	/** Reads one frame as {id, payload text}. */
	static Object[] read(DataInputStream in) throws IOException {
		int id = in.readInt();
		byte[] payload = new byte[in.readInt()];
		in.readFully(payload);
		return new Object[] { id, new String(payload, StandardCharsets.UTF_8) };
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() throws IOException {
		server.close();
		synchronized (state) {
			for (Conn c : new ArrayList<>(conns)) {
				c.close();
			}
		}
	}

	boolean isOnline(Member m) {
		return online.containsKey(m.id);
	}

	private void handle(Conn c, int id, String text) throws Exception {
		JSONObject json = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
		if (id == 101) {
			Member m = state.members.get(json.optInt("MemberID"));
			String key = m == null ? null : state.loginKeys.get(m);
			boolean refused = state.maintenance || key == null || !key.equals(json.optString("LoginKey"));
			state.received.add(new State.Received("FDS 101", json, refused ? 0 : m.id, null));
			if (refused) {
				c.send(101, new JSONObject().put("Result", 1));
				return;
			}
			if (online.get(m.id) != c) {
				logout(m, true);
			}
			online.put(m.id, c);
			c.member = m;
			c.send(101, new JSONObject().put("Result", 0).put("ServerTime", System.currentTimeMillis()));
			return;
		}
		Member m = c.member;
		state.received.add(new State.Received("FDS " + id, json, m == null ? 0 : m.id, null));
		if (m == null) {
			return;
		}
		Game g = state.game(json.optInt("GameID"), json.optInt("GroupID"));
		switch (id) {
		case 107:
			JSONArray games = new JSONArray();
			for (Game x : state.games) {
				games.put(new JSONObject().put("GameID", x.gameId).put("GroupID", x.groupId).put("StatusID", x.status).put("WeekDays", x.weekDays));
			}
			c.send(107, new JSONObject().put("GameEnable", games));
			break;
		case 108:
			if (g != null) {
				c.send(108, new JSONObject().put("GameID", g.gameId).put("GroupID", g.groupId)
						.put("SendBuffer", "Status=" + g.status + ";Jackpot=" + State.num(g.jackpot)));
			}
			break;
		case 109:
			if (g != null) {
				JSONArray tables = new JSONArray();
				for (int table = 1; table <= 4; table++) {
					String holder = "";
					for (Map.Entry<Integer, long[]> r : state.reservations.entrySet()) {
						long[] seat = r.getValue();
						if (seat[0] == g.gameId && seat[1] == g.groupId && seat[2] == table && seat[3] > System.currentTimeMillis()) {
							holder = state.members.get(r.getKey()).nickname;
						}
					}
					tables.put(new JSONObject().put("TableNo", table).put("TableInfo", holder.isEmpty() ? "Free" : "Reserved by " + holder));
				}
				c.send(109, new JSONObject().put("GameID", g.gameId).put("GroupID", g.groupId).put("Data", tables));
			}
			break;
		case 112:
			double[] f = figures(m);
			c.send(112, new JSONObject().put("Point", f[0]).put("UPoint", f[1]).put("MGameLM", f[4]).put("EGameLM", f[3]).put("RGameLM", f[2]));
			break;
		case 133:
			ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).putInt(m.id);
			for (double v : figures(m)) {
				b.putDouble(v * 100);
			}
			c.send(133, b.array());
			break;
		case 137:
			JSONArray planned = new JSONArray();
			for (Game x : state.games) {
				if (x.maintenanceAt > System.currentTimeMillis()) {
					planned.put(new JSONObject().put("GameID", x.gameId).put("GroupID", x.groupId)
							.put("GameCountDown", (int) ((x.maintenanceAt - System.currentTimeMillis()) / 1000)).put("GameStartTime", x.maintenanceAt));
				}
			}
			c.send(137, planned);
			break;
		case 1002:
		case 1004:
			JSONArray items = new JSONArray();
			for (Map.Entry<Integer, Integer> e : m.items.entrySet()) {
				ItemType t = state.itemTypes.get(e.getKey());
				if (id == 1004 || t.gameId == 0 || t.gameId == json.optInt("GameID")) {
					items.put(itemInfo(t, e.getValue()));
				}
			}
			if (id == 1002) {
				c.send(1000, new JSONObject().put("CmdID", id).put("DataCount", items.length()).put("ItemInfo", items).put("GameID", json.optInt("GameID")));
				break;
			}
			// 1004 comes in chunks of at most 20 cards, each telling the whole count
			for (int from = 0; from == 0 || from < items.length(); from += 20) {
				JSONArray chunk = new JSONArray();
				for (int i = from; i < Math.min(from + 20, items.length()); i++) {
					chunk.put(items.get(i));
				}
				c.send(1000, new JSONObject().put("CmdID", id).put("DataCount", items.length()).put("ItemInfo", chunk));
			}
			break;
		case 1003:
			JSONArray titles = new JSONArray();
			for (ItemType t : state.itemTypes.values()) {
				titles.put(new JSONObject().put("TitleType", t.itemType).put("TitleNo", t.itemId).put("TitleName", t.name).put("TitleValue", t.gameId));
			}
			c.send(1000, new JSONObject().put("CmdID", 1003).put("DataCount", titles.length()).put("ItemInfo", titles));
			break;
		case 1007:
			chatMessage(c, m, json);
			break;
		default:
			break;
		}
	}

	/** min = free points, max = free and held points, average bet, total won, total bet. */
	private double[] figures(Member m) {
		double won = 0;
		int rounds = 0;
		for (Bet b : state.bets) {
			if (b.member == m) {
				won += b.win + b.jackpot;
				rounds++;
			}
		}
		return new double[] { m.points, m.points + m.lockedPoints, rounds == 0 ? 0 : m.betTotal / rounds, won, m.betTotal };
	}

	private static JSONObject itemInfo(ItemType t, int count) throws Exception {
		return new JSONObject().put("ItemID", String.valueOf(t.itemId)).put("ItemType", t.itemType).put("ExpirationDate", State.expiry(t) / 1000)
				.put("IsDeadline", t.deadline ? 1 : 0).put("IsTransaction", t.tradable ? 1 : 0).put("Count", count);
	}

	private void chatMessage(Conn c, Member m, JSONObject json) throws Exception {
		long now = System.currentTimeMillis();
		boolean broadcast = json.optInt("IsBroadcast") == 1;
		int result = 0;
		if (json.optInt("MemberID") != m.id) {
			result = 3;
		} else if (broadcast ? !state.voiceOn : !state.messageOn) {
			result = 4;
		} else if (broadcast ? m.vipLevel < 1 : state.loudVip < 0 || m.vipLevel < state.loudVip) {
			result = 2;
		} else if (broadcast && now - m.lastBroadcast < 180000L) {
			result = 24;
		} else if (broadcast && m.count(999) < 1) {
			result = 1;
		} else if (!broadcast && now - m.lastMessage < state.loudInterval * 1000L) {
			result = 5;
		}
		c.send(1000, new JSONObject().put("CmdID", 1007).put("Data", new JSONArray().put(new JSONObject().put("Result", result))));
		if (result == 0) {
			if (broadcast) {
				m.lastBroadcast = now;
			} else {
				m.lastMessage = now;
			}
			state.say(m, json.optString("VoiceMessage"), broadcast ? 1 : 0);
			if (broadcast) {
				state.giveItem(m, 999, -1);
			}
		}
	}

	// ---- pushes, called by State ----

	void chat(State.ChatLine line) {
		try {
			JSONObject push = new JSONObject().put("Data", new JSONArray().put(new JSONObject().put("VoiceMessage", line.content)
					.put("NickName", line.nickname).put("VIPLevel", line.vipLevel).put("IsBroadcast", line.broadcast).put("MemberID", line.memberId)));
			for (Conn c : online.values()) {
				c.send(1008, push);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	void itemsChanged(Member m, int itemId, int count) {
		Conn c = online.get(m.id);
		if (c == null || count == 0) {
			return;
		}
		try {
			if (count > 0) {
				c.send(1000, new JSONObject().put("CmdID", 1001).put("Result", 0)
						.put("ItemInfo", new JSONArray().put(itemInfo(state.itemTypes.get(itemId), count))));
			} else {
				JSONArray ids = new JSONArray();
				for (int i = 0; i < -count; i++) {
					ids.put(new JSONObject().put("ItemID", String.valueOf(itemId)));
				}
				c.send(1000, new JSONObject().put("CmdID", 1006).put("Data", ids));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	void loudRuleChanged() {
		for (Conn c : online.values()) {
			c.send(141, "{\"UseVIP\":" + state.loudVip + ",\"UseTime\":" + state.loudInterval + "}");
		}
	}

	/** Logs the member's connection out without a word (the member signed out). */
	void drop(Member m) {
		Conn c = online.remove(m.id);
		if (c != null) {
			c.member = null;
		}
	}

	/** Tells the member's connection it is signed out (kicked: signed in elsewhere) and logs it out. */
	void logout(Member m, boolean kicked) {
		Conn c = online.remove(m.id);
		if (c != null) {
			c.send(115, "{\"IsLogout\":true,\"IsASLogout\":" + kicked + "}");
			c.member = null;
		}
	}
}
