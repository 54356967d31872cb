/*
 * Callbacks for a successful connection and for a connection error with its message.
 */
package sgt.utils.website.internal;

public interface ConnectionListener {
	void onConnected();
	void onConnectionError(String message);
}
