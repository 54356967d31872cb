/*
 * Manages one TCP connection. connect opens it with a 3000 ms timeout, reports the outcome to the
 * listener and starts ReadLoop on its own thread. ReadLoop keeps appending incoming bytes, or a
 * failure message, to shared fields. dispatchReceived runs on whichever thread polls it and hands
 * that pending data or error to the listener. The object's monitor guards the socket, the streams,
 * the buffer and the connected flag for all of these threads. disconnect closes the streams and
 * then waits up to 3000 ms for the reader to end.
 */
package sgt.communication.socket;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

class SocketConnection {
	/**
	 * ReadLoop thread started by connect. disconnect joins it and then clears the reference.
	 */
	private Thread readThread;
	/**
	 * Holds bytes that have been read but not yet delivered. The reader thread writes it and
	 * dispatchReceived drains it, both while holding this object's lock.
	 */
	private ByteArrayOutputStream receiveBuffer;
	/**
	 * Set when reading fails. dispatchReceived reports it once, then clears it together with any
	 * buffered bytes.
	 */
	private String errorMessage;
	private SocketListener listener;
	protected Socket socket;
	public String host;
    public String port;
    public int socketId;
	protected DataOutputStream outputStream;
	protected InputStream inputStream;
	/**
	 * True from a successful connect until closeStreams runs. ReadLoop checks it on every pass and
	 * exits once it is false.
	 */
	protected boolean connected = false;	
	
	SocketConnection(SocketListener listener)
	{
		this.receiveBuffer = new ByteArrayOutputStream();
		this.listener = listener;
	}
	
	/**
	 * The lock is held for the whole connect, including the blocking wait of up to 3000 ms, so
	 * send and dispatchReceived wait until it finishes. The listener receives 1 on success and 0
	 * on failure. Socket and host errors are caught and reported through onConnectResult rather
	 * than thrown.
	 */
	public void connect( final int socketId, final String ip, final String port) throws SocketException {
		synchronized (this)
        {
			this.host = ip;
            this.port = port;
            this.socketId = socketId;
            try
            {
                this.socket = new Socket();
                this.socket.setTcpNoDelay( true);
                InetSocketAddress socker_server = new InetSocketAddress( InetAddress.getByName( this.host), Integer.valueOf( port).intValue());
                this.socket.connect( socker_server, 3000);
                if ( this.socket.isConnected() )
                {
                	
                	this.outputStream = new DataOutputStream( this.socket.getOutputStream());
                	this.inputStream = this.socket.getInputStream();
                    // connected must be true before the reader starts, or ReadLoop would see false
                    // on its first pass and exit at once.
                    connected = true;
                    this.listener.onConnectResult( this.socketId, 1, "SocketObj::connectToHost():connect success!!!");
                    
                    
                    // The new thread cannot enter its first synchronized block until connect
                    // returns and releases the lock.
                    readThread = new Thread(new ReadLoop());
                    readThread.start();
                }
                else
                {
                	this.socket = null;
                	this.listener.onConnectResult( this.socketId, 0, "SocketObj::connectToHost():connect fail!!!");
                }
            }
            catch( SocketException e)
            {
                e.printStackTrace();
                this.listener.onConnectResult( this.socketId, 0, "SocketObj::connectToHost():SocketException!!!");
            }
            catch( UnknownHostException e1)
            {
                e1.printStackTrace();
                this.listener.onConnectResult( this.socketId, 0, "SocketObj::connectToHost():UnknownHostException!!!");
            }
            catch( IOException e2)
            {
                e2.printStackTrace();
                this.listener.onConnectResult( this.socketId, 0, "SocketObj::connectToHost():IOException!!!");
            }
        }
    }
    
    /**
     * Closing the streams first makes the reader's blocked read fail or end, which lets the join
     * finish. After at most 3000 ms the thread reference is dropped whether or not the thread has
     * ended.
     */
    public void disconnect(){
    	this.closeStreams();
    	if(this.readThread!=null)
    	{    		
			try {
				this.readThread.join(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    		this.readThread=null;
    	}
    }

	/**
	 * Writes the whole array and flushes it. Nothing is written when the socket was never opened,
	 * has been set to null by closeStreams, or is closed. Write errors are only printed.
	 */
	public void send( final byte[] byteArr, final int length) {
		synchronized (this)
        {
            if ( this.socket == null)
            {
                return;
            }
            if(this.socket.isClosed()){
            	return;
            }

            if ( this.socket.isConnected())
            {
                try
                {
                	this.outputStream.write( byteArr);
                	this.outputStream.flush();
                }
                catch( IOException e)
                {
                    e.printStackTrace();
                }
            }
            
        }
    }

/**
 * SocketManager.runLoop calls this for each connection, and the listener runs on that caller's
 * thread while this lock is held. Each call delivers either the pending error, dropping buffered
 * bytes, or everything buffered since the previous call as one array. For example, reads of 10 and
 * 6 bytes arrive together as a single 16-byte onDataResult.
 */
public void dispatchReceived()
    {
synchronized (this)
{
if (this.errorMessage != null)
{
    this.listener.onErrorResult(this.socketId,this.errorMessage);
    this.errorMessage = null;
    this.receiveBuffer.reset();
}
else if (receiveBuffer!=null && receiveBuffer.size()>0)
{
    byte[] data = receiveBuffer.toByteArray();
    this.listener.onDataResult(this.socketId,data,data.length);
    receiveBuffer.reset();
}
}

}
    
/**
 * Both disconnect and the reader's exit call this, so a normal shutdown runs it twice; the second
 * call finds socket null and does nothing. connected is cleared first so the reader stops on its
 * next check even if the close below fails.
 */
private void closeStreams(){
        synchronized (this)
        {
            connected = false;
            if ( this.socket != null && this.socket.isConnected() )
            {
                try
                {
                	this.outputStream.close();
                	this.inputStream.close();
                    this.socket.close();
                    this.outputStream = null;
                    this.inputStream = null;
                    this.socket = null;
                }
                catch( IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Runs on readThread. Each pass sleeps 10 ms, then reads up to 4096 bytes into receiveBuffer.
     * The loop stops on end of stream, a read error, or connected turning false, and then closes
     * the streams.
     */
    private class ReadLoop implements Runnable {
        @Override
        public void run()
        {
    		final int length = 4096;
        	byte[] buffer=new byte[length];
            
            while ( true)
            {
            	synchronized (SocketConnection.this)
            	{
                if( !connected)
                    break;
                // A socket that no longer reports connected is recorded as an error, so
                // dispatchReceived reports it.
                if( !SocketConnection.this.socket.isConnected() ){
                    connected = false;
                    errorMessage = "SocketObj::onSocketData():m_Socket is not connectting!!!" ;
                    break;
                }
            	}
                try
	            {
	            	try {
	            		Thread.sleep(10);
	            	} catch (InterruptedException e) {
	            		e.printStackTrace();
	            	}
	            	// The stream is fetched while holding the lock but read outside it. A blocking
	            	// read therefore does not stop send, dispatchReceived or closeStreams from
	            	// taking the lock.
	            	InputStream in;
	            	synchronized (SocketConnection.this)
	            	{
	            		if( !connected)
	            			break;
	            		in = inputStream;
	            	}
	            	int cnt = in.read( buffer);
	                // read returns -1 at end of stream, which falls through to the break below.
	                if (cnt > 0)
	                {
	                	synchronized (SocketConnection.this)
	                	{	                	
	                		receiveBuffer.write( buffer, 0, cnt);
	                	}
	                	continue;
	                }
	            }
	            catch( IOException e)
	            {
	            	e.printStackTrace();
	            	// Also reached when closeStreams closes the stream under a blocked read. The
	            	// message is then delivered by the next dispatchReceived.
	            	errorMessage = "SocketObj::onSocketData():IOException!!!" ;
	            }
	            // End of stream or read error stops the loop
	            break;
            }
            closeStreams();
        }
    }
    
}
