/*
 * Stand-in for the game web API's lobby paths: the bootstrap (GetDataInfoURL.ashx), the game
 * list and game keys, the paths the subjects poll (bulletins, marquee, reserved seats, jackpots,
 * game LM, payment switch), game records, rankings and jackpot winners, treasures (cards, lucky
 * bags, collect-word events), the chat (card state, history, member detail, paid broadcast),
 * member notices and the news page, zones, and the MiscData files (MarqueeFormat.json, VisualPrizeList.json).
 */
package gameserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import gameserver.HttpSide.Call;
import gameserver.State.Bet;
import gameserver.State.Game;
import gameserver.State.ItemType;
import gameserver.State.Member;

final class LobbyApi {

	static void register(HttpSide http) {
		http.on("/AppAjaxs/GetDataInfoURL.ashx", false, c -> new JSONObject().put("CdnDomain", HttpSide.CDN)
				.put("DateCode", c.state.dateCode).put("DataInfoUrl", HttpSide.API).put("UploadUrl", HttpSide.UPLOAD));
		// GameStatus is the game's flag set, as the lobby reads it: 2 in maintenance
		http.on("/MobileApp/GetAppGameList", true, c -> {
			JSONObject lists = new JSONObject();
			for (Game g : c.state.games) {
				if (!lists.has(g.listKey)) {
					lists.put(g.listKey, new JSONArray());
				}
				lists.getJSONArray(g.listKey).put(new JSONObject().put("GameID", g.gameId).put("GroupID", g.groupId)
						.put("GameStatus", g.status == 1 ? 2 : 0).put("IsSlotGame", g.slot ? 1 : 0).put("GameName", g.name));
			}
			return lists;
		});
		http.on("/MobileApp/GetGameListforRecord", true, c -> {
			// without a type: an "all games" row (GameID 0, type 0) first, then the games by type
			JSONArray list = new JSONArray();
			if (c.num("GameTypeID") <= 0) {
				list.put(new JSONObject().put("GameID", 0).put("GameName", "All games").put("GameTypeID", 0));
			}
			List<Game> games = new ArrayList<>(c.state.games);
			games.sort(Comparator.comparingInt((Game g) -> g.typeId));
			for (Game g : games) {
				if (c.num("GameTypeID") <= 0 || g.typeId == c.num("GameTypeID")) {
					list.put(new JSONObject().put("GameID", g.gameId).put("GameName", g.name).put("GameTypeID", g.typeId));
				}
			}
			return list;
		});
		http.on("/MobileApp/GetAppJPTypeList", true, c -> {
			// the slot games, whose jackpot winners GetAppJPList lists by GameID
			JSONArray list = new JSONArray();
			for (Game g : c.state.games) {
				if (g.slot) {
					list.put(new JSONObject().put("ListId", g.gameId).put("ListName", g.name).put("ListEName", g.name).put("ListGroupId", g.groupId));
				}
			}
			return list;
		});
		http.on("/MobileApp/GetAppJPList", true, c -> {
			JSONArray list = new JSONArray();
			for (Bet b : newestFirst(c.state.bets)) {
				if (b.jackpot > 0 && (c.num("GameID") == -1 || b.game.gameId == c.num("GameID"))) {
					list.put(new JSONObject().put("Time", State.date(b.time)).put("NickName", b.member.nickname)
							.put("GameName", b.game.name).put("AwardName", "Jackpot").put("Bonus", State.num(b.jackpot)));
				}
			}
			return list;
		});
		http.on("/MobileApp/GetEncryptionKey", true, c -> {
			Game g = c.state.game(c.num("GameId"), c.num("GroupId"));
			if (g == null) {
				return BankApi.msg(2, "There is no such game.");
			}
			String key = c.state.gameKeys.computeIfAbsent(c.member.id + ":" + g.gameId, k -> c.state.token(16));
			return BankApi.msg(1, "").put("Data", new JSONObject().put("Key", key));
		});
		http.on("/MobileApp/GetExtraGiftByEvent", true, c -> {
			Game g = c.state.game(c.num("GameID"), c.num("GroupID"));
			JSONArray list = new JSONArray();
			if (g != null) {
				int rounds = 0;
				for (Bet b : c.state.bets) {
					rounds += b.game == g ? 1 : 0;
				}
				list.put(new JSONObject().put("GameID", g.gameId).put("GroupID", g.groupId).put("EventID", 1)
						.put("PresentValue", (int) (g.jackpot / 100)).put("CountNo", String.valueOf(rounds)));
			}
			return list;
		});
		http.on("/MobileApp/GetExtraGiftLog", true, c -> {
			JSONArray list = new JSONArray();
			for (Bet b : newestFirst(c.state.bets)) {
				if (b.game.gameId == c.num("GameID") && b.win >= b.bet * 10 && b.bet > 0 && list.length() < Math.max(c.num("TopRows"), 1)) {
					list.put(new JSONObject().put("GameID", b.game.gameId).put("GroupID", b.game.groupId).put("SeatNo", b.seat)
							.put("MemberID", b.member.id).put("NickName", b.member.nickname).put("CreateDate", State.date(b.time))
							.put("Winlose", b.win - b.bet).put("EventValue", b.win).put("YearMonth", new SimpleDateFormat("yyyyMM").format(new Date(b.time)))
							.put("GameData", b.roundCode).put("EventID", 1));
				}
			}
			return list;
		});
		http.on("/DataInfo/GetRealGameIP", true, c -> new JSONObject().put("IP1", "127.0.0.1"));
		http.on("/MobileApp/GetBulletin", false, c -> {
			JSONArray data = new JSONArray();
			for (String[] b : c.state.bulletins) {
				data.put(new JSONObject().put("TypeID", Integer.parseInt(b[0])).put("SID", Integer.parseInt(b[1]))
						.put("Content", b[2]).put("SleepSeconds", Integer.parseInt(b[3])));
			}
			return new JSONObject().put("Data", data);
		});
		http.on("/MobileApp/GetMarquee", false, c -> {
			JSONArray data = new JSONArray();
			List<State.MarqueeItem> items = c.state.marquee;
			for (State.MarqueeItem i : items.subList(Math.max(0, items.size() - 20), items.size())) {
				data.put(new JSONObject().put("GameID", i.gameId).put("GroupID", i.groupId).put("TypeID", i.typeId)
						.put("SID", i.sid).put("Content", i.content).put("PrizeType", i.prizeType));
			}
			return new JSONObject().put("Data", data);
		});
		http.on("/MobileApp/GetMemberReserveSeat", true, c -> {
			long[] r = c.state.reservations.get(c.member.id);
			long remain = r == null ? 0 : (r[3] - System.currentTimeMillis()) / 1000;
			JSONArray list = new JSONArray();
			if (remain > 0) {
				list.put(new JSONObject().put("GameID", r[0]).put("GroupID", r[1]).put("SeatNumber", r[2]).put("RemainTime", remain));
			}
			return list;
		});
		http.on("/MobileApp/GetJPInfo", false, c -> {
			JSONArray data = new JSONArray();
			for (Game g : c.state.games) {
				data.put(new JSONObject().put("GameID", g.gameId).put("Data", String.format("%.2f", g.jackpot)));
			}
			return new JSONObject().put("Data", data);
		});
		http.on("/MacOS/CheckGameLM", false, c -> {
			Game g = c.state.game(c.num("Data"), 0);
			return String.valueOf(g != null && g.status == 3);
		});
		http.on("/MobileApp/PaymentEnable", false, c -> new JSONObject().put("PaymentEnable", c.state.paymentEnable));
		http.on("/MobileApp/member/GetGameHistoryData", true, LobbyApi::gameRecords);
		http.on("/MobileApp/member/GetPayGameLogDate", true, c -> new JSONObject().put("ResultCode", 1)
				.put("PayGameLogEndDate", State.day(System.currentTimeMillis() - 60L * 86400000L)));
		http.on("/MobileApp/ActivityRank", true, c -> {
			JSONArray data = new JSONArray();
			int row = 0;
			for (Map.Entry<Member, Double> e : totals(c.state, 0, true)) {
				data.put(new JSONObject().put("RowNo", ++row).put("NickName", e.getKey().nickname).put("TotalWin", e.getValue()));
			}
			return new JSONObject().put("ResultCode", data.length() == 0 ? 2 : 0).put("Data", data);
		});
		http.on("/MobileApp/SingleWinRank", true, c -> {
			List<Bet> best = new ArrayList<>();
			for (Bet b : c.state.bets) {
				if (b.win > 0 && (c.num("GameID") <= 0 || b.game.gameId == c.num("GameID"))) {
					best.add(b);
				}
			}
			best.sort(Comparator.comparingDouble((Bet b) -> -b.win));
			JSONArray data = new JSONArray();
			for (Bet b : best.subList(0, Math.min(best.size(), Math.max(c.num("Top"), 1)))) {
				data.put(new JSONObject().put("RankNo", data.length() + 1).put("NickName", b.member.nickname)
						.put("GameName", b.game.name).put("RankData", (int) b.win).put("SeatID", b.seat));
			}
			return new JSONObject().put("ResultCode", 0).put("Data", data);
		});
		http.on("/MobileApp/PrimeAppRankList", true, c -> {
			JSONArray list = new JSONArray();
			List<Map.Entry<Member, Double>> rows = new ArrayList<>();
			if (c.num("RankType") == 2) {
				for (Member m : c.state.members.values()) {
					rows.add(Map.entry(m, m.points));
				}
				rows.sort(Comparator.comparingDouble(e -> -e.getValue()));
			} else {
				rows = totals(c.state, c.num("ListId"), false);
			}
			for (Map.Entry<Member, Double> e : rows.subList(0, Math.min(rows.size(), 50))) {
				list.put(new JSONObject().put("RowNo", list.length() + 1).put("NickName", e.getKey().nickname).put("Data", State.num(e.getValue())));
			}
			return list;
		});
		http.on("/MobileApp/MemberNotice", true, c -> {
			JSONArray data = new JSONArray();
			for (String notice : c.member.notices) {
				data.put(new JSONObject().put("Content", notice));
			}
			c.member.notices.clear();
			return new JSONObject().put("ResultCode", 0).put("Data", data);
		});
		http.on("/News/AppNews", false, c -> {
			// the hub's news page: a plain page of the lobby's bulletins
			StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body><h1>News</h1>");
			for (String[] b : c.state.bulletins) {
				page.append("<p>").append(b[2]).append("</p>");
			}
			return new HttpSide.Reply(200, "text/html; charset=utf-8", page.append("</body></html>").toString());
		});
		http.on("/MobileApp/MemberVTList", true, c -> {
			JSONArray list = new JSONArray();
			for (Map.Entry<Integer, Integer> e : c.member.items.entrySet()) {
				ItemType t = c.state.itemTypes.get(e.getKey());
				list.put(new JSONObject().put("ImageUrl", "/Html/UploadFiles/VT/" + t.itemId + ".png").put("CardName", t.name)
						.put("ExpireDate", expiryDay(t)).put("Description", t.directions)
						.put("IsDeadLine", t.deadline ? 1 : 0).put("Count", e.getValue()).put("GameID", t.gameId));
			}
			return list;
		});
		http.on("/MobileApp/GetUserVTCard", true, c -> {
			JSONArray list = new JSONArray();
			for (Map.Entry<Integer, Integer> e : c.member.items.entrySet()) {
				ItemType t = c.state.itemTypes.get(e.getKey());
				if (t.tradable) {
					list.put(new JSONObject().put("ItemID", t.itemId).put("Count", e.getValue())
							.put("EndDate", expiryDay(t)).put("ItemType", t.itemType).put("ItemName", t.name));
				}
			}
			return AccountApi.result(1, "").put("List", list);
		});
		http.on("/MobileApp/LuckyBagList", true, c -> {
			JSONArray list = new JSONArray();
			for (State.LuckyBag b : c.state.luckyBags) {
				list.put(new JSONObject().put("ActID", b.actId).put("StartDate", b.startDate)
						.put("DeadlineDate", b.deadlineDate).put("EventPicPath", b.picPath));
			}
			return list;
		});
		http.on("/MobileApp/GiftLock", true, LobbyApi::giftLock);
		http.on("/MobileApp/activity/VTCardList", true, c -> {
			JSONArray list = new JSONArray();
			for (State.WordEvent e : c.state.wordEvents) {
				list.put(new JSONObject().put("EventID", e.eventId).put("VTItemID", e.rewardItemId).put("GameID", e.game.gameId)
						.put("StartDate", e.startDate).put("EndDate", e.endDate).put("Memo", e.memo)
						.put("GameName", e.game.name).put("ImageUrl", "/Html/UploadFiles/VT/" + e.rewardItemId + ".png"));
			}
			return list;
		});
		http.on("/MobileApp/activity/VTCardMemberCount", true, c -> {
			JSONArray list = new JSONArray();
			for (State.WordEvent e : c.state.wordEvents) {
				JSONArray words = new JSONArray();
				for (int id : e.wordItemIds) {
					words.put(new JSONObject().put("ItemID", id).put("ItemName", c.state.itemTypes.get(id).name)
							.put("Quantity", c.member.count(id)).put("ImageUrl", "/Html/UploadFiles/VT/" + id + ".png"));
				}
				list.put(new JSONObject().put("EventID", e.eventId).put("ItemList", words));
			}
			return list;
		});
		http.on("/MobileApp/activity/VTCardExchange", true, LobbyApi::exchange);
		http.on("/MobileApp/activity/SearchSingleMemberDetail", true, c -> {
			Member m = c.state.members.get(c.num("MemberID"));
			// dates as date and time joined by "T" (the app shows the part before it)
			JSONObject data = new JSONObject().put("Level", m == null ? 0 : m.level).put("NickNameModifyDate", m == null ? "" : iso(m.nicknameModifyDate))
					.put("VIPLevel", m == null ? 0 : m.vipLevel).put("CreateDate", m == null ? "" : iso(m.createDate)).put("Points", m == null ? 0 : m.points);
			return AccountApi.result(m == null ? 1 : 0, m == null ? "There is no such member." : "").put("Data", data);
		});
		http.on("/MobileApp/activity/GetVoiceCardState", true, c -> new JSONObject().put("VoiceStatus", c.state.voiceOn)
				.put("VoiceUseDate", c.member.lastBroadcast == 0 ? "" : String.valueOf(c.member.lastBroadcast))
				.put("MessageStatus", c.state.messageOn)
				.put("MessageUseDate", c.member.lastMessage == 0 ? "" : String.valueOf(c.member.lastMessage))
				.put("MessageUseTime", c.state.loudInterval).put("MessageUseVIP", c.state.loudVip)
				.put("NowTime", String.valueOf(System.currentTimeMillis())));
		http.on("/MobileApp/activity/GetVoiceMsgHistory", true, c -> {
			JSONArray data = new JSONArray();
			List<State.ChatLine> chat = c.state.chat;
			for (State.ChatLine l : chat.subList(Math.max(0, chat.size() - 20), chat.size())) {
				data.put(new JSONObject().put("Louder", l.nickname).put("Content", l.content).put("Time", l.time)
						.put("VIPLevel", l.vipLevel).put("MemberID", l.memberId));
			}
			return AccountApi.result(0, "").put("Data", data);
		});
		http.on("/MobileApp/UseAlterCoin", true, c -> {
			Member m = c.member;
			if (m.points < c.state.broadcastPrice) {
				return new JSONObject().put("ResultCode", 1);
			}
			m.points -= c.state.broadcastPrice;
			m.lastBroadcast = System.currentTimeMillis();
			c.state.book(m, "Paid broadcast", m.nickname, "Completed", 0, c.state.broadcastPrice, "");
			c.state.say(m, c.str("Content"), 1);
			return new JSONObject().put("ResultCode", 0);
		});
		http.on("/MobileApp/GetZoneList", false, c -> {
			// a title row first (the address screen drops it), then the zones city by city, SortNo numbering the cities from 1
			JSONArray list = new JSONArray().put(new JSONObject().put("CountryID", 0).put("CityID", 0).put("CityName", "City")
					.put("ZipCode", "").put("ZoneID", "").put("ZoneName", "District").put("SortNo", 0));
			List<String> cities = new ArrayList<>();
			for (String[] z : c.state.zones) {
				if (!cities.contains(z[2])) {
					cities.add(z[2]);
				}
			}
			for (String city : cities) {
				for (String[] z : c.state.zones) {
					if (z[2].equals(city)) {
						list.put(new JSONObject().put("CountryID", Integer.parseInt(z[0])).put("CityID", Integer.parseInt(z[1])).put("CityName", z[2])
								.put("ZipCode", z[3]).put("ZoneID", z[4]).put("ZoneName", z[5]).put("SortNo", cities.indexOf(city) + 1));
					}
				}
			}
			return list;
		});
	}

	/** The day a card of this type runs out, "" for never. */
	private static String expiryDay(ItemType t) {
		long expiry = State.expiry(t);
		return expiry == 0 ? "" : State.day(expiry);
	}

	/** "yyyy/MM/dd HH:mm:ss" as "yyyy-MM-ddTHH:mm:ss" */
	private static String iso(String date) {
		return date.replace('/', '-').replace(' ', 'T');
	}

	private static List<Bet> newestFirst(List<Bet> bets) {
		List<Bet> list = new ArrayList<>(bets);
		java.util.Collections.reverse(list);
		return list;
	}

	/** Members by their total winnings (win and jackpot) in games of typeId (0: all), highest first. */
	private static List<Map.Entry<Member, Double>> totals(State state, int typeId, boolean withJackpot) {
		Map<Member, Double> sums = new LinkedHashMap<>();
		for (Bet b : state.bets) {
			if (typeId <= 0 || b.game.typeId == typeId) {
				sums.merge(b.member, b.win + (withJackpot ? b.jackpot : 0), Double::sum);
			}
		}
		List<Map.Entry<Member, Double>> rows = new ArrayList<>(sums.entrySet());
		rows.removeIf(e -> e.getValue() <= 0);
		rows.sort(Comparator.comparingDouble(e -> -e.getValue()));
		return rows;
	}

	/** The member's rounds between StartDate and EndDate (yyyy/MM/dd, whole days), by GameId and GameTypeID when above 0. */
	private static Object gameRecords(Call c) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
		long from = c.str("StartDate").isEmpty() ? 0 : f.parse(c.str("StartDate").replace('-', '/')).getTime();
		long to = c.str("EndDate").isEmpty() ? Long.MAX_VALUE : f.parse(c.str("EndDate").replace('-', '/')).getTime() + 86400000L;
		List<Bet> found = new ArrayList<>();
		for (Bet b : newestFirst(c.state.bets)) {
			if (b.member == c.member && b.time >= from && b.time < to && (c.num("GameId") <= 0 || b.game.gameId == c.num("GameId"))
					&& (c.num("GameTypeID") <= 0 || b.game.typeId == c.num("GameTypeID"))) {
				found.add(b);
			}
		}
		JSONArray data = new JSONArray();
		for (Bet b : BankApi.page(found, c.num("PageIndex"), c.num("PageSize"))) {
			data.put(new JSONObject().put("RecNo", b.recNo).put("BetDate", State.date(b.time)).put("GameName", b.game.name)
					.put("RoundCode", b.roundCode).put("Bet", State.num(b.bet)).put("BetLM", State.num(b.bet))
					.put("WinLose", State.num(b.win - b.bet)).put("GetJPMoney", State.num(b.jackpot)).put("ReturnLM", State.num(b.win))
					.put("CurrentLM", State.num(b.balance)).put("RealWinlose", State.num(b.win + b.jackpot - b.bet))
					.put("RoundWinlose", State.num(b.win + b.jackpot - b.bet)));
		}
		return BankApi.msg(0, "").put("TotalRecords", found.size())
				.put("ExpirationDate", State.day(System.currentTimeMillis() - 60L * 86400000L)).put("Data", data);
	}

	/** Opens a lucky bag once per member: item 1000006 pays its value in points, any other item gives that many cards. */
	private static Object giftLock(Call c) throws Exception {
		State state = c.state;
		Member m = c.member;
		State.LuckyBag bag = null;
		for (State.LuckyBag b : state.luckyBags) {
			bag = b.actId == c.params.optLong("ActType") ? b : bag;
		}
		JSONObject reply = new JSONObject().put("ActType", c.params.optLong("ActType")).put("TriggerType", "1").put("IsRealGift", 0);
		if (bag == null || bag.claimedBy.contains(m.id)) {
			return reply.put("Result", bag == null ? 2 : 3).put("ActResult", bag == null ? "There is no such lucky bag." : "You already opened this lucky bag.")
					.put("ActPic", "").put("ItemID", "").put("ItemValue", 0).put("ItemName", "");
		}
		bag.claimedBy.add(m.id);
		String name;
		if (bag.itemId == 1000006) {
			name = " points";
			m.points += bag.itemValue;
			state.book(m, "Lucky bag", m.nickname, "Completed", bag.itemValue, 0, "Lucky bag " + bag.actId);
		} else {
			name = state.itemTypes.get(bag.itemId).name;
			state.giveItem(m, bag.itemId, bag.itemValue);
		}
		return reply.put("Result", 1).put("ActResult", "").put("ActPic", bag.picPath).put("ItemID", String.valueOf(bag.itemId))
				.put("ItemValue", bag.itemValue).put("ItemName", name);
	}

	/** One card of each word of the event for one reward card; the exchange goes to the marquee (type 5). */
	private static Object exchange(Call c) throws Exception {
		State state = c.state;
		Member m = c.member;
		State.WordEvent event = null;
		for (State.WordEvent e : state.wordEvents) {
			event = e.eventId.equals(c.str("EventID")) && e.rewardItemId == c.num("VTItemID") ? e : event;
		}
		if (event == null) {
			return BankApi.msg(3, "There is no such event.").put("ItemName", "");
		}
		for (int id : event.wordItemIds) {
			if (m.count(id) < 1) {
				return BankApi.msg(2, "You have not collected every word yet.").put("ItemName", "");
			}
		}
		for (int id : event.wordItemIds) {
			state.giveItem(m, id, -1);
		}
		state.giveItem(m, event.rewardItemId, 1);
		String name = state.itemTypes.get(event.rewardItemId).name;
		state.addMarquee(event.game.gameId, event.game.groupId, 5, event.eventId + "," + m.nickname + "," + name, "0");
		return BankApi.msg(1, "Exchanged.").put("ItemName", name);
	}

	/** MarqueeFormat.json: a template per marquee key (type, four-digit game id, two-digit prize type). */
	static JSONObject marqueeFormat(State state) throws Exception {
		JSONObject formats = new JSONObject();
		for (Game g : state.games) {
			formats.put(String.format("1%04d01", g.gameId), g.gameId == 1118 || g.gameId == 1126
					? "%1$s won a type %2$s prize in " + g.name + "!" : "%1$s won %2$s points in " + g.name + "!");
			formats.put(String.format("2%04d00", g.gameId), "%1$s hit the " + g.name + " jackpot of %2$s points!");
		}
		return formats;
	}

	/** VisualPrizeList.json: one entry per prize type. */
	static JSONArray visualPrizeList(State state) throws Exception {
		Map<Integer, ItemType> byType = new HashMap<>();
		JSONArray list = new JSONArray();
		for (ItemType t : state.itemTypes.values()) {
			if (byType.put(t.itemType, t) == null) {
				list.put(new JSONObject().put("ItemType", t.itemType).put("ItemTypeName", t.name).put("Directions", t.directions)
						.put("GameID", t.gameId).put("GroupID", t.groupId).put("Requirement", t.requirement));
			}
		}
		return list;
	}
}
