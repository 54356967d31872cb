/*
 * Relays each incoming connection message with the id listed in the constructor to all observers,
 * as raw bytes under the "response" key. The listener is registered once at construction and
 * nothing is polled, so observer count changes need no handling. Every observer shares the one
 * empty kind.
 */
package sgt.utils.website.internal.observer;

import android.os.Bundle;

import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ObserverSubject;
import sgt.utils.website.internal.WebsiteServices;

public final class BinaryMessageSubject extends ObserverSubject {

    @Override
    protected String getObserverKind(Bundle bundle) {return "";}

    public BinaryMessageSubject() {
        int[] messageIds = {141};
        // The listener is a field initializer, so it is already assigned when the constructor body
        // registers it.
        WebsiteServices.getConnection().addMessageListener(messageIds, listener);
    }

    public static byte[] getResponseBytes(Bundle bundle) {
        return bundle.getByteArray("response");
    }

    private MessageListener listener = new MessageListener() {
        @Override
        public void onMessage(int msgId, byte[] content) {
            final Bundle cbData = new Bundle();
            cbData.putByteArray("response", content);
            notifyObservers(getObserverKind(null), cbData);
        }
    };

    @Override
    protected void onObserverCountChanged(Bundle arg, int oldCount, int newCount) {}
    @Override
    protected void onKindCountChanged(String kind, int newCount) {}
}
