/*
 * Callbacks for a queued request: matches and handle for its messages, onError on failure.
 */
package sgt.utils.website.internal;

public interface ResponseHandler {
	boolean handle(int msgId, byte[] message);
	boolean matches(int msgId, byte[] message);
	void onError(String message);
}
