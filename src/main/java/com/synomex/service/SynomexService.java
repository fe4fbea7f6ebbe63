package com.synomex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.synomex.socketio.SocketIOFactory;

import io.socket.client.Ack;

/**
 * Synomex Service which contain all backgroud process and receiver. 
 * 
 *
 */
public class SynomexService extends Service
	implements SocketIOFactory.SocketIOListener{

	/**
	 * Logging tag.
	 */
	public static final String TAG = SynomexService.class.getSimpleName();
	/**
	 * Message code that makes ServiceHandler call chatManager.processSendMessages().
	 */
	public static final int MSG_SEND = 1;
		// Current instance of service
		public static SynomexService service;
		
		private SynomexServiceBinder binder = new SynomexServiceBinder();
		public SocketIOFactory socketIOFactory;
		public ServiceHandler handler;
		private ChatManager chatManager;

		public interface NetworkChangedListener {
			public void  notifyNetworkChanged();
			public void onReceive(Intent i);
		}

	public interface DeepLinkingListener{
		public void onReceive(Intent i);
	}

	public interface NotificationListener{
		public void onReceive(Intent i);

	}

	public class SynomexServiceBinder extends Binder {
			public SynomexService getService() {
				return SynomexService.this;
			}
		}

		@Override
		public IBinder onBind(Intent intent) {
			return binder;
		}

		@Override
	public void onCreate() {
			super.onCreate();

			//  Setting current service
			service = this;
			// The chat manager is created before the handler thread starts, so handleMessage never
			// sees it null.
			initChatManager();

		// initialize message sender thread
		HandlerThread thread = new HandlerThread("MessageThread", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		handler = new ServiceHandler(thread.getLooper());
	}

		@Override
		public void onDestroy() {
			handler.getLooper().quit();
			// Callers then fall back to their own queue instead of posting to the quit looper.
			if (service == this)
				service = null;
			super.onDestroy();
		}

		public static synchronized SynomexService getService() {
			return service;
		}

	/**
	 * Initialize chat module.
	 */
	public void initChatManager() {
			chatManager = ChatManager.getInstance(this);
			chatManager.setSocketIOListener(this);

	}

	@Override
		public int onStartCommand(final Intent intent, int flags,int startID){
			// START_STICKY has the system recreate the service after it is killed. The intent may
			// then be null, and it is not read here.
			return START_STICKY;
		}

	@Override
	public void onHandleEvent(String eventName, Ack ack, Object... object) {
		// Every socket event is forwarded unchanged to the chat manager.
		chatManager.handleEvent(eventName, ack, object);

	}

	@Override
	public void refreshAuthToken() {

	}
	public class ServiceHandler extends Handler {
		/**
		 * save the new messages on the queue and sends messages in the background
		 * @param looper
		 */
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == MSG_SEND) {
				chatManager.processSendMessages();
			}
		}
	};
		
	/**
	 * Add the new messages on the queue and sends messages in the background
	 * @param message
	 */
		public void post(final int message) {
				// A post made before onCreate has created the handler is silently dropped.
				if (handler != null) {
					final Message msg = new Message();
					msg.what=message;
					handler.sendMessage(msg);
				}
		}

	}
