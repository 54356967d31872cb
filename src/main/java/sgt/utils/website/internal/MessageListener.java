/*
 * Receives raw payload bytes for the message ids it registered for.
 */
package sgt.utils.website.internal;

public interface MessageListener {
	void onMessage(int msgId, byte[] message);
}
