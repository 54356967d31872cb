/*
 * Routes each keep-online bundle to exactly one of the listener's callbacks, or to none. A bundle
 * carrying an FDS message is checked by LogoutStatusParser for the two logout states. A bundle
 * with an HTTP body yields onStatus with the last-action flag and result text read by
 * ResultParser. Any other bundle is reported through onError with the HTTP error text. getApiName
 * ties the observer to KeepOnlineSubject by its class name.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import org.json.JSONObject;

import sgt.utils.website.api.ResultParser;
import sgt.utils.website.fdsapi.LogoutStatusParser;
import sgt.utils.website.internal.observer.KeepOnlineSubject;

/**
 * Reports keep-online results: logout notices, HTTP status or HTTP errors.
 */
public final class KeepOnlineObserver extends NativeObserver {

    private KeepOnlineListener listener = null;

    public KeepOnlineObserver(KeepOnlineListener listener) {
        super(false);
        assert listener != null : "KeepOnlineObserver Error construct parameter!!!";
        this.listener = listener;
    }

    @Override
    public Bundle createBundle() {
        return null;
    }

    @Override
    public String getApiName() {
        return KeepOnlineSubject.class.getName();
    }

    @Override
    protected void parserAndTellListener(Bundle bundle) {
        if(KeepOnlineSubject.isFdsMessage(bundle)) {
            // Both checks read the same FDS bytes from the bundle, each through its own
            // getFdsBytes call.
            boolean isAsLogout = LogoutStatusParser.isAsLogout(KeepOnlineSubject.getFdsBytes(bundle));
            boolean isLogout = LogoutStatusParser.isLogout(KeepOnlineSubject.getFdsBytes(bundle));
            // The kicked check wins: if both flags are true, only onSessionKicked runs. If neither
            // is true, the FDS message produces no callback at all.
            if(isAsLogout) {
                listener.onSessionKicked();
            }else if(isLogout) {
                listener.onSessionExpired();
            }
        }else if(KeepOnlineSubject.isHttpBody(bundle)) {
            JSONObject body = KeepOnlineSubject.getHttpBody(bundle);
            // The whole body goes to ResultParser twice, once for the last-action flag and once
            // for the result string.
            listener.onStatus(ResultParser.isUpdateLastAction(body), ResultParser.getResult(body));
        }else{
            // Reached for any bundle that is neither an FDS message nor an HTTP body.
            listener.onError(KeepOnlineSubject.getHttpError(bundle));
        }
    }

    public interface KeepOnlineListener {
        void onSessionKicked();
        void onSessionExpired();
        void onError(final String message);
        void onStatus(boolean lastAction, final String result);
    }

}
