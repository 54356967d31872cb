/*
 * Concrete singleton behind WebsiteFacade. init loads two native libraries, sets up cookies and
 * hands four service objects to WebsiteServices; after that, the instance forwards readiness,
 * observer and updater calls to those services. It also keeps a per-flag string store that
 * persists into a JSON object saved under GlobalModel.Website.urls, with an in-memory cache in
 * front of it. Call init before using getInstance, which stays null until then.
 */
package sgt.utils.website;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.communication.cookie.CookieConfig;
import sgt.communication.request.RequestSender;
import sgt.utils.crypto.AesEncryptor;
import sgt.utils.device.RemoteLogger;
import sgt.utils.website.internal.FdsFacade;
import sgt.utils.website.internal.SubjectManager;
import sgt.utils.website.internal.SubjectManagerImpl;
import sgt.utils.website.internal.WebsiteServices;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.observer.IObserver;
import sgt.utils.website.updator.ModuleManager;
import sgt.utils.website.updator.ModuleUpdator;

public class Website extends WebsiteFacade {

    private Website() {
        super();
    }

    public static void init(boolean sslAvaliableWhitTrustCer, Context context) {
        // Only the first call does any work; once the constructor has registered the instance,
        // later calls return at once and ignore their arguments.
        if (getInstance() != null) {
            return;
        }

        System.loadLibrary("Utils");
        RemoteLogger.debug("Website", "loadLibrary Utils ok.");
        RemoteLogger.debug("Website", "createWebsiteInstance.");
        // Constructing the object registers it as the shared facade through the superclass
        // constructor.
        Website facade = new Website();

        System.loadLibrary("O8AppOnApp");
        RemoteLogger.debug("Website", "loadLibrary O8AppOnApp ok.");

        facade.initContext(context);
        WebsiteServices.init(new FdsFacade(sslAvaliableWhitTrustCer), new SubjectManagerImpl(),
                new RequestSender(context), new ModuleManager(context));
    }

    void initContext(Context context) {
        CookieConfig.initCookies(context);
    }

    @Override
    public boolean isReady() {
        if (WebsiteServices.getConnection() != null) {
            return WebsiteServices.getConnection().isConnected();
        }
        return false;
    }

    @Override
    public void addObserver(IObserver ob) {
        String api = ob.getApiName();
        Bundle args = ob.createBundle();
        RemoteLogger.debug("Observer", "addObserver : " + api + " " + args);
        WebsiteServices.getSubjectManager().addObserver(api, ob, args);
    }

    @Override
    public void removeObserver(IObserver ob) {
        SubjectManager sm = WebsiteServices.getSubjectManager();
        // Quietly ignores a null observer, and also a services layer that has no subject manager
        // yet.
        if (sm == null || ob == null) {
            return;
        }

        sm.removeObserver(ob.getApiName(), ob, ob.createBundle());
    }

    @Override
    public ModuleUpdator getUpdator() {
        return WebsiteServices.getUpdater();
    }

    /**
     * Cache of values by flag. It is read and written only while holding this object's lock, in
     * setValue and getValue.
     */
    private SparseArray<String> stringCache = new SparseArray<String>();

	@Override
	public void setValue(int flag, String value) {
		synchronized (this) {
			// The cache is updated before the stored JSON, so after a JSONException the new value
			// is still returned by getValue for this instance.
			stringCache.put(flag, value);
			try {
				String urlsString = ModelHelper.getString(GlobalModel.Website.urls);
				JSONObject obj;
				if (urlsString != null && urlsString.length() != 0) {
					obj = new JSONObject(urlsString);
				} else {
					obj = new JSONObject();
				}
				// Flags become decimal string keys, and an existing key is overwritten:
				// setValue(3, "x") on stored {"1":"a"} saves {"1":"a","3":"x"}.
				obj.put(String.valueOf(flag), value);
				ModelHelper.setString(GlobalModel.Website.urls, obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public String getValue(int flag) {
		synchronized (this) {
			String value = stringCache.get(flag);
			if (value != null) {
				return value;
			}
			// Not cached yet: read it from the stored JSON and cache it
			try {
				String urlsString = ModelHelper.getString(GlobalModel.Website.urls);
				JSONObject obj;
				if (urlsString != null && urlsString.length() != 0) {
					obj = new JSONObject(urlsString);
				} else {
					obj = new JSONObject();
				}
				// getString throws when the flag's key is absent; the catch then leaves value
				// null, so null is returned and nothing is cached.
				value = obj.getString(String.valueOf(flag));
				stringCache.put(flag, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return value;
		}
	}

	private Map<Object, Object> extraData = new HashMap<Object, Object>();
	private AesEncryptor helper = null;

	@Override
	public void sync() {
		RemoteLogger.debug("Website", "Website.sync...");
		CookieConfig.syncCookies();
	}

	@Override
	public boolean hasSocketTimestamp() {
		if (WebsiteServices.getConnection() != null) {
			// Reports the connection's debug state, and false while there is no connection.
			return WebsiteServices.getConnection().isDebug();
		}
		return false;
	}
}
