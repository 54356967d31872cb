/*
 * Wraps native connection code behind FdsService using two threads. A one-thread executor runs the
 * native calls, including runLoop every 16 ms, and the Handler thread handles delivered messages
 * and connection events. Requests from sendRequest wait in a FIFO queue, and only the head is
 * sent; the head leaves once a message it accepts is handled, and then the next request goes out.
 * Messages the head does not accept go to listeners registered per message id. A connection error
 * schedules a reconnect after 3 s, while a second error before reconnecting fails every queued
 * request and notifies the connection listeners.
 */
package sgt.utils.website.internal;

import android.os.Handler;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.fdsapi.MemberIdRequest;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class FdsFacade  implements FdsService {

	/**
	 * Static, so isDebug on every instance reports the value passed to the most recently
	 * constructed facade.
	 */
	private static boolean debugMode = false;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread; message delivery and
	 * connection events run there.
	 */
	Handler handler = new Handler();
	private CopyOnWriteArrayList<ConnectionListener> connectionListeners;
	private SparseArray<CopyOnWriteArrayList<MessageListener>> messageListeners;
	/**
	 * Index 0 is the request in flight; it stays at the head until a message it accepts has been
	 * handled.
	 */
	private CopyOnWriteArrayList<PendingRequest> pendingRequests = new CopyOnWriteArrayList<>();
	private boolean connected = false;
	/**
	 * Toggled by broadcastConnectionError and cleared by broadcastConnected; while it is true,
	 * sendRequest queues without sending.
	 */
	private boolean reconnecting = false;
	/**
	 * Single thread, so native setup, connect, sends and runLoop ticks never overlap.
	 */
	private ScheduledExecutorService executor;

	public FdsFacade(boolean debug) {
		this.debugMode = debug;
		this.connectionListeners = new CopyOnWriteArrayList<>();
		this.messageListeners = new SparseArray<>();
		this.executor = Executors.newScheduledThreadPool(1);
		// Registers this object in NativeObjectMap, giving it an id before create() runs.
		NativeObjectMap.register(this);
		create();

		Runnable runnable = createLoopRunnable(this);
		// First tick after 1 ms, then every 16 ms; on one thread a long tick delays the next
		// instead of overlapping it.
		executor.scheduleAtFixedRate(runnable, 1, 16, TimeUnit.MILLISECONDS);
	}

	// Holds the facade weakly so the periodic task does not keep it alive.
	private static Runnable createLoopRunnable(FdsFacade facade) {
		final WeakReference<FdsFacade> ref = new WeakReference<>(facade);
		return new Runnable() {
			public void run() {
				FdsFacade target = ref.get();
				if (target == null)
					return;
				try {
					target.runLoop();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Stops new ticks and waits up to 3 s for a running one before the native side is
			// released with destory.
			executor.shutdown();
			try {
				executor.awaitTermination(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			destory();
		} finally {
			super.finalize();
		}
	}

	public void setData(final String host, final int port, final String account, final String password, final String key, final int protocol) {
		RemoteLogger.debug("FdsFacade", "setData ..." + key + ":" + protocol);
		synchronized (this) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					synchronized (FdsFacade.this) {
						RemoteLogger.debug("FdsFacade", "setData..." + key);
						// Runs on the executor under the facade lock; 101 is passed as
						// request_type, and the member-id request is built from the port.
						setDataToNative(host, port, account, password, key, protocol, 101, MemberIdRequest.buildMemberIdRequest(port));
					}
				}
			});
		}
	}

	public void connect() {
		RemoteLogger.debug("FdsFacade", "connect.");
		synchronized (this) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					RemoteLogger.debug("FdsFacade", "establishConnection.");
					// Only queued here; connected stays false until broadcastConnected's posted
					// task runs.
					establishConnection();
				}
			});
		}
	}

	public void disconnect() {
		RemoteLogger.debug("FdsFacade", "disconnect.");
		synchronized (this) {
			// Dropped requests get no onError call. Clearing first means a later
			// broadcastConnected finds nothing to send.
			pendingRequests.clear();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					RemoteLogger.debug("FdsFacade", "destoryConnection.");
					destoryConnection();
				}
			});
		}
	}

	/**
	 * Stays false until the Handler runs the task posted by broadcastConnected.
	 */
	public synchronized boolean isConnected() {
		return this.connected;
	}
	@Override
	public boolean isDebug() {
		return this.debugMode;
	}

	public void sendRequest(final int command, final byte[] data, final int[] msgIds, final ResponseHandler callback) {
		RemoteLogger.debug("FdsFacade", "sendRequest add to list - command: " + command + " with data: " + new String(data));
		synchronized (this) {
			// Sends at once only when the queue was empty before this add, e.g. three quick calls
			// send just the first, and the second goes out once deliverMessage completes the
			// first. While reconnecting nothing is sent here; broadcastConnected sends the head
			// later.
			pendingRequests.add(new PendingRequest(command, data, msgIds, callback));

			// 如果不是重連時，才會呼叫dispatchNextRequest()
			if (!reconnecting && pendingRequests.size() == 1) {
				dispatchNextRequest();
			}
		}
	}

	/**
	 * Bypasses the request queue: the packet is sent on the executor with no reply tracking,
	 * whatever is in flight.
	 */
	public void sendPacket(final int command, final byte[] data) {
		synchronized (this) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					sendPackage(command, data);
				}
			});
		}
	}

	public void addMessageListener(int[] msgIds, MessageListener listener) {
		RemoteLogger.debug("FdsFacade", "addMessageListener msgIds : " + msgIds);
		synchronized (this) {
			// Duplicates are not checked, so a listener added twice for an id receives each
			// message twice.
			for (int msgId : msgIds) {
				RemoteLogger.debug("FdsFacade", "Listener msgIds : " + msgId);
				CopyOnWriteArrayList<MessageListener> listeners = messageListeners.get(msgId);

				if (listeners == null)
					listeners = new CopyOnWriteArrayList<>();
				listeners.add(listener);

				messageListeners.put(msgId, listeners); //然後把listeners放到messageListeners之後去
				//所以messageListeners.put(msgId, listeners)並不會浪費資源, put的時候如果發現已經有該msgId的key存在, 就把原本的value直接改掉
			}
		}
	}

	//如果有對應 messageListeners.get(msgId) 的listeners 時, 將listener從中移除
	public void removeMessageListener(int[] msgIds, MessageListener listener) {
		synchronized (this) {
			for (int msgId : msgIds) {
				List<MessageListener> listeners = messageListeners.get(msgId);
				// Removes one occurrence; the possibly empty list stays in the map.
				if (listeners != null)
					listeners.remove(listener);
			}
		}
	}

	//addConnectionListener、removeConnectionListener用法與addMessageListener、removeMessageListener一樣
	public void addConnectionListener(ConnectionListener listener) {
		synchronized (this) {
			connectionListeners.add(listener);
		}
	}
	public void removeConnectionListener(ConnectionListener listener) {
		synchronized (this) {
			connectionListeners.remove(listener);
		}
	}

	/**
	 * Stores the timestamp and the local clock minus it as strings, e.g. server 1000000 and local
	 * 1000500 store a difference of 500.
	 */
	private void updateServerTime(long timestamp) {
		long serverTime = timestamp;
		long now = Calendar.getInstance().getTimeInMillis();
		long diff = now - serverTime;

		ModelHelper.setString(GlobalModel.Website.TIME_STAMP, String.valueOf(serverTime));
		ModelHelper.setString(GlobalModel.Website.timeDifference, String.valueOf(diff));
	}

	private void deliverMessage(final int msgId, final byte[] data) {
		synchronized (this) {
			// Moves to the Handler thread so callbacks, listener calls and queue changes all
			// happen on one thread under the facade lock.
			handler.post(new Runnable() {
				@Override
				public void run() {
					RemoteLogger.verbose("FdsFacade", "deliverMessage msgId : " + msgId + ", data: " + new String(data));
					synchronized (FdsFacade.this) {
						if (handleResponse(msgId, data)) { //只有sendRequet(command, data, msgIds, callback)會設定callback (在handleResponse() 中執行callback.handle(msgId, data))
							// A callback returning false keeps the head queued, waiting for
							// further messages in its msgIds; only a true result removes it and
							// sends the next request.
							if (pendingRequests.get(0).handled) { //sendRequet() 中設定的callback
								pendingRequests.remove(0);
								dispatchNextRequest();
							}
						} else {
							// Messages accepted by the head request are consumed by it and never
							// reach these listeners.
							notifyMessageListeners(msgId, data);
						}
					}
				}
			});
		}
	}

	//pendingRequests第一個request接受msgId時, handleResponse return true
	private boolean handleResponse(int msgId, byte[] data) {

		// 將callback.handle（sendRequet() 中設定的callback）執行完，並設定pendingRequests中index 0的handled
		if (pendingRequests.size() > 0) {
			PendingRequest pending = pendingRequests.get(0); // pendingRequests使用sendRequest()放進來的
			try {
				//pendingRequests.get(0).accepts(msgId) = corresponding msgIds or true（在msgIds中已放入msgId時）
				if (pending.accepts(msgId)) {
					//pending.callback設定為sendRequet()中最後一個參數
					ResponseHandler callback = pending.callback;
					// A null callback, or one whose matches is false, still completes the request,
					// so any id in msgIds ends it even if the payload is not the reply handle
					// expects.
					if (callback != null && callback.matches(msgId, data)) {
						pending.handled = callback.handle(msgId, data);
					} else {
						pending.handled = true;
					}
					return true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// A throwing callback, or a null msgIds in accepts, drops the head and sends the
				// next; the false result then also passes this message to the listeners.
				pendingRequests.remove(0);
				dispatchNextRequest();
			}
		}
		return false;
	}

	// 將pendingRequests中第一個request送出
	private void dispatchNextRequest() {
		// Sends the head without removing it; deliverMessage removes it once handled, and
		// broadcastConnected calls this to send the head after connecting.
		if (pendingRequests.isEmpty() == false) {
			PendingRequest pending = pendingRequests.get(0);
			final int command = pending.command;
			final byte[] data = pending.data;

			executor.execute(new Runnable() {
				@Override
				public void run() {
					sendPackage(command, data);
				}
			});
		}
	}

	private void notifyMessageListeners(int msgId, byte[] data) {
		CopyOnWriteArrayList<MessageListener> listeners = messageListeners.get(msgId);
		if (listeners != null) {
			// Iterates a snapshot; a listener that throws is removed from the live list and gets
			// no later messages.
			CopyOnWriteArrayList<MessageListener> dup = new CopyOnWriteArrayList<>(listeners);
			for (MessageListener listener : dup) {
				try {
					listener.onMessage(msgId, data);
				} catch (Exception e) {
					e.printStackTrace();
					listeners.remove(listener);
				}
			}
		}
	}

	//獲得訊息：有可能是斷線 連線錯誤
	//connectionListeners.onConnectionError(error), error = error message
	private void broadcastConnectionError(final String error) {

		RemoteLogger.debug("FdsFacade", "broadcastConnectionError.");
		synchronized (this) {
			// Flipping instead of setting makes errors alternate: the first error (false to true)
			// schedules a reconnect and returns, and a second error before broadcastConnected
			// resets the flag flips it back to false, so no retry is made and the failure is
			// reported below.
			reconnecting = !reconnecting;

			//重連動作
			executor.execute(new Runnable() {
				@Override
				public void run() {
					destoryConnection();
					if (reconnecting) {
						// The reconnect waits 3000 ms on the Handler thread and then only queues
						// establishConnection again.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								synchronized (this) {
									try {
										connect();
									} catch (Exception ex) {
										ex.printStackTrace();
										broadcastConnectionError("got an exception during doing reconnect");
									}
								}
							}
						}, 3000);
					}
				}
			});

			if (reconnecting)
				return;

			//頻道錯誤的處理
			handler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (FdsFacade.this) {
						connected = false;
						// Every queued request gets onError before the queue is cleared;
						// connection listeners that throw are removed.
						for (PendingRequest pending : pendingRequests) {
							ResponseHandler callback = pending.callback;
							if (callback != null) {
								callback.onError(error);
							}
						}

						pendingRequests.clear();

						CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<>(connectionListeners);
						for (ConnectionListener listener : listeners) {
							try {
								listener.onConnectionError(error);
							} catch (Exception ex) {
								ex.printStackTrace();
								connectionListeners.remove(listener);
							}
						}
					}
				}
			});
		}
	}

	private void broadcastConnected() {

		RemoteLogger.debug("FdsFacade", "broadcastConnected.");
		synchronized (this) {
			// Resetting here means the next error starts a new retry instead of giving up.
			reconnecting = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (FdsFacade.this) {
						connected = true;
						// Sends the head request held back during reconnecting; with an empty
						// queue this does nothing.
						dispatchNextRequest();

						CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<>(connectionListeners);
						for (ConnectionListener listener : listeners) {
							try {
								listener.onConnected();
							} catch (Exception ex) {
								ex.printStackTrace();
								connectionListeners.remove(listener);
							}
						}
					}
				}
			});
		}
	}



	/**
	 * Native methods; apart from create and destory, the shown code calls them only from executor
	 * tasks.
	 */
	private native void create();

	private native void destory();

	private native void setDataToNative(String host, int port, String account, String password, String key, int protocol, int request_type, String memberIdRequest);

	private native void destoryConnection();

	private native void establishConnection();

	private native void sendPackage(int command, byte[] data);

	private native void runLoop();


	/**
	 * Gives each registered object an id starting at 1. getNativeId returns 0 for an object never
	 * registered or already collected, because weak keys drop entries once the object is
	 * unreachable. nextId changes only under the map lock.
	 */
	private static class NativeObjectMap {
		static WeakHashMap<Object, Integer> objectIds;
		static int nextId = 0;

		static {
			objectIds = new WeakHashMap<>();
		}

		static int register(Object object) {
			synchronized (objectIds) {
				++nextId;
				int id = nextId;
				objectIds.put(object, id);
				return id;
			}
		}

		static int getNativeId(Object object) {
			synchronized (objectIds) {
				Integer id = objectIds.get(object);
				return (id != null ? id : 0);
			}
		}
	}

	private class PendingRequest {
		private int[] msgIds;
		public int command;
		public byte[] data;
		public volatile boolean handled = false;
		public ResponseHandler callback;

		PendingRequest(int command, byte[] data, int[] msgIds, ResponseHandler callback) {
			this.command = command;
			this.data = data;
			this.msgIds = msgIds;
			this.callback = callback;
		}

		/**
		 * Linear search of msgIds; a null array throws here, which handleResponse catches.
		 */
		boolean accepts(int msgId) {
			for (int anId : msgIds) {
				if (anId == msgId) {
					return true;
				}
			}
			return false;
		}
	}
}
