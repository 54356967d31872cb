/*
 * Stand-in for the game's back-end data store, shared by the web API stand-in (HttpSide) and the
 * FDS socket stand-in (FdsSide): members, their points, treasure cards, transfers, passbook, bet
 * records, chat, orders, the catalogue seeded at start (games, products, lucky bags, collect-word
 * events, zones, prize types) and the registry of downloadable game modules. Every answer of the
 * stand-in is computed from this state. Both sides lock on it; its public methods do too, so tests
 * and callers may use them while the app talks to the stand-in.
 */
package gameserver;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class State {

	public static final class Member {
		public final int id;
		public String account, password, nickname, realName = "", idNumber = "";
		public String countryCode = "886", phone = "";
		public int level = 1, vipLevel, memberKind = 1;
		public double points, lockedPoints, toppedUp, betTotal;
		public boolean phoneLock, verified = true;
		public long webLoginEventFlag, memberAttribute;
		public String fbId, guestDevice;
		public String birthday = "", invoiceRecipient = "", address = "", zoneId = "", invoiceAddress = "", invoiceZoneId = "";
		public int invoiceType;
		public String createDate = now(), nicknameModifyDate = "";
		public long lastBroadcast, lastMessage;
		/** treasure cards by item id */
		public final Map<Integer, Integer> items = new LinkedHashMap<>();
		/** devices that passed the SMS check; a phone-locked member logging in from another device must re-verify */
		public final Set<String> devices = new HashSet<>();
		public final List<String> notices = new ArrayList<>();

		Member(int id) {
			this.id = id;
		}

		public int count(int itemId) {
			Integer c = items.get(itemId);
			return c == null ? 0 : c;
		}
	}

	/** An entry of the prize catalogue (VisualPrizeList.json); a member's cards are counted per item id. */
	public static final class ItemType {
		public final int itemId, itemType, gameId, groupId;
		public final String name, directions, requirement;
		public final boolean tradable, deadline;

		ItemType(int itemId, int itemType, String name, String directions, int gameId, boolean tradable, boolean deadline) {
			this.itemId = itemId;
			this.itemType = itemType;
			this.name = name;
			this.directions = directions;
			this.gameId = gameId;
			this.groupId = 0;
			this.requirement = gameId == 0 ? "Any game" : "Game " + gameId;
			this.tradable = tradable;
			this.deadline = deadline;
		}
	}

	public static final class Game {
		public final int gameId, groupId, typeId;
		public final String name, listKey;
		public final boolean slot;
		/** the id its group's encryption key is asked under (GameListManager's group head), else its own */
		public int groupHead;
		/** FDS 107's StatusID: 1 maintenance (GetAppGameList's GameStatus flag 2), 0/2 coming soon, 3 open */
		public int status = 3;
		public String weekDays = "1,2,3,4,5,6,7";
		public double jackpot = 100000;
		/** epoch ms of a planned maintenance (FDS 137), 0 for none */
		public long maintenanceAt;

		Game(int gameId, int groupId, int typeId, String listKey, String name, boolean slot) {
			this.gameId = gameId;
			this.groupId = groupId;
			this.typeId = typeId;
			this.listKey = listKey;
			this.name = name;
			this.slot = slot;
			this.groupHead = gameId;
		}
	}

	public static final class Transfer {
		public static final int VERIFY = 0, RECEIVE = 1, DONE = 2, DECLINED = 3, CANCELLED = 4;
		public final int no;
		public final Member from, to;
		public final boolean cards;
		public final double points, fee;
		/** item id to count, for a card transfer */
		public final Map<Integer, Integer> items = new LinkedHashMap<>();
		public final String createDate = now();
		public int stage = VERIFY, fails;
		public String smsCode;

		Transfer(int no, Member from, Member to, boolean cards, double points, double fee) {
			this.no = no;
			this.from = from;
			this.to = to;
			this.cards = cards;
			this.points = points;
			this.fee = fee;
		}
	}

	public static final class PassbookRow {
		public final Member member;
		public final String date = now(), desc, nickname, state, memo;
		public final double income, outcome, balance;

		PassbookRow(Member member, String desc, String nickname, String state, double income, double outcome, String memo) {
			this.member = member;
			this.desc = desc;
			this.nickname = nickname;
			this.state = state;
			this.income = income;
			this.outcome = outcome;
			this.balance = member.points;
			this.memo = memo;
		}
	}

	public static final class Bet {
		public final int recNo;
		public final Member member;
		public final Game game;
		public final long time = System.currentTimeMillis();
		public final String roundCode;
		public final double bet, win, jackpot, balance;
		public final int seat;

		Bet(int recNo, Member member, Game game, int seat, double bet, double win, double jackpot) {
			this.recNo = recNo;
			this.seat = seat;
			this.member = member;
			this.game = game;
			this.roundCode = game.gameId + "-" + recNo;
			this.bet = bet;
			this.win = win;
			this.jackpot = jackpot;
			this.balance = member.points;
		}
	}

	public static final class Product {
		public final String skuId, name, description;
		public final int value;

		Product(String skuId, String name, int value, String description) {
			this.skuId = skuId;
			this.name = name;
			this.value = value;
			this.description = description;
		}
	}

	public static final class Order {
		public static final int PENDING = 0, PAID = 1, CANCELLED = 2;
		public final String payload;
		public final Member member;
		public final Product product;
		public int state = PENDING;

		Order(String payload, Member member, Product product) {
			this.payload = payload;
			this.member = member;
			this.product = product;
		}
	}

	public static final class LuckyBag {
		public final long actId;
		public final String startDate, deadlineDate, picPath;
		/** item 1000006 gives points (itemValue); any other item id gives one card of it */
		public final int itemId, itemValue;
		public final Set<Integer> claimedBy = new HashSet<>();

		LuckyBag(long actId, String startDate, String deadlineDate, int itemId, int itemValue) {
			this.actId = actId;
			this.startDate = startDate;
			this.deadlineDate = deadlineDate;
			this.picPath = "/Html/UploadFiles/LuckyBag/" + actId + ".png";
			this.itemId = itemId;
			this.itemValue = itemValue;
		}
	}

	/** Collect-word event: one card of each word item is exchanged for one reward card. */
	public static final class WordEvent {
		public final String eventId, memo, startDate, endDate;
		public final Game game;
		public final int rewardItemId;
		public final int[] wordItemIds;

		WordEvent(String eventId, Game game, int rewardItemId, int[] wordItemIds, String memo, String startDate, String endDate) {
			this.eventId = eventId;
			this.game = game;
			this.rewardItemId = rewardItemId;
			this.wordItemIds = wordItemIds;
			this.memo = memo;
			this.startDate = startDate;
			this.endDate = endDate;
		}
	}

	public static final class ChatLine {
		public final int memberId, vipLevel, broadcast;
		public final String nickname, content, time = now();

		ChatLine(Member m, String content, int broadcast) {
			this.memberId = m.id;
			this.vipLevel = m.vipLevel;
			this.nickname = m.nickname;
			this.content = content;
			this.broadcast = broadcast;
		}
	}

	/** A marquee entry (GetMarquee): Content is the comma list MarqueeFormat.json's template takes. */
	public static final class MarqueeItem {
		public final int gameId, groupId, typeId;
		public final double sid;
		public final String content, prizeType;

		MarqueeItem(double sid, int gameId, int groupId, int typeId, String content, String prizeType) {
			this.sid = sid;
			this.gameId = gameId;
			this.groupId = groupId;
			this.typeId = typeId;
			this.content = content;
			this.prizeType = prizeType;
		}
	}

	/** A downloadable game module; files map a name to the file served under it. */
	public static final class Module {
		public final String id, version, executable, executable64;
		public final Map<String, Path> files = new LinkedHashMap<>();

		Module(String id, String version, String executable, String executable64) {
			this.id = id;
			this.version = version;
			this.executable = executable;
			this.executable64 = executable64;
		}

		public Module file(String name, Path path) {
			files.put(name, path);
			return this;
		}
	}

	/** What the stand-in received: path, parameters, the host the URL named (null for FDS frames) and the member of the session (0 for none). */
	public static final class Received {
		public final String path, host;
		public final org.json.JSONObject params;
		public final int memberId;

		Received(String path, org.json.JSONObject params, int memberId, String host) {
			this.path = path;
			this.params = params;
			this.memberId = memberId;
			this.host = host;
		}
	}

	public static String now() {
		return date(System.currentTimeMillis());
	}

	public static String date(long ms) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(ms));
	}

	static String day(long ms) {
		return new SimpleDateFormat("yyyy/MM/dd").format(new Date(ms));
	}

	/** Whole numbers without a fraction ("1200"), others as they are ("12.5"). */
	public static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	final Random random = new Random();
	public String dateCode = "D1";
	public volatile boolean maintenance;
	public boolean paymentEnable = true, voiceOn = true, messageOn = true;
	/** the loud rule (FDS 141): least VIP level for a chat message (-1: closed) and seconds between messages */
	public int loudVip = 0, loudInterval = 10;
	public int transferFeePercent = 2, monthlyTopUpLimit = 100000;
	public double broadcastPrice = 200;

	public final Map<Integer, Member> members = new LinkedHashMap<>();
	public final Map<Integer, ItemType> itemTypes = new LinkedHashMap<>();
	public final List<Game> games = new ArrayList<>();
	public final Map<Integer, Transfer> transfers = new LinkedHashMap<>();
	public final List<PassbookRow> passbook = new ArrayList<>();
	public final List<Bet> bets = new ArrayList<>();
	public final List<Product> products = new ArrayList<>();
	public final Map<String, Order> orders = new HashMap<>();
	public final List<LuckyBag> luckyBags = new ArrayList<>();
	public final List<WordEvent> wordEvents = new ArrayList<>();
	public final List<ChatLine> chat = new ArrayList<>();
	public final List<MarqueeItem> marquee = new ArrayList<>();
	public final List<String[]> bulletins = new ArrayList<>();
	public final List<String> shieldedWords = new ArrayList<>();
	/** CountryID, CityID, CityName (the city), ZipCode, ZoneID (one per district), ZoneName (the district) */
	public final List<String[]> zones = new ArrayList<>();
	/** memberId to {gameId, groupId, seat, until ms} */
	public final Map<Integer, long[]> reservations = new HashMap<>();
	public final Map<String, Module> modules = new LinkedHashMap<>();
	public final List<Received> received = new ArrayList<>();
	/** SMS the stand-in "sent": {country code, phone, text} */
	public final List<String[]> sms = new ArrayList<>();

	/** session cookie to member; a pending session waits for the SMS re-verification of its device */
	final Map<String, Member> sessions = new HashMap<>();
	final Map<String, Member> pendingSessions = new HashMap<>();
	/** sessions ended by a login of the same member elsewhere (UserKeepOnline answers "Clear") */
	final Set<String> clearedSessions = new HashSet<>();
	final Map<String, String> pendingDevice = new HashMap<>();
	/** AppLogin's Code login tokens, GetGroup's FDS login keys */
	final Map<String, Member> loginCodes = new HashMap<>();
	final Map<Member, String> loginKeys = new HashMap<>();
	/** SMS codes issued, by who asked (account, device UUID, or "member:<id>"), and phones checked for a registration to come */
	final Map<String, String[]> smsCodes = new HashMap<>();
	final Map<String, String[]> verifiedPhones = new HashMap<>();
	public final Map<String, String> gameKeys = new HashMap<>();
	FdsSide fds;
	private int nextMember = 10001, nextTransfer = 5001, nextRec = 1, nextOrder = 1;
	private double nextSid = 1;

	State() {
		itemTypes.put(999, new ItemType(999, 999, "Voice card", "Sends one broadcast to everyone in the chat.", 0, true, false));
		itemTypes.put(3001, new ItemType(3001, 3, "Free spin card", "Ten free spins in Fruit Planet.", 1117, true, true));
		String[] words = { "LUCKY", "STAR", "GOLD", "JADE", "PEARL" };
		for (int i = 0; i < words.length; i++) {
			itemTypes.put(5001 + i, new ItemType(5001 + i, 5, "Word: " + words[i], "Collect the five words for a prize.", 0, true, false));
		}
		itemTypes.put(6001, new ItemType(6001, 6, "Lucky star trophy", "The prize of the five-word event.", 0, false, false));
		// ids the app has art for (GameBoxIcons), each named as its art; Baccarat is in the group headed by 1177
		Game fruits = new Game(1117, 1, 2, "1", "Fruit Planet", true);
		games.add(fruits);
		games.add(new Game(1168, 1, 2, "1", "Destiny Dragon", true));
		Game baccarat = new Game(1094, 1, 1, "2", "Baccarat", false);
		baccarat.groupHead = 1177;
		games.add(baccarat);
		games.add(new Game(1068, 1, 3, "3", "Lucky Dolphin", false));
		products.add(new Product("points_100", "100 points", 100, "A small pack of points"));
		products.add(new Product("points_500", "500 points", 500, "A medium pack of points"));
		products.add(new Product("points_2000", "2000 points", 2000, "A large pack of points"));
		String today = day(System.currentTimeMillis());
		String later = day(System.currentTimeMillis() + 30L * 86400000L);
		luckyBags.add(new LuckyBag(1, today, later, 1000006, 300));
		luckyBags.add(new LuckyBag(2, today, later, 999, 1));
		luckyBags.add(new LuckyBag(3, today, later, 5001, 1));
		wordEvents.add(new WordEvent("E1", fruits, 6001, new int[] { 5001, 5002, 5003, 5004, 5005 }, "Collect the five words", today, later));
		bulletins.add(new String[] { "1", "1", "Welcome to the lobby. Have fun!", "30" });
		shieldedWords.add("cheat");
		shieldedWords.add("scam");
		zones.add(new String[] { "1", "1", "Taipei City", "100", "Z100", "Zhongzheng" });
		zones.add(new String[] { "1", "1", "Taipei City", "106", "Z106", "Da'an" });
		zones.add(new String[] { "1", "2", "New Taipei City", "220", "Z220", "Banqiao" });
		zones.add(new String[] { "1", "3", "Hsinchu City", "300", "Z300", "East District" });
	}

	// ---- members ----

	/** Seeds a verified account member; its phone and ID number can be changed on the result. */
	public synchronized Member addMember(String account, String password, String nickname, double points, int vipLevel) {
		Member m = newMember();
		m.account = account;
		m.password = password;
		m.nickname = nickname;
		m.points = points;
		m.vipLevel = vipLevel;
		m.phone = "9" + (10000000 + m.id);
		m.idNumber = "A1" + (20000000 + m.id);
		return m;
	}

	Member newMember() {
		Member m = new Member(nextMember++);
		members.put(m.id, m);
		return m;
	}

	public Member byAccount(String account) {
		for (Member m : members.values()) {
			if (m.account != null && m.account.equalsIgnoreCase(account)) {
				return m;
			}
		}
		return null;
	}

	/** The member whose phone this is; leading zeros are not significant. */
	public Member byPhone(String countryCode, String phone) {
		String p = digits(phone);
		for (Member m : members.values()) {
			if (!p.isEmpty() && p.equals(digits(m.phone)) && (countryCode == null || countryCode.isEmpty() || countryCode.equals(m.countryCode))) {
				return m;
			}
		}
		return null;
	}

	static String digits(String phone) {
		return phone == null ? "" : phone.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
	}

	String token(int length) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** Issues an SMS code for who, to the given phone, keeps it and "sends" it. */
	String issueSms(String who, String countryCode, String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(who, new String[] { code, countryCode, phone });
		sms.add(new String[] { countryCode, phone, "Your verification code is " + code });
		return code;
	}

	/** The phone {country code, phone} whose code for who matches, or null; a match uses the code up. */
	String[] checkSms(String who, String code) {
		String[] sent = smsCodes.get(who);
		if (sent == null || code == null || !sent[0].equals(code.trim())) {
			return null;
		}
		smsCodes.remove(who);
		return sent;
	}

	/** A new FDS login key for the member, replacing the one before (GetGroup). */
	public synchronized String issueLoginKey(Member m) {
		String key = token(16);
		loginKeys.put(m, key);
		return key;
	}

	// ---- points, cards, records ----

	public void book(Member m, String desc, String nickname, String state, double income, double outcome, String memo) {
		passbook.add(new PassbookRow(m, desc, nickname, state, income, outcome, memo));
	}

	/** Adds (or with a negative count takes) cards; the member's FDS client hears of it (1001/1006). */
	public synchronized void giveItem(Member m, int itemId, int count) {
		int left = m.count(itemId) + count;
		if (left > 0) {
			m.items.put(itemId, left);
		} else {
			m.items.remove(itemId);
		}
		if (fds != null) {
			fds.itemsChanged(m, itemId, count);
		}
	}

	/**
	 * A finished game round (the game servers' part, which is not stood in): the bet is taken, the
	 * win and any jackpot paid, the round recorded for game records, ranks and jackpot lists, and a
	 * big win (ten times the bet or a jackpot) goes to the marquee.
	 */
	public synchronized Bet recordBet(Member m, int gameId, double bet, double win, double jackpot) {
		Game g = game(gameId, 0);
		if (g == null) {
			throw new IllegalArgumentException("no game " + gameId);
		}
		m.points += win + jackpot - bet;
		m.betTotal += bet;
		g.jackpot = g.jackpot + bet / 100 - jackpot;
		long[] seat = reservations.get(m.id);
		Bet b = new Bet(nextRec++, m, g, seat != null && seat[0] == gameId ? (int) seat[2] : 1, bet, win, jackpot);
		bets.add(b);
		if (jackpot > 0) {
			addMarquee(g.gameId, g.groupId, 2, m.nickname + "," + num(jackpot), "0");
		} else if (win >= bet * 10 && bet > 0) {
			addMarquee(g.gameId, g.groupId, 1, m.nickname + "," + num(win), "1");
		}
		return b;
	}

	void addMarquee(int gameId, int groupId, int typeId, String content, String prizeType) {
		marquee.add(new MarqueeItem(nextSid++, gameId, groupId, typeId, content, prizeType));
	}

	/** A chat message: kept in the history and pushed to every connected client (FDS 1008). */
	void say(Member m, String content, int broadcast) {
		ChatLine line = new ChatLine(m, content, broadcast);
		chat.add(line);
		if (fds != null) {
			fds.chat(line);
		}
	}

	/** When a card of this type runs out: the end of the month for cards with a deadline, else 0 (never). */
	static long expiry(ItemType type) {
		if (!type.deadline) {
			return 0;
		}
		java.util.Calendar end = java.util.Calendar.getInstance();
		end.set(end.get(java.util.Calendar.YEAR), end.get(java.util.Calendar.MONTH), 1, 0, 0, 0);
		end.add(java.util.Calendar.MONTH, 1);
		return end.getTimeInMillis() - 1000;
	}

	/** A game by id (or its group head's id), and group when group > 0; null when none matches. */
	public Game game(int gameId, int groupId) {
		for (Game g : games) {
			if ((g.gameId == gameId || g.groupHead == gameId) && (groupId <= 0 || g.groupId == groupId)) {
				return g;
			}
		}
		return null;
	}

	public synchronized void reserveSeat(Member m, Game g, int seat, int seconds) {
		reservations.put(m.id, new long[] { g.gameId, g.groupId, seat, System.currentTimeMillis() + seconds * 1000L });
	}

	Transfer newTransfer(Member from, Member to, boolean cards, double points, double fee) {
		Transfer t = new Transfer(nextTransfer++, from, to, cards, points, fee);
		transfers.put(t.no, t);
		return t;
	}

	Order newOrder(Member m, Product p) {
		Order o = new Order("ORD" + (nextOrder++) + "-" + token(8), m, p);
		orders.put(o.payload, o);
		return o;
	}

	// ---- settings that reach the connected clients ----

	/** Changes the loud rule and tells every connected client (FDS 141). */
	public synchronized void setLoudRule(int vip, int intervalSeconds) {
		loudVip = vip;
		loudInterval = intervalSeconds;
		if (fds != null) {
			fds.loudRuleChanged();
		}
	}

	/** Ends a member's session as the back end does on expiry (FDS 115 with IsLogout only). */
	public synchronized void expireSession(Member m) {
		sessions.values().removeIf(x -> x == m);
		if (fds != null) {
			fds.logout(m, false);
		}
	}

	// ---- game modules ----

	/**
	 * Registers (or replaces) a downloadable game module; add its files on the result. It is listed
	 * in ResourceGameObjectList.xml with StorageRelativePath = id and DetailFileName = id + ".xml".
	 */
	public synchronized Module registerModule(String id, String version, String executable, String executable64) {
		Module m = new Module(id, version, executable, executable64);
		modules.put(id, m);
		return m;
	}

	public List<Received> received(String path) {
		List<Received> list = new ArrayList<>();
		for (Received r : received) {
			if (r.path.equals(path)) {
				list.add(r);
			}
		}
		return list;
	}
}
