/*
 * Relays each binary message with code 1008 from the shared website connection to this subject's
 * observers, as a Bundle holding the raw bytes under "response". Every observer falls into the one
 * empty-string kind, so each message goes to that whole group. The listener is registered once, in
 * the constructor, and no request is sent when observers join or leave.
 */
package sgt.utils.website.internal.observer;

import android.os.Bundle;

import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ObserverSubject;
import sgt.utils.website.internal.WebsiteServices;

public final class BinaryPushSubject1008 extends ObserverSubject {

    private MessageListener responseListener = new MessageListener() {
        // The main code is ignored because only code 1008 is registered. Observers read the
        // payload back with getResponseBytes.
        public void onMessage(int mainCode, byte[] message) {
            Bundle resultObserver = new Bundle();
            resultObserver.putByteArray("response", message);
            notifyObservers(getObserverKind(null), resultObserver);
        }
    };

    public static byte[] getResponseBytes(Bundle arg) {
        return arg.getByteArray("response");
    }

    public BinaryPushSubject1008() {
        int[] code = new int[]{1008};
        WebsiteServices.getConnection().addMessageListener(code, responseListener);
    }

    protected String getObserverKind(Bundle arg) {
        return "";  // put to same bucket
    }

    protected void onKindCountChanged(String groupKey, int newCount) {

    }

    protected void onObserverCountChanged(Bundle arg, int oldCount, int newCount) {
    }

}
