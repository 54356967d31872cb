/*
 * Keeps SocketConnections in a map keyed by integer socket id and passes their listener callbacks
 * on to native methods. Creating a connection reuses any existing entry for that id, while sending
 * to or closing an unknown id does nothing. runLoop drains each connection's received data, so the
 * native callbacks run on the thread that calls runLoop. All entry points are private and have no
 * Java callers in this class.
 */
package sgt.communication.socket;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

class SocketManager implements SocketListener{
	private SocketManager(){
		sockets = new HashMap<Object, SocketConnection>();
	}
	
	/**
	 * The connection goes into the map before connecting, so the entry stays even when connect
	 * fails. A later call with the same id reconnects that same object.
	 */
	private void creatSocketConnect( final int socketId, final String ip, final String port){
        try
        {
        	SocketConnection socket_connect = this.findSocket( socketId);
        	
        	if( socket_connect == null){
	            socket_connect = new SocketConnection( this);
	            // The int id is boxed to Integer, which is the same key type that findSocket
	            // receives from the other int-taking methods, so lookups match.
	            this.sockets.put( socketId, socket_connect);
        	}
            // This blocks for up to 3000 ms. The outcome arrives through onConnectResult and
            // onSocketConnectResponse.
            socket_connect.connect( socketId, ip, port);
        }
        catch( SocketException e)
        {
        	this.onErrorResult( socketId, "SocketManager::creatSocketConnect():Exception!!!");
			e.printStackTrace();
        }
    }
	
	/**
	 * disconnect may wait up to 3000 ms for the reader thread before the entry is removed.
	 */
	private void closeSocketConnect( final int socketId){
		SocketConnection socket_connect = this.findSocket( socketId);
        
        if ( socket_connect != null){
            socket_connect.disconnect();
            this.sockets.remove( socketId);
        }
    }
	
	private void sendCommand( final int socketId, final byte[] byteArr, final int length){
		SocketConnection socket_connect = findSocket( socketId);
        if ( socket_connect != null)
        {
            socket_connect.send( byteArr, length);
        }
    }
	
	/**
	 * Any exception, including one thrown by a native callback, ends the current pass early after
	 * it is printed. Connections later in the map then wait for the next call.
	 */
	private void runLoop(){
        try{
        	for( Map.Entry<Object, SocketConnection> socket: this.sockets.entrySet()){
            	socket.getValue().dispatchReceived();
            }
        } catch( Exception e) {
        	e.printStackTrace();
		}
	}
	
	@Override
	public void onConnectResult(int socketId, int result, String message) {
		onSocketConnectResponse( socketId, result, message);
	}
    
	@Override
	public void onDataResult(int socketId, byte[] data, int size) {
		onCommandResponse( socketId, data, size);
	}
	
	@Override
	public void onErrorResult(int socketId, String message) {
		onCommandError( socketId, message);
	}
	
	private SocketConnection findSocket( Object key){
        SocketConnection socket_connection = null;
        if ( this.sockets.containsKey( key))
        {
            socket_connection = this.sockets.get( key);
        }
        
        return socket_connection;
    }
	
	private long getMachineCurrentTime(){
        return System.currentTimeMillis();
    }
	
	/**
	 * Native handlers that receive each connection's data, errors and connect results through the
	 * listener methods above.
	 */
	private native void onCommandResponse( int socketId, byte[] byteArr, int length);
	private native void onCommandError( int socketId, String message);
	private native void onSocketConnectResponse( int socketId, int result, String message);
	/**
	 * Keys are boxed Integer socket ids.
	 */
	HashMap<Object, SocketConnection> sockets;	
}
