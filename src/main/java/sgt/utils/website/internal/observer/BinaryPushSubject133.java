/*
 * Relays each binary message with code 133 from the shared website connection to observers in the
 * single empty-string kind, as raw bytes under "response". The constructor registers the listener.
 * Each time the observer count grows, packet 133 is sent with no body, so the new observer gets a
 * fresh push.
 */
package sgt.utils.website.internal.observer;

import android.os.Bundle;

import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ObserverSubject;
import sgt.utils.website.internal.WebsiteServices;

public final class BinaryPushSubject133 extends ObserverSubject {

    private MessageListener responseListener = new MessageListener() {
        public void onMessage(int mainCode, byte[] message) {
            Bundle resultObserver = new Bundle();
            resultObserver.putByteArray("response", message);
            notifyObservers(getObserverKind(null), resultObserver);
        }
    };

    public static byte[] getResponseBytes(Bundle arg) {
        return arg.getByteArray("response");
    }

    public BinaryPushSubject133() {
        int[] code = new int[]{133};
        WebsiteServices.getConnection().addMessageListener(code, responseListener);
    }

    protected String getObserverKind(Bundle arg) {
        return "";  // put to same bucket
    }

    protected void onKindCountChanged(String groupKey, int newCount) {
    }

    protected void onObserverCountChanged(Bundle arg, int oldCount, int newCount) {
        // Only growth sends a request: going from 0 to 1 sends packet 133, while a removal sends
        // nothing.
        if (newCount > oldCount) {
            WebsiteServices.getConnection().sendPacket(133, null);
        }
    }

}
