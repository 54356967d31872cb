package sgt.utils.website.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.AgainstTheStandIn;
import gameserver.State;
import sgt.utils.website.api.LoginApi;
import sgt.utils.website.api.LoginApi2;
import sgt.utils.website.api.MemberInfoApi;

@RunWith(RobolectricTestRunner.class)
public class SignInRequestsTest extends AgainstTheStandIn {

	private Object tokenLogin(String token) throws InterruptedException {
		final Object[] out = new Object[1];
		DoLoginRequest.DoLoginListener listener = new DoLoginRequest.DoLoginListener() {
			@Override public void onSuccess(LoginApi.LoginResult result) { out[0] = result; }
			@Override public void onError(String error) { out[0] = error; }
		};
		keep.add(listener);
		DoLoginRequest request = new DoLoginRequest(listener, 2);
		request.setParameter("device-1", token);
		request.send();
		await("AppTokenLogin", () -> out[0] != null);
		return out[0];
	}

	private Object callback(String what, Object[] out) throws InterruptedException {
		await(what, () -> out[0] != null);
		return out[0];
	}

	@Test
	public void accountAndTokenLoginsStartASessionAndRefuseAWrongPassword() throws Exception {
		State.Member alice = standIn.seedMember("alice", "secret", "Alice", 500, 1);

		LoginApi2.LoginResult ok = login("alice", "secret");
		assertEquals(1, ok.result);
		assertEquals(1, ok.isVerified);
		assertFalse(ok.code.isEmpty());
		LoginApi2.LoginResult wrong = login("alice", "nope");
		assertEquals(2, wrong.result);
		assertEquals("The account or password is not correct.", wrong.resultMessage);
		assertEquals(1, standIn.received("/MobileApp/AppLogin").get(0).params.getInt("SourceId"));

		assertEquals(2, ((LoginApi.LoginResult) tokenLogin("4:alice:nope")).resultCode);
		LoginApi.LoginResult token = (LoginApi.LoginResult) tokenLogin("4:alice:secret");
		assertEquals(1, token.resultCode);
		assertEquals(alice.id, token.memberId);
		assertEquals("Alice", token.nickname);

		// the session cookie of the login names the member of later requests
		final Object[] out = new Object[1];
		GetLobbyInitRequest.Listener listener = new GetLobbyInitRequest.Listener() {
			@Override public void onLobbyInitLoaded(MemberInfoApi.MemberInfo info) { out[0] = info; }
			@Override public void onError(String error) { out[0] = error; }
		};
		keep.add(listener);
		new GetLobbyInitRequest(listener).send();
		assertEquals(alice.id, ((MemberInfoApi.MemberInfo) callback("GetLobbyInitData", out)).memberId);
	}

	@Test
	public void registrationTakesThePhoneWhoseSmsCodeWasEnteredThenLogsIn() throws Exception {
		final Object[] sent = new Object[1];
		MobileAuthenticateRequest.MobileAuthenticateListener smsListener = new MobileAuthenticateRequest.MobileAuthenticateListener() {
			@Override public void onAuthenticated(int code, String message, String verifyCode) { sent[0] = code + " " + verifyCode; }
			@Override public void onError(String error) { sent[0] = error; }
		};
		keep.add(smsListener);
		MobileAuthenticateRequest sms = new MobileAuthenticateRequest(smsListener);
		sms.setParameter("886", "0912345678", "uuid-1", 1, "uuid-1");
		sms.send();
		String[] reply = ((String) callback("MobileAuthenticate", sent)).split(" ");
		assertEquals("0", reply[0]);

		final Object[] checked = new Object[1];
		DoAuthenticateCheckRequest.DoAuthenticateCheckListener checkListener = new DoAuthenticateCheckRequest.DoAuthenticateCheckListener() {
			@Override public void onResult(int code, String message) { checked[0] = code; }
			@Override public void onError(String error) { checked[0] = error; }
		};
		keep.add(checkListener);
		for (String code : new String[] { "12345", reply[1] }) {
			checked[0] = null;
			DoAuthenticateCheckRequest check = new DoAuthenticateCheckRequest(checkListener);
			check.setParameter(code, "uuid-1", 1, "uuid-1");
			check.send();
			assertEquals(code.equals(reply[1]) ? 0 : 1, callback("CheckAuthenticationCode", checked));
		}

		final Object[] registered = new Object[1];
		DoRegisterRequest.DoRegisterListener registerListener = new DoRegisterRequest.DoRegisterListener() {
			@Override public void onResult(int result, String message, String code) { registered[0] = result; }
			@Override public void onError(String error) { registered[0] = error; }
		};
		keep.add(registerListener);
		DoRegisterRequest register = new DoRegisterRequest(registerListener);
		register.setParameter("bob", "pw", 1, "uuid-1", "Bob", "device-1", "Bob Real", "A123456789");
		register.send();
		assertEquals(1, callback("AppRegister", registered));

		assertEquals(1, login("bob", "pw").result);
		assertEquals("912345678", standIn.state.byAccount("bob").phone);
	}
}
