/*
 * Sends a voice message as a binary packet over WebsiteServices' connection rather than over HTTP,
 * and reports the server's action code. send builds the request string with VoiceMessageRequest
 * and passes its bytes, the reply ids to wait for and a ResponseHandler. The handler stores the
 * reply bytes or an error message and calls notifyListener, and parserAndTellListener parses the
 * stored bytes. Cancelling is not supported.
 */
package sgt.utils.website.request;

import java.lang.ref.WeakReference;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.fdsapi.VoiceMessageRequest;
import sgt.utils.website.internal.ResponseHandler;
import sgt.utils.website.internal.WebsiteServices;

public final class SendVoiceMessageRequest extends NativeRequest {
    public SendVoiceMessageRequest(SendVoiceMessageListener listener) {
        super(false);
        // This is only checked when assertions are enabled.
        assert (listener != null) : "SendVoiceMessageRequest Error construct parameter!!!";
        listenerRef = new WeakReference<>(listener);
    }

    public interface SendVoiceMessageListener {
        void onSuccess(int actionCode);
        void onError(String error);
    }

    private WeakReference<SendVoiceMessageListener> listenerRef = null;
    private byte[] responseBytes = null;
    private String errorMessage = null;

    /**
     * All five fields keep their defaults, 0 or null, until setParameter runs; send reads them as
     * they are.
     */
    private int messageType = 0;
    private String content = null;
    private String senderId = null;
    private int duration = 0;
    private int receiverId = 0;

    public void setParameter(int messageType, String content, String senderId, int duration, int receiverId) {
        this.messageType = messageType;
        this.content = content;
        this.senderId = senderId;
        this.duration = duration;
        this.receiverId = receiverId;
    }

    public void terminate(){
        // Always throws, so callers must not use terminate on this request.
        throw new UnsupportedOperationException();
    }

    public void send() {
        // No facade check is made before sending; getBytes encodes the string with the platform
        // default charset.
        String request = VoiceMessageRequest.buildVoiceMessageRequest(
                messageType, content, senderId, duration, receiverId);

        // packet 1007, answered by packet 1000
        WebsiteServices.getConnection().sendRequest(1007, request.getBytes(),
                new int[] {1000}, callback);
    }

    @Override
    protected void parserAndTellListener() {
        SendVoiceMessageListener listener = listenerRef.get();
        if (listener == null) {
            RemoteLogger.warn("SendVoiceMessageRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A non-empty errorMessage is reported ahead of any stored bytes.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else if( responseBytes == null || responseBytes.length == 0) {
            listener.onError("SendVoiceMessageRequest has received an empty response.");
        } else {
            VoiceMessageRequest.VoiceMessageResult result = new VoiceMessageRequest.VoiceMessageResult();
            // result.result is handed to onSuccess as the action code.
            VoiceMessageRequest.parseVoiceMessageResult(responseBytes, result);
            listener.onSuccess(result.result);
        }
    }

    private ResponseHandler callback = new ResponseHandler() {
        @Override
        public boolean matches(int packetHandlerId, byte[] contents) {
            // Answers true only for contents that isVoiceMessageResult accepts; packetHandlerId is
            // not examined.
            return VoiceMessageRequest.isVoiceMessageResult(contents);
        }

        @Override
        public boolean handle(int packetHandlerId, byte[] contents) {
            responseBytes = contents;
            // Clearing errorMessage lets a reply that follows an earlier error be reported as a
            // success.
            errorMessage = null;
            notifyListener();
            // Always returns true once the contents are stored.
            return true;
        }

        @Override
        public void onError(String message) {
            // A null or empty message falls through to the responseBytes checks in
            // parserAndTellListener.
            errorMessage = message;
            notifyListener();
        }
    };
}
