/*
 * Connection contract: configuration, connect and disconnect, tracked requests and untracked
 * packets, and listeners for messages by id and for connection events.
 */
package sgt.utils.website.internal;

public interface FdsService {
	void setData(String host, int port, String account, String password, String key, int protocol);
	boolean isConnected();
	boolean isDebug();
	void connect();
	void disconnect();

	/**
	 * msgIds lists the message ids that count as this request's reply.
	 */
	void sendRequest(int command, byte[] data, int[] msgIds, ResponseHandler callback);
	void sendPacket(int command, byte[] data);

	void addMessageListener(int[] msgId, MessageListener listener);
	void removeMessageListener(int[] msgId, MessageListener listener);
	void addConnectionListener(ConnectionListener listener);
	void removeConnectionListener(ConnectionListener listener);
}
