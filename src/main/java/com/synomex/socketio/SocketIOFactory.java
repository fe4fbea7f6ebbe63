package com.synomex.socketio;

import android.content.Context;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.pref.SynomexPref;
import com.synomex.service.SynomexService;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.util.Arrays;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * The app's one Socket.IO connection, to the configured socket host
 * (AppConstant.SocketFactory.SOCKET_TO_HOST_NEW, read on every connect). The user's token and
 * device go in the connection query. Every event the server pushes is handed, with its
 * acknowledgement, to the registered SocketIOListener.
 */
public class SocketIOFactory {

    private static final String TAG = SocketIOFactory.class.getSimpleName();

    /**
     * Receives the events the server pushes over the socket, and is asked to refresh the token
     * when the server refuses the connection for an invalid token (code 1101).
     */
    public interface SocketIOListener {
        void onHandleEvent(String eventName, Ack ack, Object... args);

        void refreshAuthToken();
    }

    /** Events the server pushes to the app. */
    private static final String[] SERVER_EVENTS = {
            AppConstant.ChatIO.EVENT_GET_NEW_CHAT_MESSAGES,
            AppConstant.ChatIO.EVENT_VIEW_TYPING,
            AppConstant.SettingsIO.EVENT_CONNECTION_STATUS_UPDATE,
            AppConstant.ChatIO.EVENT_MESSAGE_STATUS_UPDATE,
            AppConstant.ChatIO.EVENT_MESSAGE_STATUS_UPDATE_V2,
            AppConstant.ChatIO.EVENT_MESSAGE_STATUS_UPDATE_V4,
            AppConstant.ChatIO.EVENT_MESSAGE_DELIVERED,
            AppConstant.ChatIO.EVENT_MESSAGE_READ,
            AppConstant.ChatIO.EVENT_MESSAGE_NOTE_UPDATE,
            AppConstant.ChatIO.EVENT_MESSAGE_POST_COMMENTS_ADDED,
            AppConstant.ChatIO.EVENT_MESSAGE_POST_LIKES_ADDED,
            AppConstant.ChatIO.EVENT_TERMINATE_SESSION,
            AppConstant.Session.EVENT_ADD_SESSION,
            AppConstant.ChatIO.EVENT_GROUP_CREATED,
            AppConstant.ChatIO.EVENT_GROUP_INVITED,
            AppConstant.ChatIO.EVENT_GROUP_UPDATED,
            AppConstant.ChatIO.EVENT_GROUP_DELETED,
            AppConstant.ChatIO.EVENT_GROUP_USER_ADDED,
            AppConstant.ChatIO.EVENT_GROUP_USER_REMOVED,
            AppConstant.ChatIO.EVENT_OWNER_SHIP_TRANSFER,
            AppConstant.ChatIO.EVENT_NEW_ACTIVITY,
            AppConstant.ChatIO.EVENT_NEW_INTEGRATION_ADDED,
            AppConstant.ChatIO.EVENT_INTEGRATION_DELETED,
            AppConstant.ChatIO.EVENT_ORG_TAG_ADDED,
            AppConstant.ChatIO.EVENT_USER_TAGS_ADDED,
            AppConstant.SettingsIO.EVENT_USER_ROLE_CHANGED,
            AppConstant.SettingsIO.EVENT_USER_DELETED,
            AppConstant.SettingsIO.EVENT_CONTACT_UPDATE,
            AppConstant.Favourite.EVENT_FAVOURITE_ADD,
            AppConstant.ChatIO.EVENT_SAVE_SEARCH_KEY_ADDED,
            AppConstant.ChatIO.EVENT_UPDATE_UNREAD_COUNT
    };

    private static SocketIOFactory instance;

    /** The current socket; null until the first connect and after the connection is destroyed. */
    public Socket socket;

    private SocketIOListener socketIOListener;
    /** Token the current socket was opened with. */
    private String socketToken;

    private SocketIOFactory() {
    }

    public static synchronized SocketIOFactory getInstance() {
        if (instance == null) {
            instance = new SocketIOFactory();
        }
        return instance;
    }

    public void setSocketIOListener(SocketIOListener listener) {
        this.socketIOListener = listener;
    }

    /**
     * A socket opened with another token than the current one (before a login or a token refresh)
     * is not this session's connection: the next connect replaces it.
     */
    public boolean isSocketIOConnected() {
        return socket != null && socket.connected()
                && TextUtils.equals(socketToken, new SynomexPref(App.getInstance().getApplicationContext()).getToken());
    }

    /**
     * Opens the connection. A socket opened with an older token (before a login or a token
     * refresh) is replaced by one carrying the current token.
     */
    public synchronized void connect() {
        try {
            Context context = App.getInstance().getApplicationContext();
            String token = new SynomexPref(context).getToken();
            if (socket != null && !TextUtils.equals(token, socketToken)) {
                destroySocketConnection();
            }
            if (socket == null) {
                socket = createSocket(context, token);
                socketToken = token;
            }
            if (!socket.connected()) {
                socket.connect();
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * Connects again unless already connected.
     */
    public void retryConnect() {
        if (!isSocketIOConnected()) {
            connect();
        }
    }

    /**
     * Closes the connection; the socket is kept and the next connect opens it again.
     */
    public synchronized void disconnect() {
        if (socket != null) {
            socket.disconnect();
        }
    }

    /**
     * Closes the connection and drops the socket with all its handlers.
     */
    public synchronized void destroySocketConnection() {
        if (socket != null) {
            socket.off();
            socket.disconnect();
            socket = null;
            socketToken = null;
        }
    }

    private Socket createSocket(Context context, String token) throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.reconnection = true;
        options.query = "token=" + encode(token)
                + "&userId=" + encode(new SynomexPref(context).getUserId())
                + "&deviceId=" + encode(Utility.getDeviceId(context))
                + "&deviceType=2"
                + "&v=" + encode("a-" + Utility.getVersionName(context));

        Socket newSocket = IO.socket(AppConstant.SocketFactory.SOCKET_TO_HOST_NEW, options);

        newSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                LogUtility.printInfoMessage(TAG + " : connected");
                SocketWatcher.getInstance().updateLastActiveTime(System.currentTimeMillis());
                // Messages queued while offline are sent once the connection is back.
                SynomexService service = SynomexService.getService();
                if (service != null) {
                    service.post(SynomexService.MSG_SEND);
                }
            }
        });
        newSocket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                LogUtility.printInfoMessage(TAG + " : disconnected " + Arrays.toString(args));
            }
        });
        newSocket.on(Socket.EVENT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                String error = Arrays.toString(args);
                LogUtility.printErrorMessage(TAG + " : error " + error);
                // 1101: invalid token
                if (error.contains("1101") && socketIOListener != null) {
                    socketIOListener.refreshAuthToken();
                }
            }
        });
        for (final String event : SERVER_EVENTS) {
            newSocket.on(event, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    SocketWatcher.getInstance().updateLastActiveTime(System.currentTimeMillis());
                    handOn(event, args);
                }
            });
        }
        return newSocket;
    }

    /**
     * A trailing Ack argument is the server's acknowledgement and goes to the listener apart from
     * the data.
     */
    private void handOn(String event, Object... args) {
        SocketIOListener listener = socketIOListener;
        if (listener == null) {
            return;
        }
        Ack ack = null;
        Object[] data = args;
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Ack) {
            ack = (Ack) args[args.length - 1];
            data = Arrays.copyOf(args, args.length - 1);
        }
        listener.onHandleEvent(event, ack, data);
    }

    private static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
