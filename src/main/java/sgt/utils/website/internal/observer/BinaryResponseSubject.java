/*
 * Forwards every connection message carrying the id given in the constructor to all observers, as
 * a byte array stored under "response". Registration happens once, when the object is built, and
 * observer counts never affect it. All observers use the empty kind.
 */
package sgt.utils.website.internal.observer;

import android.os.Bundle;

import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ObserverSubject;
import sgt.utils.website.internal.WebsiteServices;

public final class BinaryResponseSubject extends ObserverSubject {

    private MessageListener listener = new MessageListener() {
        @Override
        public void onMessage(int msgId, byte[] content) {
            final Bundle cbData = new Bundle();
            cbData.putByteArray("response", content);
            notifyObservers(getObserverKind(null), cbData);
        }
    };
    public static byte[] getResponseBytes(Bundle bundle) { return bundle.getByteArray("response"); }

    public BinaryResponseSubject() {
        int[] messageIds = {111};
        // The listener field is initialized before this body runs, so a non-null listener is
        // registered.
        WebsiteServices.getConnection().addMessageListener(messageIds, listener);
    }

    @Override
    protected String getObserverKind(Bundle bundle) {
        return "";
    }

    @Override
    protected void onKindCountChanged(String kind, int newCount) {}
    @Override
    protected void onObserverCountChanged(Bundle bundle, int oldCount, int newCount) {}

}
