package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.cydetro.prime.MyApp;
import com.cydetro.prime.ui.InitializeActivity;


import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import sgt.utils.website.Website;
import sgt.utils.website.api.AppLoginApi;
import sgt.utils.website.command.GetDataInfoUrlCommand;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.DoLoginRequest2;

/**
 * Tests that begin signed out but past the app's start: the app's own start (MyApp.initSdk, the
 * real Website with the native stand-ins) and the bootstrap (GetDataInfoURL) done, as the app does
 * before signing in.
 */
public abstract class AgainstTheStandIn extends WithTheStandIn {

	@Before
	public void bootstrap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		((MyApp) app).initSdk();
		Website.init(true, app);
		final String[] api = new String[1];
		GetDataInfoUrlCommand.DataInfoListener listener = new GetDataInfoUrlCommand.DataInfoListener() {
			@Override public void onSuccess(String domain, String code, String url) {
				// as PreloadActivity keeps it: the updater's site
				ModelHelper.setString(GlobalModel.Website.dateCode, code);
				api[0] = url;
			}
			@Override public void onError(String message) { api[0] = "error " + message; }
		};
		new GetDataInfoUrlCommand(listener).execute();
		await("GetDataInfoURL", () -> api[0] != null);
		assertEquals(HttpSide.API, api[0]);
	}

	/**
	 * Signs the member in as the app does after a login: AppLogin, then InitializeActivity (lobby
	 * init, game list, socket connection, phone lock status) until it finishes with RESULT_OK.
	 */
	protected void signIn(State.Member member) throws InterruptedException {
		login(member.account, member.password);
		Activity init = start(InitializeActivity.class, null);
		await("InitializeActivity", init::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(init).getResultCode());
	}

	/** AppLogin with account and password, as LoginActivity sends it. */
	protected AppLoginApi.LoginResult login(String account, String password) throws InterruptedException {
		final Object[] out = new Object[1];
		DoLoginRequest2.DoLoginListener listener = new DoLoginRequest2.DoLoginListener() {
			@Override public void onResult(AppLoginApi.LoginResult result) { out[0] = result; }
			@Override public void onError(String error) { out[0] = error; }
		};
		keep.add(listener);
		DoLoginRequest2 request = new DoLoginRequest2(listener);
		request.setParameter(account, password, 1, "device-1");
		request.send();
		await("AppLogin", () -> out[0] != null);
		assertTrue("AppLogin: " + out[0], out[0] instanceof AppLoginApi.LoginResult);
		return (AppLoginApi.LoginResult) out[0];
	}
}
