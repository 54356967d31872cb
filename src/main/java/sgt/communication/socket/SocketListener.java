/*
 * Callbacks a SocketConnection makes to its owner, each tagged with the socket id.
 */
package sgt.communication.socket;

interface SocketListener {
	void onConnectResult(int socketId, int result, String message);
	void onDataResult(int socketId, byte[] data, int size);
	void onErrorResult(int socketId, String message);
}
