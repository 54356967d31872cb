/*
 * Stand-in for the game web API's account paths: sign-in (AppTokenLogin with the sign-in SDK's
 * tokens, AppLogin, AppRelogin, AppLogoutWithLogin, AppLogout), registration and the SMS codes it
 * needs, phone binding and re-verification, phone lock, account and password retrieval, profile
 * edits, lobby init, login gifts, keep-online and the FDS login key (GetGroup).
 *
 * Sign-in tokens (shared with the sign-in SDK stand-in): "4:<account>:<password>" account login,
 * "2:<deviceId>" guest of that device (created on first use), "1:<fbUserId>" the member linked to
 * that Facebook id (created unverified on first use, account "<fbUserId>@fb").
 * Login results: 1 ok, 2 wrong account, password, token or code, 7 signed in on another device
 * (AppLogin only; AppRelogin and AppLogoutWithLogin sign the other device out), 15 a phone-locked
 * member on a device not yet verified by SMS (a pending session lets ReMobileAuthenticate and
 * ReCheckAuthenticationCode run). A login ends the member's other sessions: UserKeepOnline then
 * answers "Clear" there ("UpdateLastAction" in a session, "IsMaintain" during maintenance,
 * "NotLoggedIn" without a session). Other paths answer 0 for ok and 1 for a wrong code, as the
 * screens read them.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import gameserver.HttpSide.Call;
import gameserver.State.Member;

final class AccountApi {

	static void register(HttpSide http) {
		http.on("/MobileApp/AppTokenLogin", false, AccountApi::tokenLogin);
		http.on("/MobileApp/AppLogin", false, c -> login(c, false));
		http.on("/MobileApp/AppLogoutWithLogin", false, c -> login(c, true));
		http.on("/MobileApp/AppRelogin", false, c -> login(c, true));
		http.on("/MobileApp/AppLogout", false, c -> {
			if (c.member != null) {
				c.state.fds.drop(c.member);
			}
			c.logout();
			return "OK";
		});
		http.on("/MobileApp/AppRegister", false, AccountApi::register);
		http.on("/MobileApp/MobileAuthenticate", false, AccountApi::sendCode);
		http.on("/MobileApp/CheckAuthenticationCode", false, AccountApi::checkCode);
		http.on("/MobileApp/CheckAuthenticationCodeAndResetFBAccount", false, AccountApi::checkCode);
		http.on("/MobileApp/ReMobileAuthenticate", false, AccountApi::reverifySend);
		http.on("/MobileApp/ReCheckAuthenticationCode", false, AccountApi::reverifyCheck);
		http.on("/MobileApp/MobileLockAuthenticate", true, c -> {
			Member m = c.member;
			String code = c.state.issueSms("lock:" + m.id, m.countryCode, m.phone);
			return result(0, "A verification code was sent to your phone.").put("VerifyCode", code);
		});
		http.on("/MobileApp/CheckLockAuthenticationCode", true, c -> {
			if (c.state.checkSms("lock:" + c.member.id, c.str("VerifyCode")) == null) {
				return result(1, "The verification code is not correct.");
			}
			c.member.phoneLock = !c.member.phoneLock;
			return result(0, c.member.phoneLock ? "Phone lock is on." : "Phone lock is off.");
		});
		http.on("/MobileApp/PhoneLockStatus", true, c -> result(0, "").put("Status", c.member.phoneLock));
		http.on("/MobileApp/ReSetAccount", false, c -> {
			Member m = c.state.byPhone(c.str("CountryCode"), c.str("Mobile"));
			if (m == null || m.account == null) {
				return result(1, "No account uses this phone number.");
			}
			c.state.sms.add(new String[] { m.countryCode, m.phone, "Your account name is " + m.account });
			return result(0, "Your account name was sent to your phone.");
		});
		http.on("/MobileApp/ReSetPassword", false, c -> {
			Member m = c.state.byAccount(c.str("Account"));
			if (m == null || m != c.state.byPhone(c.str("CountryCode"), c.str("Mobile"))) {
				return result(1, "The account and the phone number do not match.");
			}
			m.password = c.state.token(8).toLowerCase();
			c.state.sms.add(new String[] { m.countryCode, m.phone, "Your new password is " + m.password });
			return result(0, "A new password was sent to your phone.");
		});
		http.on("/MobileApp/EditPassWord", true, c -> {
			if (!c.member.password.equals(c.str("Password"))) {
				return result(1, "The current password is not correct.");
			} else if (c.str("NewPassword").isEmpty()) {
				return result(2, "Enter a new password.");
			}
			c.member.password = c.str("NewPassword");
			return result(0, "Your password was changed.");
		});
		http.on("/MobileApp/PrimeAppEditMemberDetailData", true, AccountApi::editDetail);
		http.on("/MobileApp/PrimeAppGetMemberDetailData", true, c -> {
			Member m = c.member;
			// an ID number not yet given reads as four spaces, as the app's screens take it
			return new JSONObject().put("Mobile", m.phone).put("Birthday", m.birthday).put("Email", "")
					.put("InvoiceType", m.invoiceType).put("InvoiceRecipient", m.invoiceRecipient).put("Phone", m.phone)
					.put("Address", m.address).put("ZoneId", m.zoneId).put("InvoiceAddress", m.invoiceAddress)
					.put("InvoiceZoneId", m.invoiceZoneId).put("IdentityNumber", m.idNumber.isEmpty() ? "    " : m.idNumber);
		});
		http.on("/MobileApp/GetRandomNickname", false, c -> {
			// at most 12 characters, the widest nickname the profile form keeps
			String[] first = { "Lucky", "Happy", "Gold", "Swift", "Brave" }, second = { "Cat", "Fox", "Koi", "Owl", "Yak" };
			String name;
			do {
				name = first[c.state.random.nextInt(first.length)] + second[c.state.random.nextInt(second.length)] + (10 + c.state.random.nextInt(990));
			} while (nicknameTaken(c.state, name));
			return BankApi.msg(1, "").put("NickName", name);
		});
		http.on("/MobileApp/GetLobbyInitData", true, c -> {
			Member m = c.member;
			return new JSONObject().put("MemberID", m.id).put("NickName", m.nickname).put("Level", m.level)
					.put("VIP_Level", m.vipLevel).put("MemberKind", m.memberKind)
					.put("WebLoginEventFlag", m.webLoginEventFlag).put("MemberAttribute", m.memberAttribute);
		});
		http.on("/MobileApp/GetMemberLoginEventGiftList", true, AccountApi::loginGifts);
		http.on("/MobileApp/UserKeepOnline", false, c -> new JSONObject().put("Result", c.state.maintenance ? "IsMaintain"
				: c.member != null ? "UpdateLastAction" : c.state.clearedSessions.contains(c.session) ? "Clear" : "NotLoggedIn"));
		http.on("/MobileApp/GetGroup", true, c -> new JSONObject().put("LoginKey", c.state.issueLoginKey(c.member))
				.put("MemberID", c.member.id).put("TriDESUniID", c.state.token(8)).put("TriDESKey", c.state.token(24))
				.put("ServerIP", "127.0.0.1").put("ServerPort", c.state.fds.port()));
	}

	static JSONObject result(int code, String message) throws Exception {
		return new JSONObject().put("ResultCode", code).put("ResultMessage", message);
	}

	private static boolean nicknameTaken(State state, String name) {
		for (Member m : state.members.values()) {
			if (name.equalsIgnoreCase(m.nickname)) {
				return true;
			}
		}
		return false;
	}

	/** The sign-in paths' answer. */
	private static JSONObject loginReply(int result, String message) throws Exception {
		return new JSONObject().put("Result", result).put("ResultMessage", message);
	}

	/** The member with this account and password, else null. */
	private static Member byPassword(State state, String account, String password) {
		Member m = state.byAccount(account);
		return m != null && m.password.equals(password) ? m : null;
	}

	/**
	 * Lets m in from device: 2 without m (a wrong account, password, token or code), 15 (pending
	 * session) when m is phone-locked and the device is not yet verified, 7 when m is online
	 * elsewhere and checkOnline without replace, else 1 with a session; with replace, the other
	 * device is signed out (FDS 115).
	 */
	private static JSONObject admit(Call c, Member m, String device, boolean replace, boolean checkOnline) throws Exception {
		if (m == null) {
			return loginReply(2, "The account or password is not correct.");
		}
		if (m.phoneLock && !m.devices.contains(device)) {
			c.login(m, device);
			return loginReply(15, "This device must be verified: a code will be sent to your phone.");
		}
		if (c.state.fds.isOnline(m)) {
			if (replace) {
				c.state.fds.logout(m, true);
			} else if (checkOnline) {
				return loginReply(7, "This account is signed in on another device.");
			}
		}
		m.devices.add(device);
		c.login(m, null);
		return loginReply(1, "Welcome, " + m.nickname + ".");
	}

	private static String newCode(Call c, Member m) {
		String code = c.state.token(20);
		c.state.loginCodes.put(code, m);
		return code;
	}

	private static Object tokenLogin(Call c) throws Exception {
		String[] token = c.str("Token").split(":", 3);
		State state = c.state;
		Member m = null;
		if (token[0].equals("4") && token.length == 3) {
			m = byPassword(state, token[1], token[2]);
		} else if (token[0].equals("2") && token.length == 2) {
			for (Member x : state.members.values()) {
				if (token[1].equals(x.guestDevice)) {
					m = x;
				}
			}
			if (m == null) {
				m = state.newMember();
				m.guestDevice = token[1];
				m.nickname = "Guest" + m.id;
				m.memberKind = 4;
			}
		} else if (token[0].equals("1") && token.length == 2) {
			for (Member x : state.members.values()) {
				if (token[1].equals(x.fbId)) {
					m = x;
				}
			}
			if (m == null) {
				m = state.newMember();
				m.fbId = token[1];
				m.account = token[1] + "@fb";
				m.password = "";
				m.nickname = "Player" + m.id;
				m.verified = false;
				m.webLoginEventFlag = 16;
			}
		}
		JSONObject reply = admit(c, m, c.str("DeviceId"), false, false);
		if (reply.getInt("Result") == 1) {
			reply.put("Data", new JSONObject().put("MemberID", m.id).put("LoginKey", newCode(c, m)).put("Level", m.level)
					.put("VIP_Level", m.vipLevel).put("MemberKind", m.memberKind).put("Nickname", m.nickname)
					.put("IsVerified", m.verified ? 1 : 0).put("DataInfoUrl", ""));
		}
		return reply;
	}

	/** AppLogin (replace false), AppRelogin and AppLogoutWithLogin: Account and Password, or a Code from an earlier login. */
	private static Object login(Call c, boolean replace) throws Exception {
		Member m = c.params.has("Code") ? c.state.loginCodes.get(c.str("Code")) : byPassword(c.state, c.str("Account"), c.str("Password"));
		JSONObject reply = admit(c, m, c.str("DeviceId"), replace, true);
		if (reply.getInt("Result") == 1) {
			reply.put("Code", newCode(c, m)).put("IsVerified", m.verified ? 1 : 0).put("DataInfoUrl", "");
		}
		return reply;
	}

	/** AppRegister: SourceId 1 a new account, SourceId 2 the Facebook account "<fbUserId>@fb"; the phone checked for the UUID goes with it. */
	private static Object register(Call c) throws Exception {
		State state = c.state;
		String account = c.str("Account");
		int source = c.num("SourceId");
		Member m = state.byAccount(account);
		String[] phone = state.verifiedPhones.get(c.str("UUID"));
		int result;
		String message;
		if (account.isEmpty() || (source != 2 && c.str("Password").isEmpty()) || c.str("Nickname").isEmpty()) {
			result = 4;
			message = "Enter an account, a password and a nickname.";
		} else if (m != null && !(source == 2 && !m.verified)) {
			result = 2;
			message = "This account name is already taken.";
		} else if (phone == null) {
			result = 3;
			message = "Please verify your phone number first.";
		} else {
			if (m == null) {
				m = state.newMember();
				m.account = account;
				m.webLoginEventFlag = 16;
				if (source == 2) {
					m.fbId = account.replace("@fb", "");
				}
			}
			m.password = c.str("Password");
			m.nickname = c.str("Nickname");
			m.realName = c.str("RealName");
			m.idNumber = c.str("IdPassport");
			m.countryCode = phone[1];
			m.phone = State.digits(phone[2]);
			m.verified = true;
			m.devices.add(c.str("DeviceId"));
			state.verifiedPhones.remove(c.str("UUID"));
			c.login(m, null);
			return loginReply(1, "Your account is ready.").put("Code", newCode(c, m)).put("DataInfoUrl", "");
		}
		return loginReply(result, message).put("Code", "");
	}

	/**
	 * MobileAuthenticate: 0 code sent; 5 code sent for a phone already bound (to this account, or
	 * for Facebook to join the phone's account); 2 the phone belongs to another account.
	 */
	private static Object sendCode(Call c) throws Exception {
		State state = c.state;
		String cc = c.str("CountryCode"), phone = c.str("PhoneNumber"), account = c.str("Account");
		Member owner = state.byPhone(cc, phone);
		int result = 0;
		if (owner != null) {
			if (owner == state.byAccount(account) || c.num("SourceId") == 2) {
				result = 5;
			} else {
				return result(2, "This phone number is already registered.").put("VerifyCode", "");
			}
		}
		String code = state.issueSms(account, cc, phone);
		return result(result, "A verification code was sent to +" + cc + " " + phone + ".").put("VerifyCode", code);
	}

	/** CheckAuthenticationCode[AndResetFBAccount]: binds the phone to the account, keeps it for AppRegister, or links Facebook to the phone's member. */
	private static Object checkCode(Call c) throws Exception {
		State state = c.state;
		String account = c.str("Account");
		boolean resetFb = c.path.endsWith("ResetFBAccount");
		// the reset check finds the code under the account it was sent for: the register mode's
		// device UUID (Account), or the Facebook account (FBAccount)
		String[] sent = state.checkSms(account, c.str("VerifyCode"));
		if (sent == null && resetFb) {
			sent = state.checkSms(c.str("FBAccount"), c.str("VerifyCode"));
		}
		if (sent == null) {
			return result(1, "The verification code is not correct.");
		}
		if (resetFb) {
			String fb = c.str("FBAccount").replace("@fb", "");
			Member owner = state.byPhone(sent[1], sent[2]);
			if (owner == null) {
				return result(1, "No account uses this phone number.");
			}
			for (Member x : state.members.values()) {
				if (fb.equals(x.fbId)) {
					x.fbId = null;
				}
			}
			owner.fbId = fb;
			return result(0, "Your Facebook account now signs in to this account.");
		}
		Member m = state.byAccount(account);
		if (m != null) {
			m.countryCode = sent[1];
			m.phone = State.digits(sent[2]);
			m.verified = true;
		} else {
			state.verifiedPhones.put(account, sent);
		}
		return result(0, "Your phone number is verified.");
	}

	private static Member reverifyMember(Call c) {
		Member m = c.state.pendingSessions.get(c.session);
		return m != null ? m : c.member;
	}

	private static Object reverifySend(Call c) throws Exception {
		Member m = reverifyMember(c);
		if (m == null || m.phone.isEmpty()) {
			return result(1, "There is no phone number to verify.").put("VerifyCode", "");
		}
		String code = c.state.issueSms("member:" + m.id, m.countryCode, m.phone);
		return result(0, "A verification code was sent to your phone.").put("VerifyCode", code);
	}

	private static Object reverifyCheck(Call c) throws Exception {
		Member m = reverifyMember(c);
		if (m == null || c.state.checkSms("member:" + m.id, c.str("VerifyCode")) == null) {
			return result(1, "The verification code is not correct.");
		}
		String device = c.state.pendingDevice.remove(c.session);
		if (device != null) {
			m.devices.add(device);
			c.state.pendingSessions.remove(c.session);
		}
		return result(0, "This device is verified.");
	}

	/** Sets each non-empty field sent; a new nickname records its date. */
	private static Object editDetail(Call c) throws Exception {
		Member m = c.member;
		if (!c.str("Nickname").isEmpty() && !c.str("Nickname").equals(m.nickname)) {
			m.nickname = c.str("Nickname");
			m.nicknameModifyDate = State.now();
		}
		m.birthday = or(c.str("Birthday"), m.birthday);
		m.idNumber = or(c.str("IdentityNumber"), m.idNumber);
		m.invoiceType = c.num("InvoiceType") > 0 ? c.num("InvoiceType") : m.invoiceType;
		m.invoiceRecipient = or(c.str("InvoiceRecipient"), m.invoiceRecipient);
		m.address = or(c.str("Address"), m.address);
		m.zoneId = or(c.str("ZoneId"), m.zoneId);
		m.invoiceAddress = or(c.str("InvoiceAddress"), m.invoiceAddress);
		m.invoiceZoneId = or(c.str("InvoiceZoneId"), m.invoiceZoneId);
		return result(0, "Your data was saved.");
	}

	private static String or(String value, String old) {
		return value.isEmpty() ? old : value;
	}

	/** Flag 16: the first-login gift (type 4, reel game), flag 32: a daily gift (type 2); each once, paid in points. */
	private static Object loginGifts(Call c) throws Exception {
		Member m = c.member;
		long flag = c.params.optLong("WebLoginEventFlag");
		JSONArray data = new JSONArray();
		if ((flag == 16 || flag == 32) && (m.webLoginEventFlag & flag) != 0) {
			int gift = flag == 16 ? 1000 : 100;
			m.webLoginEventFlag &= ~flag;
			m.points += gift;
			c.state.book(m, flag == 16 ? "First login gift" : "Daily login gift", m.nickname, "Done", gift, 0, "");
			data.put(new JSONObject().put("GiftType", flag == 16 ? 4 : 2).put("Gift", gift));
		}
		return new JSONObject().put("Data", data);
	}
}
