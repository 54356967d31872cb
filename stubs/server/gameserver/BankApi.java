/*
 * Stand-in for the game web API's bank paths: transfers of points and of treasure cards between
 * members (create, the receiver's accept or decline, the sender's check by SMS code or by the last
 * four characters of the ID number and of the phone, the sender's cancel), the passbook, top-up
 * (products, orders, the billing check and reconfirm, the monthly allowance) and the VIP card data.
 *
 * A transfer takes the sender's points (amount plus fee) or cards at once and holds them, in the
 * order the app's transfer centers show: stage RECEIVE (the receiver sees code 1: accept or
 * decline; the sender a hint), then VERIFY (the sender sees code 2, or 3 after a failed check, and
 * sends by passing the check; the receiver a hint under code 3), then DONE, DECLINED or CANCELLED
 * (code 0 with a message). Three failed checks cancel it. Held points and cards go to the receiver
 * when the sender's check passes and back to the sender otherwise; each move is written to the
 * passbook.
 */
package gameserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import gameserver.HttpSide.Call;
import gameserver.State.Member;
import gameserver.State.Order;
import gameserver.State.Product;
import gameserver.State.Transfer;

final class BankApi {
	private static final String[] QUOTA = { "1000", "5000", "20000" }, BET = { "10000", "50000", "200000" };

	static void register(HttpSide http) {
		http.on("/MobileApp/GetTransferInfo", true, c -> {
			Member m = c.member;
			String lockDate = "";
			for (Transfer t : c.state.transfers.values()) {
				if (t.from == m && !t.cards && t.stage <= Transfer.RECEIVE && lockDate.isEmpty()) {
					lockDate = t.createDate;
				}
			}
			return AccountApi.result(1, "").put("Info", new JSONObject().put("TotalPoint", m.points + m.lockedPoints)
					.put("FreePoint", m.points).put("TransferMax", m.vipLevel > 0 ? Integer.MAX_VALUE : 0)
					.put("LockPoint", m.lockedPoints).put("LockDate", lockDate).put("Transfee", c.state.transferFeePercent));
		});
		http.on("/MobileApp/MemberTransfer", true, c -> create(c, false));
		http.on("/MobileApp/MemberTransferVT", true, c -> create(c, true));
		http.on("/MobileApp/TransferMaster", true, c -> list(c, false));
		http.on("/MobileApp/TransferVTMaster", true, c -> list(c, true));
		http.on("/MobileApp/TransferVTMastDetailList", true, c -> {
			Transfer t = c.state.transfers.get(c.num("TransferNo"));
			JSONArray items = new JSONArray();
			if (t != null && t.cards && (t.from == c.member || t.to == c.member)) {
				for (Map.Entry<Integer, Integer> e : t.items.entrySet()) {
					items.put(new JSONObject().put("ItemID", e.getKey()).put("Count", e.getValue()));
				}
			}
			return new JSONObject().put("TransferNo", c.num("TransferNo")).put("TransferVT", items);
		});
		http.on("/MobileApp/SendSMSCode", true, c -> sendCode(c, false));
		http.on("/MobileApp/SendVTSMSCode", true, c -> sendCode(c, true));
		http.on("/MobileApp/TransferVerify", true, c -> verify(c, false));
		http.on("/MobileApp/TransferVTVerify", true, c -> verify(c, true));
		http.on("/MobileApp/TransferConfirm", true, c -> confirm(c, false));
		http.on("/MobileApp/TransferVTConfirm", true, c -> confirm(c, true));
		http.on("/MobileApp/Passbook", true, BankApi::passbook);
		http.on("/MobileApp/GetSkuList", true, c -> {
			JSONArray data = new JSONArray();
			for (Product p : c.state.products) {
				data.put(new JSONObject().put("SkuId", p.skuId).put("Name", p.name).put("Value", p.value).put("Description", p.description));
			}
			return msg(1, "").put("Data", data);
		});
		http.on("/MobileApp/InAppBillingCreateOrder", true, c -> {
			Product p = product(c.state, c.str("SkuId"));
			if (p == null) {
				return msg(2, "There is no such product.");
			} else if (c.member.toppedUp + p.value > c.state.monthlyTopUpLimit) {
				return msg(5, "This would pass your monthly top-up allowance.");
			}
			return msg(1, "").put("Data", new JSONObject().put("Payload", c.state.newOrder(c.member, p).payload));
		});
		http.on("/MobileApp/InAppBillingCheck", true, BankApi::checkPurchase);
		http.on("/MobileApp/ReconfirmOrder", true, c -> {
			JSONArray done = new JSONArray();
			JSONArray list = c.params.optJSONArray("PurchaseList");
			for (int i = 0; list != null && i < list.length(); i++) {
				Order o = matching(c, new JSONObject(list.getJSONObject(i).optString("SingedData", "{}")));
				if (o != null && o.state != Order.CANCELLED) {
					credit(c.state, o);
					done.put(new JSONObject().put("SkuId", o.product.skuId));
				}
			}
			return msg(1, "").put("Data", done);
		});
		http.on("/MobileApp/CheckRefillAmount", true, c -> {
			int left = (int) Math.max(0, c.state.monthlyTopUpLimit - c.member.toppedUp);
			return msg(1, "You can top up " + left + " more points this month.").put("Balance", left);
		});
		http.on("/MobileApp/CallNewpmWLog", true, c -> msg(1, ""));
		http.on("/MobileApp/PrimeAppMemberCardData", true, BankApi::cardData);
	}

	static JSONObject msg(int code, String message) throws Exception {
		return new JSONObject().put("ResultCode", code).put("ResultMsg", message);
	}

	private static Product product(State state, String skuId) {
		for (Product p : state.products) {
			if (p.skuId.equals(skuId)) {
				return p;
			}
		}
		return null;
	}

	// ---- transfers ----

	private static Object create(Call c, boolean cards) throws Exception {
		State state = c.state;
		Member from = c.member, to = state.byAccount(c.str("AccountReceive"));
		double amount = c.params.optDouble("ChangePoints", 0);
		double fee = Math.ceil(amount * state.transferFeePercent / 100);
		JSONArray items = c.params.optJSONArray("TransferVT");
		String error = null;
		int code = 0;
		if (to == null) {
			code = 1;
			error = "No member uses that account.";
		} else if (to == from) {
			code = 2;
			error = "You cannot transfer to yourself.";
		} else if (from.vipLevel == 0) {
			code = 3;
			error = "Your VIP level does not allow transfers.";
		} else if (cards ? items == null || items.length() == 0 : amount <= 0) {
			code = 4;
			error = cards ? "Choose the cards to transfer." : "Enter a positive amount.";
		} else if (!cards && amount + fee > from.points) {
			code = 5;
			error = "You do not have enough points.";
		}
		for (int i = 0; error == null && cards && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			State.ItemType type = state.itemTypes.get(item.optInt("ItemID"));
			if (type == null || !type.tradable || item.optInt("Count") <= 0 || from.count(type.itemId) < item.optInt("Count")) {
				code = 6;
				error = "You do not have enough of " + (type == null ? "that card" : type.name) + " to transfer.";
			}
		}
		if (error != null) {
			return AccountApi.result(code, error);
		}
		Transfer t = state.newTransfer(from, to, cards, cards ? 0 : amount, cards ? 0 : fee);
		t.stage = Transfer.RECEIVE;
		to.notices.add(from.nickname + " sends you " + (cards ? "cards" : State.num(t.points) + " points") + " (transfer No." + t.no + ").");
		if (cards) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				t.items.merge(item.optInt("ItemID"), item.optInt("Count"), Integer::sum);
				state.giveItem(from, item.optInt("ItemID"), -item.optInt("Count"));
			}
		} else {
			from.points -= amount + fee;
			from.lockedPoints += amount + fee;
		}
		return AccountApi.result(0, "Transfer No." + t.no + " is waiting for " + to.nickname + " to accept.").put("TransferNo", t.no);
	}

	private static JSONObject status(Transfer t, Member viewer) throws Exception {
		boolean sender = t.from == viewer;
		int code = 0;
		String message;
		switch (t.stage) {
		case Transfer.RECEIVE:
			code = sender ? 0 : 1;
			message = sender ? "Waiting for the receiver" : "Accept or decline";
			break;
		case Transfer.VERIFY:
			code = sender ? (t.fails == 0 ? 2 : 3) : 3;
			message = sender ? "Verify to send" : "Waiting for the sender to send";
			break;
		case Transfer.DONE:
			message = "Completed";
			break;
		case Transfer.DECLINED:
			message = "Declined by the receiver";
			break;
		default:
			message = "Cancelled";
		}
		return new JSONObject().put("Message", message).put("Code", code);
	}

	/** QueryType 1: transfers to the member, 2: from the member; IsEnded 0 leaves out finished ones; newest first. */
	private static Object list(Call c, boolean cards) throws Exception {
		List<Transfer> found = new ArrayList<>();
		for (Transfer t : c.state.transfers.values()) {
			boolean mine = c.num("QueryType") == 1 ? t.to == c.member : c.num("QueryType") == 2 ? t.from == c.member
					: t.to == c.member || t.from == c.member;
			if (t.cards == cards && mine && (c.num("IsEnded") != 0 || t.stage <= Transfer.RECEIVE)) {
				found.add(0, t);
			}
		}
		JSONArray rows = new JSONArray();
		for (Transfer t : page(found, c.num("PageIndex"), c.num("PageSize"))) {
			JSONObject row = new JSONObject().put("TransferNo", t.no).put("IsSender", t.from == c.member)
					.put("CreateDate", t.createDate).put("TransType", cards ? 2 : 1).put("Status", status(t, c.member));
			if (cards) {
				int count = 0;
				for (int n : t.items.values()) {
					count += n;
				}
				row.put("SendName", t.from.nickname).put("ReceiveName", t.to.nickname).put("TransferVTCount", count);
			} else {
				row.put("SendAccount", t.from.account).put("ReceiveAccount", t.to.account).put("Points", t.points);
			}
			rows.put(row);
		}
		// the app's centers take TotalRecords for the rows of this page: a short page ends their paging
		return new JSONObject().put("TotalRecords", rows.length()).put("List", rows);
	}

	static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
		int from = Math.max(0, (Math.max(pageIndex, 1) - 1) * pageSize);
		return pageSize <= 0 ? all : all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size()));
	}

	private static Transfer mine(Call c, boolean cards, boolean asSender, int stage) {
		Transfer t = c.state.transfers.get(c.num("TransferNo"));
		return t != null && t.cards == cards && (asSender ? t.from : t.to) == c.member && t.stage == stage ? t : null;
	}

	private static Object sendCode(Call c, boolean cards) throws Exception {
		Transfer t = mine(c, cards, true, Transfer.VERIFY);
		if (t == null || c.member.phone.isEmpty()) {
			return msg(1, "This transfer needs no code now.");
		}
		t.smsCode = c.state.issueSms("transfer:" + t.no, c.member.countryCode, c.member.phone);
		return msg(0, "A verification code was sent to your phone.").put("VerificationCode", t.smsCode);
	}

	private static Object verify(Call c, boolean cards) throws Exception {
		Transfer t = mine(c, cards, true, Transfer.VERIFY);
		JSONObject reply = new JSONObject().put("TransferNo", c.num("TransferNo"));
		if (t == null) {
			return reply.put("IsSuccess", false).put("Message", "This transfer cannot be verified now.");
		}
		Member m = c.member;
		String code = c.str("VerificationCode"), id = c.str("IdentityNumber").toUpperCase(), phone = c.str("PhoneNumber").replaceAll("[^0-9]", "");
		boolean ok = !code.isEmpty() ? code.equals(t.smsCode)
				: id.length() >= 4 && m.idNumber.toUpperCase().endsWith(id) && phone.length() >= 4 && State.digits(m.phone).endsWith(phone);
		if (ok) {
			t.stage = Transfer.DONE;
			String memo = "Transfer No." + t.no;
			if (cards) {
				for (Map.Entry<Integer, Integer> e : t.items.entrySet()) {
					c.state.giveItem(t.to, e.getKey(), e.getValue());
				}
			} else {
				m.lockedPoints -= t.points + t.fee;
				t.to.points += t.points;
				c.state.book(m, "Transfer out", t.to.nickname, "Completed", 0, t.points + t.fee, memo);
				c.state.book(t.to, "Transfer in", m.nickname, "Completed", t.points, 0, memo);
			}
			return reply.put("IsSuccess", true).put("Message", "Transfer completed.");
		}
		if (++t.fails >= 3) {
			giveBack(c.state, t, Transfer.CANCELLED);
			return reply.put("IsSuccess", false).put("Message", "Verification failed; the transfer is cancelled.");
		}
		return reply.put("IsSuccess", false).put("Message", "Verification failed, " + (3 - t.fails) + " tries left.");
	}

	/** YN 1: the receiver accepts; YN 2: the receiver declines or the sender cancels. */
	private static Object confirm(Call c, boolean cards) throws Exception {
		State state = c.state;
		JSONObject reply = new JSONObject().put("TransferNo", c.num("TransferNo"));
		Transfer t = mine(c, cards, false, Transfer.RECEIVE);
		if (c.num("YN") == 1 && t != null) {
			t.stage = Transfer.VERIFY;
			return reply.put("IsSuccess", true).put("Message", "Accepted. Waiting for " + t.from.nickname + " to send.");
		} else if (c.num("YN") == 2 && t != null) {
			giveBack(state, t, Transfer.DECLINED);
			return reply.put("IsSuccess", true).put("Message", "You declined the transfer.");
		} else if (c.num("YN") == 2) {
			t = mine(c, cards, true, Transfer.VERIFY);
			t = t != null ? t : mine(c, cards, true, Transfer.RECEIVE);
			if (t != null) {
				giveBack(state, t, Transfer.CANCELLED);
				return reply.put("IsSuccess", true).put("Message", "You cancelled the transfer.");
			}
		}
		return reply.put("IsSuccess", false).put("Message", "This transfer cannot be changed now.");
	}

	private static void giveBack(State state, Transfer t, int stage) {
		t.stage = stage;
		if (t.cards) {
			for (Map.Entry<Integer, Integer> e : t.items.entrySet()) {
				state.giveItem(t.from, e.getKey(), e.getValue());
			}
		} else {
			t.from.lockedPoints -= t.points + t.fee;
			t.from.points += t.points + t.fee;
		}
	}

	private static Object passbook(Call c) throws Exception {
		List<State.PassbookRow> rows = new ArrayList<>();
		for (State.PassbookRow r : c.state.passbook) {
			if (r.member == c.member) {
				rows.add(0, r);
			}
		}
		JSONArray list = new JSONArray();
		for (State.PassbookRow r : page(rows, c.num("PageIndex"), c.num("PageSize"))) {
			list.put(new JSONObject().put("RowNo", rows.indexOf(r) + 1).put("CreateDate", r.date).put("DepositsItemDesc", r.desc)
					.put("ReceiveNickName", r.nickname).put("DepositsStateDesc", r.state).put("Income", State.num(r.income))
					.put("Outcome", State.num(r.outcome)).put("CurrentPoint", State.num(r.balance)).put("ChangeMemo", r.memo));
		}
		// as in the transfer lists: PassbookActivity reads TotalRecords as the rows of this page
		return new JSONObject().put("TotalRecords", list.length()).put("List", list);
	}

	// ---- top-up ----

	/** The member's order that a purchase's signed data (productId, developerPayload, purchaseState 0) names. */
	private static Order matching(Call c, JSONObject signed) {
		Order o = c.state.orders.get(signed.optString("developerPayload"));
		return o != null && o.member == c.member && o.product.skuId.equals(signed.optString("productId"))
				&& signed.optInt("purchaseState", -1) == 0 ? o : null;
	}

	private static void credit(State state, Order o) {
		if (o.state == Order.PENDING) {
			o.state = Order.PAID;
			o.member.points += o.product.value;
			o.member.toppedUp += o.product.value;
			state.book(o.member, "Top up", o.member.nickname, "Completed", o.product.value, 0, o.product.name);
		}
	}

	/** Status 1 checks a purchase and credits its order; Status 0 cancels the order named by Payload. */
	private static Object checkPurchase(Call c) throws Exception {
		Order o = c.state.orders.get(c.str("Payload"));
		if (o == null || o.member != c.member) {
			return msg(2, "There is no such order.");
		} else if (c.num("Status") == 0) {
			if (o.state == Order.PENDING) {
				o.state = Order.CANCELLED;
			}
			return msg(o.state == Order.CANCELLED ? 1 : 3, o.state == Order.CANCELLED ? "The order is cancelled." : "The order was already credited.");
		} else if (o.state != Order.PENDING) {
			return msg(3, o.state == Order.PAID ? "The order was already credited." : "The order was cancelled.");
		}
		JSONObject signed;
		try {
			signed = new JSONObject(c.str("SingedData"));
		} catch (Exception e) {
			signed = new JSONObject();
		}
		if (matching(c, signed) != o) {
			return msg(4, "The purchase does not match the order.");
		}
		credit(c.state, o);
		return msg(1, o.product.value + " points were added.");
	}

	/**
	 * Ranking: the member's card level (its VIP level). Quota: points topped up, Bet: points bet,
	 * each against the thresholds of cards 1 to 3 (general, gold, platinum); BarValue is the
	 * progress in eighths, 0 to 4 up to the second card's threshold and 4 to 8 up to the third's.
	 */
	private static Object cardData(Call c) throws Exception {
		Member m = c.member;
		return msg(1, "").put("Data", new JSONObject().put("Ranking", m.vipLevel)
				.put("Quota", level(m.toppedUp, QUOTA, "Quota")).put("Bet", level(m.betTotal, BET, "Bet")));
	}

	private static JSONObject level(double now, String[] thresholds, String key) throws Exception {
		JSONObject o = new JSONObject().put("NowValue", now);
		for (int i = 0; i < 3; i++) {
			o.put("CardType0" + (i + 1), i + 1).put(key + "0" + (i + 1), thresholds[i]);
		}
		double second = Double.parseDouble(thresholds[1]), third = Double.parseDouble(thresholds[2]);
		int bar = now < second ? (int) (4 * now / second) : (int) Math.min(8, 4 + 4 * (now - second) / (third - second));
		return o.put("BarValue", bar);
	}
}
