/*
 * Base for the app's managers that talk to the server in two ways: Socket.IO emits through the
 * shared SocketIOFactory, and blocking OkHttp POSTs to AppConstant.REST_URLS.BASE_URL plus the
 * event name. Subclasses must call initialize() before anything else, because every emit and
 * connection check dereferences socketIOFactory. Each fireEvent or fireAsyncTask variant reports
 * back through a listener, and most of them stamp SocketWatcher with the current time once a call
 * goes out. The REST path picks its headers from the event name. The construct* helpers build the
 * JSON payloads that callers send, such as user, organization and device fields, the token, and
 * chat message fields.
 */
package com.synomex.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.synomex.App;
import com.synomex.R;
import com.synomex.constant.AppConstant;
import com.synomex.database.SynomexContentProvider;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Error;
import com.synomex.model.Message;
import com.synomex.model.dto.Organization;
import com.synomex.pref.SynomexPref;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.socketio.SocketWatcher;
import com.synomex.synchronizer.RefreshTokenV2Task;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import io.socket.client.Ack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SocketManager {

    public static final String TAG = SocketManager.class.getSimpleName();

    /**
     * Numeric status codes. 0 means success and the rest name error kinds; getErrorMessage turns
     * some of them into user-facing text.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_ERROR_SENDING_SMS = 200;
    public static final int STATUS_EXCEPTION_ERROR = 400;
    public static final int STATUS_PROCESSING_ERROR = 500;
    public static final int STATUS_RECORD_NOT_FOUND_ERROR = 501;
    public static final int STATUS_INVALID_NUMBER = 1000;
    public static final int STATUS_INVALID_OTP = 1001;
    public static final int STATUS_OTP_EXPIRED = 1002;
    public static final int STATUS_INVALID_DEVICE_ID = 1003;
    public static final int STATUS_INVALID_COUNTRY_NAME = 1004;
    public static final int STATUS_USER_ID_NOT_EXIST = 1005;
    public static final int STATUS_INVALID_AUTH_TOKEN = 1008;
    public static final int STATUS_INVALID_PERMANANT_TOKEN = 1010;
    public static final int STATUS_ERROR_MAKING_CALL = 2001;
    public static final int STATUS_TIMEOUT = 2002;
    /**
     * Null until initialize() runs, so every socket method here depends on initialize() having
     * been called first.
     */
    public SocketIOFactory socketIOFactory;

    /**
     * Binds this manager to the SocketIOFactory singleton. Subclass constructors call it, as
     * UserManager does.
     */
    public void initialize() {
        socketIOFactory = SocketIOFactory.getInstance();
    }

    public boolean isSocketIOConnected() {
        return socketIOFactory.isSocketIOConnected();
    }


    /**
     * Emits on the calling thread while holding this manager's lock. When disconnected, it reports
     * SOCKET_DISCONNECT_ERR_CODE to the listener, asks the factory to reconnect and returns
     * without queuing the event, so the caller has to resend it. Once emitted, the acknowledgement
     * arguments are handed to Utility.parseResponse together with the listener.
     */
    protected synchronized void fireEvent(final String event, JSONObject object, final ChatManager.DataListener<JSONObject> dataListener) {
        KinsisLog.putInfo(TAG + " :: SocketEvent =" + event);

        Context applicationContext = App.getInstance().getApplicationContext();

        if (!socketIOFactory.isSocketIOConnected()) {
            if (dataListener != null) {
                dataListener.onError(new Error(AppConstant.SOCKET_DISCONNECT_ERR_CODE, applicationContext.getString(R.string.err_no_connection_available_with_server)).createJSONObject());
            }

            KinsisLog.putError(TAG + ":: retry to connect ");
            socketIOFactory.retryConnect();
            return;
        }

        // If the factory reports a connection but holds no socket object, nothing is emitted and
        // the listener gets no callback, yet the active time below is still updated.
        if (socketIOFactory.socket != null) {
            socketIOFactory.socket.emit(event, object, new Ack() {
                @Override
                public void call(Object... args) {

                    LogUtility.printInfoMessage(TAG + " : fireEvent :: " + event + " ACKNOWLEDGE CALLBACK");

                    // Assumes the acknowledgement carries at least one argument; only args[0] is
                    // parsed.
                    Utility.parseResponse(args[0], dataListener);

                }
            });
        }

        // Reached only after the connected check, so a disconnected attempt does not count as
        // socket activity.
        SocketWatcher.getInstance().updateLastActiveTime(System.currentTimeMillis());


    }

    /**
     * Same flow as the listener variant, but the work runs later on ChatManager.unreadCountQueue.
     * The synchronized lock therefore covers only the posting of the runnable, not the emit. The
     * connection check happens when the runnable runs, and the raw Ack receives either the
     * server's acknowledgement arguments or, when disconnected, the error JSON.
     */
    protected synchronized void fireEvent(final String event, JSONObject object, final Ack dataListener) {

        ChatManager.unreadCountQueue.postRunnable(new Runnable() {
            @Override
            public void run() {

                KinsisLog.putInfo(TAG + " :: SocketEvent =" + event);
                if (!socketIOFactory.isSocketIOConnected()) {
                    if (dataListener != null) {
                        Context applicationContext = App.getInstance().getApplicationContext();
                        Error e = new Error(AppConstant.SOCKET_DISCONNECT_ERR_CODE, applicationContext.getString(R.string.err_no_connection_available_with_server));
                        // The error reaches the Ack as a JSON string in args[0], not as a
                        // JSONObject.
                        dataListener.call(e.createJSONObject().toString());
                    }
                    KinsisLog.putError(TAG + ":: retry to connect ");
                    socketIOFactory.retryConnect();
                    return;
                }

                if (socketIOFactory.socket != null) {
                    socketIOFactory.socket.emit(event, object, dataListener);
                }

                SocketWatcher.getInstance().updateLastActiveTime(System.currentTimeMillis());
            }
        });
    }

    /**
     * Blocks on a synchronous OkHttp call, so it must not run on the main thread. A non-2xx
     * response gives a generic -1 error. An IOException gives the STATUS_TIMEOUT message. Any
     * other exception is logged and reported to the listener as a -1 error with its message.
     */
    protected void fireAsyncTask(final String event, JSONObject object, final ChatManager.DataListener<JSONObject> dataListener) {
        LogUtility.printInfoMessage(TAG + " : fireEvent :: " + event + " REQUEST ");
        try {
            // Delegates to the Response-returning overload below, which chooses headers by event
            // name.
            Response response = fireAsyncTask(event, object);
            Log.e("Event =>", "Event =>"+event+"Request Obj =>"+object);
            // isSuccessful means a 2xx code. In that case the body is read once as a string and
            // handed with the listener to Utility.parseResponse.
            if (response.isSuccessful()) {

                Utility.parseResponse(response.body().string(),dataListener);
            }
            else{
                Context applicationContext = App.getInstance().getApplicationContext();
                Error e = new Error(-1, applicationContext.getResources().getString(R.string.err_occurred_msg));
                // The listener is used without a null check on this path, so callers must pass
                // one.
                dataListener.onError(e.createJSONObject());
                // The body is read after onError only for the log line. This is the only read of
                // the body on this path.
                KinsisLog.putError("SocketManager :: fireAsyncTask : Failed response = "+response.body().string());
            }



        } catch (IOException ex) {
            KinsisLog.putError("SocketManager :: fireAsyncTask : IOException = "+ex.getMessage());
            ex.printStackTrace();
            LogUtility.printErrorMessage(TAG, ex);
            if (dataListener != null) {
                Error error = new Error(-1, getErrorMessage(STATUS_TIMEOUT));
                dataListener.onError(error.createJSONObject());
            }


        }
        catch (Exception ex){
            KinsisLog.putError("SocketManager :: fireAsyncTask : Exception = "+ex.getMessage());
            ex.printStackTrace();
            if (dataListener != null) {
                dataListener.onError(new Error(-1,ex.getMessage()).createJSONObject());
            }
        }
        // Runs after every outcome, including failures, because both catch blocks fall through to
        // it.
        SocketWatcher.getInstance().updateLastActiveTime(System.currentTimeMillis());
    }

    /**
     * Saves a successful response body to a file through Utility.copyStreamToFile instead of
     * parsing it. A 2xx with a successful copy gives onSuccess with only the status code and then
     * calls Utility.callPrivacyDetailsApi. A failed copy gives error code 23. A non-2xx gives
     * onError with the bare status object rather than an Error. Unlike fireAsyncTask, an
     * IOException reports the exception's own message rather than the timeout text. It blocks just
     * like fireAsyncTask.
     */
    protected void fireAsyncTaskV2(final String event, JSONObject object, final ChatManager.DataListener<JSONObject> dataListener) {
        LogUtility.printInfoMessage(TAG + " : fireEvent :: " + event + " REQUEST ");
        try {
            Response response = fireAsyncTask(event, object);
            InputStream inputStream =response.body().byteStream();

            JSONObject jsonObject =new JSONObject();
            // This object is the whole payload for both outcomes. For example, a 404 gives
            // onError({"statusCode":404}), and a 200 whose file copy succeeds gives
            // onSuccess({"statusCode":200}).
            jsonObject.put("statusCode",response.code());

            if (response.isSuccessful()) {

                if(inputStream!=null){
                     if(Utility.copyStreamToFile(inputStream)) {
                         dataListener.onSuccess(jsonObject);
                         // Called only after the listener has been told of success.
                         Utility.callPrivacyDetailsApi();
                     }
                     else {
                         dataListener.onError(new Error(23, App.getInstance().getApplicationContext().getResources().getString(R.string.err_occurred_msg)).createJSONObject());
                     }
                }
                else {
                    dataListener.onError(new Error(-1, App.getInstance().getApplicationContext().getResources().getString(R.string.err_occurred_msg)).createJSONObject());
                }

            }
            else{
                dataListener.onError(jsonObject);
                KinsisLog.putError("SocketManager :: fireAsyncTaskV2 : Failed response = "+response.body().string());
            }

        } catch (IOException ex) {
            KinsisLog.putError("SocketManager :: fireAsyncTaskV2 : IOException = "+ex.getMessage());
            ex.printStackTrace();
            LogUtility.printErrorMessage(TAG, ex);

            if (dataListener != null) {
                dataListener.onError(new Error(-1,ex.getMessage()).createJSONObject());
            }

        }
        catch (Exception ex){

            KinsisLog.putError("SocketManager :: fireAsyncTaskV2 : Exception = "+ex.getMessage());
            ex.printStackTrace();
            if (dataListener != null) {
                dataListener.onError(new Error(-1,ex.getMessage()).createJSONObject());
            }
        }
        SocketWatcher.getInstance().updateLastActiveTime(System.currentTimeMillis());
    }



    /**
     * Writes a successful body straight into the database, then tells the listener (onSuccess with the status code).
     * Unlike the other variants, it does not update the socket last-active time.
     */
    protected void fireAsyncTaskV3(final String event, JSONObject object, final ChatManager.DataListener<JSONObject> dataListener) {
        try {
            Response response = fireAsyncTask(event, object);
            InputStream inputStream =response.body().byteStream();

            JSONObject jsonObject =new JSONObject();
            jsonObject.put("statusCode",response.code());

            if (response.isSuccessful()) {

                if(inputStream!=null){
                 // The stream goes straight to SynomexContentProvider.writeDataToDatabaseGcmV2.
                 // The listener is told of success only after both this write and
                 // callPrivacyDetailsApi have returned.
                 SynomexContentProvider.getInstance().writeDataToDatabaseGcmV2(inputStream);
                 Utility.callPrivacyDetailsApi();
                 dataListener.onSuccess(jsonObject);
                }
                else {
                    dataListener.onError(new Error(-1, App.getInstance().getApplicationContext().getResources().getString(R.string.err_occurred_msg)).createJSONObject());
                }

            }
            else{
                dataListener.onError(jsonObject);
                // Failures in this variant go to KinsisLog.sendExceptionLog instead of putError.
                KinsisLog.sendExceptionLog("SocketManager :: fireAsyncTaskV3 : Failed response = "+response.body().string());
            }

        } catch (IOException ex) {
            KinsisLog.sendExceptionLog("SocketManager :: fireAsyncTaskV3 : IOException = "+ex.getMessage());
            ex.printStackTrace();
            LogUtility.printErrorMessage(TAG, ex);

            if (dataListener != null) {
                dataListener.onError(new Error(-1,ex.getMessage()).createJSONObject());
            }


        }
        catch (Exception ex){
            KinsisLog.sendExceptionLog("SocketManager :: fireAsyncTaskV3 : Exception = "+ex.getMessage());
            ex.printStackTrace();
            if (dataListener != null) {
                dataListener.onError(new Error(-1,ex.getMessage()).createJSONObject());
            }
        }
    }


    /**
     * Builds and runs one POST: BASE_URL joined to the event name with File.separator, the JSON
     * object as a UTF-8 body, and headers chosen by event. For example, "loginV2" posts to
     * BASE_URL + "/loginV2" with device headers. It runs synchronously and returns the Response
     * without closing it, so the caller owns its body.
     */
    protected Response fireAsyncTask(final String event, JSONObject object) throws IOException {
        LogUtility.printInfoMessage(TAG + " : fireEvent :: " + event + " REQUEST ");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // Each call builds its own OkHttpClient with default settings, timeouts included.
        OkHttpClient client = new OkHttpClient();

        String url = AppConstant.REST_URLS.BASE_URL + File.separator + event;
        KinsisLog.putInfo("Request URL = " + url);
        RequestBody body = RequestBody.create(JSON, object.toString());
        Request.Builder requestBuilder = new Request.Builder().url(url).post(body);

        // Login-type calls send device headers, token refresh sends the secret key, everything else the token
        if(event.equalsIgnoreCase("loginV2") || event.equalsIgnoreCase("updateProfileV2")
                || event.equalsIgnoreCase("registerAppToken")){
            // Matching is case-insensitive, so "LOGINV2" also gets the device headers.
            requestBuilder.headers(getLoginHeaders(App.getInstance().getApplicationContext()));
            Log.e("HEADER =>", "HEADER =>"+getLoginHeaders(App.getInstance().getApplicationContext()));

        }
        else if(event.equalsIgnoreCase("refreshTokenV2")){

            // A token refresh sends the stored secret key together with the current token.
            requestBuilder.headers(getRefreshTokenHeaders(App.getInstance().getApplicationContext()));

        }
        else {

            // Any other event sends the token plus "v", which is "a-" followed by the app's
            // version name.
            requestBuilder.headers(getTokenAndVersionHeaders(App.getInstance().getApplicationContext()));

        }

        requestBuilder.header("gzip","Accept-Encoding");

        Request requestObj = requestBuilder.build();
        // execute() blocks until the response headers arrive and throws IOException on network
        // failure or timeout.
        Response response = client.newCall(requestObj).execute();
        Log.e("URL =>", "URL =>"+url);
        return response;

    }

    /**
     * Builds the device identity headers for login-type calls. The device name is manufacturer and
     * model joined without a space, then the SDK level, with underscores removed; MANUFACTURER
     * "Maker", MODEL "M_1" and SDK 30 give "MakerM1, Android SDK 30". The device ID falls back
     * from Utility.getDeviceId to Build.SERIAL and then to a random UUID, so without the first two
     * each call sends a new UUID.
     */
    private Headers getLoginHeaders(Context context){

        String deviceName = String.format("%s%s, Android SDK %s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT).replaceAll("_", "");

        String deviceId= Utility.getDeviceId(context);

        if(TextUtils.isEmpty(deviceId)){
            if(!Build.UNKNOWN.equals(Build.SERIAL)){
                deviceId = Build.SERIAL;
            }
            else{
                deviceId = Utility.getRandomUUID();
            }
        }

        String deviceType=String.valueOf(AppConstant.DEVICE_TYPE);

        // The timestamp in milliseconds is taken fresh for every request.
        String timeStamp=String.valueOf(SynomexHelper.getCurrentDateTimeInMS());

        // OkHttp's Headers.Builder.add rejects null values, so each value here, the IP included,
        // must be non-null.
        return new Headers.Builder()
                .add("deviceid",deviceId)
                .add("devicetype",deviceType)
                .add("devicename",deviceName)
                .add("ip",getCurrentIp(context))
                .add("timestamp",timeStamp)
                .add("bv",Utility.getVersionName(App.getInstance().getApplicationContext()))
                .build();
    }

    /**
     * Instance-level wrapper over getREST.
     */
    public Response get(final String url) throws IOException {
        return getREST(url);

    }

    /**
     * A plain blocking GET with no auth or device headers. The caller owns the returned Response
     * and must close it.
     */
    public static Response getREST(final String url) throws IOException {
        OkHttpClient client = new OkHttpClient();
        KinsisLog.putInfo("Request URL = " + url);
        Request.Builder requestBuilder = new Request.Builder().url(url).get();
        requestBuilder.header("gzip","Accept-Encoding");
        Request requestObj = requestBuilder.build();
        return client.newCall(requestObj).execute();

    }

    /**
     * Prefers an IP stored in SynomexPref. Only when none is stored does it ask Utility for the
     * Wi-Fi or mobile address, depending on which network is connected.
     */
    private String getCurrentIp(Context context){
        SynomexPref synomexPref = new SynomexPref(context);
        String ip = synomexPref.getIp();

        if(TextUtils.isEmpty(ip)){
            if(Utility.isWifiNetworkConnected(context)){
                ip = Utility.getWifiIP(context);
            }
            else {
                ip =  Utility.getMobileIP();
            }
        }

        return ip;
    }

    /**
     * Both values are read from SynomexPref at call time, so a newly saved token is used by the
     * very next request.
     */
    private Headers getRefreshTokenHeaders(Context context){

        SynomexPref synomexPref = new SynomexPref(context);

        return new Headers.Builder()
                .add("secretkey",synomexPref.getSecretKey())
                .add("token",synomexPref.getToken())
                .build();
    }

    /**
     * The default header set. It reads the token from SynomexPref on every request.
     */
    private Headers getTokenAndVersionHeaders(Context context){

         SynomexPref synomexPref = new SynomexPref(context);

         return new Headers.Builder()
                 .add("token".toLowerCase(), synomexPref.getToken())
                 .add("v",String.format("%s-%s", "a", Utility.getVersionName(App.getInstance().getApplicationContext())))
                 .build();
    }


    /**
     * A minimal body that carries only the stored token.
     */
    protected JSONObject buildAuthJsonObject(Context context) throws JSONException {
        SynomexPref synomexPref = new SynomexPref(context);
        JSONObject object = new JSONObject();
        object.put("token", synomexPref.getToken());
        return object;
    }

    /**
     * Returns a localized string for eight of the codes and null for any other code,
     * STATUS_SUCCESS included, so callers must handle null.
     */
    public static String getErrorMessage(int statusCode) {
        String errorMessage = null;

        Context applicationContext = App.getInstance().getApplicationContext();

        switch (statusCode) {
            case STATUS_INVALID_NUMBER:
                errorMessage = applicationContext.getResources().getString(R.string.status_invalid_phone_number);
                break;
            case STATUS_ERROR_SENDING_SMS:
                errorMessage = applicationContext.getResources().getString(R.string.status_error_sending_sms);
                break;
            case STATUS_INVALID_OTP:
                errorMessage = applicationContext.getResources().getString(R.string.status_invalid_otp_code);
                break;
            case STATUS_OTP_EXPIRED:
                errorMessage = applicationContext.getResources().getString(R.string.status_invalid_otp_expired);
                break;
            case STATUS_ERROR_MAKING_CALL:
                errorMessage = applicationContext.getResources().getString(R.string.status_error_making_call);
                break;
            case STATUS_INVALID_COUNTRY_NAME:
                errorMessage = applicationContext.getResources().getString(R.string.status_invalid_country_name);
                break;
            case STATUS_TIMEOUT:
                errorMessage = applicationContext.getResources().getString(R.string.status_error_connection_timeout);
                break;
            case STATUS_INVALID_AUTH_TOKEN:
                errorMessage = applicationContext.getResources().getString(R.string.failed_match_otp_code);
                break;
        }
        return errorMessage;
    }

    /**
     * Wraps a DataListener as an Ack for callers that emit directly. It reads args[0] the same way
     * fireEvent does.
     */
    public Ack getIOAcknowledge(final ChatManager.DataListener<JSONObject> dataListener) {
        return new Ack() {
            @Override
            public void call(Object... args) {

                Utility.parseResponse(args[0], dataListener);
            }
        };
    }

    /**
     * Emit envelope for a single JSONObject payload. organizationID comes from
     * Organization.currentOrganization, not from the user as in the JSONArray overload. It needs a
     * logged-in user and a current organization, because both are dereferenced.
     */
    public JSONObject constructEmitJSONObject(Context context, JSONArray emitUsers, JSONObject data) throws JSONException {

        AuthenticatedUser user = AuthenticatedUser.currentUser();
        Organization organization = Organization.currentOrganization(context);

        JSONObject json = new JSONObject();

        json.put("userId", user.getUserId());
        json.put("emitData", data);
        json.put("organizationID", organization.getId());
        json.put("emitUsers", emitUsers);
        json.put("deviceType", AppConstant.DEVICE_TYPE);
        json.put("deviceId", Utility.getDeviceId(context));

        return json;
    }
    /**
     * Base body for REST calls. It starts with the device fields, plus user fields when someone is
     * logged in, then adds the token and the "v" version tag, the same pair
     * getTokenAndVersionHeaders sends as headers.
     */
    public JSONObject constructEmitJSONObject(Context context) throws JSONException {

        JSONObject json =constructCommonParamJSObj(context);

        SynomexPref synomexPref = new SynomexPref(context);
        json.put("token", synomexPref.getToken());

        json.put("v",String.format("%s-%s", "a", Utility.getVersionName(App.getInstance().getApplicationContext())));
        return json;
    }

    /**
     * Each id goes out under two key spellings with the same value: userId and userID, deviceId
     * and deviceID.
     */
    public JSONObject constructCommonParamJSObj(Context context) throws JSONException {

        AuthenticatedUser user = AuthenticatedUser.currentUser();

        JSONObject json = new JSONObject();

        // Before the first login (the splash's own login call) there is no user yet, so only the
        // device fields go out.
        if (user != null) {
        json.put("userId", user.getUserId());
        json.put("organizationID", user.getOrgID());
        json.put("userID", user.getUserId());
        }
        json.put("deviceType", AppConstant.DEVICE_TYPE);
        json.put("deviceId", Utility.getDeviceId(context));

        json.put("deviceID", Utility.getDeviceId(context));

        return json;

    }

    /**
     * Same envelope as the JSONObject overload, but emitData is an array and organizationID is the
     * user's own org id. It needs a logged-in user.
     */
    public JSONObject constructEmitJSONObject(Context context, JSONArray emitUsers, JSONArray eventData) throws JSONException {

        AuthenticatedUser user = AuthenticatedUser.currentUser();
        JSONObject json = new JSONObject();

        json.put("userId", user.getUserId());
        json.put("organizationID", user.getOrgID());
        json.put("deviceType", AppConstant.DEVICE_TYPE);
        json.put("deviceId", Utility.getDeviceId(context));
        json.put("emitData", eventData);
        json.put("emitUsers", emitUsers);

        return json;
    }

    /**
     * A non-null list wins over the single user even when the list is empty. For example, (empty
     * list, "u1") gives [], (null, "u1") gives ["u1"], and (null, null) gives [].
     */
    public JSONArray constructEmitUser(ArrayList<String> emitUsers, String emitUser) {
        JSONArray array = new JSONArray();
        if (emitUsers != null) {
            for (String user : emitUsers) {
                array.put(user);
            }
        } else if (emitUser != null) {
            array.put(emitUser);
        }

        return array;
    }

    /**
     * Builds a compact chat message payload with short keys. constructChatMessageJSONObjForPrev
     * builds the same fields under long names.
     */
    public JSONObject constructChatMessageJSONObj(Message message) throws JSONException {
        JSONObject messageObj = new JSONObject();
        messageObj.put("tID", message.getTarget());
        messageObj.put("cT", message.getType());
        messageObj.put("tT", message.getChatType());
        messageObj.put("mID", message.getMessageId());

        // The creation time is converted to UTC in ISO-8601 form with milliseconds and a literal
        // Z.
        messageObj.put("cD", Utility.convertToUTCTimeZone(message.getCreationDateTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));

        // Text is sent only for message, post, note and reply types, and for these
        // getMessageText() must be non-null.
        if (message.getType() == AppConstant.MessageType.TYPE_MESSAGE
                || message.getType() == AppConstant.MessageType.TYPE_POST
                || message.getType() == AppConstant.MessageType.TYPE_NOTE
                || message.getType() == AppConstant.MessageType.TYPE_MESSAGE_REPLY) {
            messageObj.put("m", message.getMessageText().getMsgData());
        }

        if (message.getType() == AppConstant.MessageType.TYPE_POST
                || message.getType() == AppConstant.MessageType.TYPE_NOTE) {
            // The ph flag is set only for posts and notes.
            messageObj.put("ph", true);
        }

        // Media fields are sent only when a file with a non-empty media id is attached.
        if (message.getMessageFile() != null && !TextUtils.isEmpty(message.getMessageFile().getMediaId())) {
            messageObj.put("mediaID", message.getMessageFile().getMediaId());
            messageObj.put("iM", true);
        }

        // Mentions are held as JSON array text and parsed here; malformed text throws
        // JSONException to the caller.
        if (!TextUtils.isEmpty(message.getMentions())) {
            messageObj.put("mentions", new JSONArray(message.getMentions()));
        }

        return messageObj;
    }

    /**
     * Long-key form of constructChatMessageJSONObj. The text goes under both messageText and
     * message, and parseHtml and isMedia take the place of ph and iM.
     */
    public JSONObject constructChatMessageJSONObjForPrev(Message message) throws JSONException {
        JSONObject messageObj = new JSONObject();
        messageObj.put("targetID", message.getTarget());
        messageObj.put("contentType", message.getType());
        messageObj.put("targetType", message.getChatType());
        messageObj.put("messageID", message.getMessageId());
        messageObj.put("createdDate",
                Utility.convertToUTCTimeZone(message.getCreationDateTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));

        if (message.getType() == AppConstant.MessageType.TYPE_MESSAGE ||
                message.getType() == AppConstant.MessageType.TYPE_POST ||
                message.getType() == AppConstant.MessageType.TYPE_NOTE
                ||message.getType() == AppConstant.MessageType.TYPE_MESSAGE_REPLY) {
            messageObj.put("messageText", message.getMessageText().getMsgData());
            messageObj.put("message", message.getMessageText().getMsgData());
        }

        if (message.getType() == AppConstant.MessageType.TYPE_POST
                || message.getType() == AppConstant.MessageType.TYPE_NOTE) {
            messageObj.put("parseHtml", true);
        }

        if (message.getMessageFile() != null && !TextUtils.isEmpty(message.getMessageFile().getMediaId())) {
            messageObj.put("mediaID", message.getMessageFile().getMediaId());
            messageObj.put("isMedia", true);
        }

        if (!TextUtils.isEmpty(message.getMentions())) {
            messageObj.put("mentions", new JSONArray(message.getMentions()));
        }
        return messageObj;
    }


    /**
     * The task comes from RefreshTokenV2Task.getInstance and is given this listener before it
     * fires. Any exception from creating or firing it is only printed, so the listener gets no
     * callback for that failure.
     */
    protected void refreshTokenV2(Context context, final IWebSocketClientEvent listener){
        try {
            RefreshTokenV2Task task = RefreshTokenV2Task.getInstance(context);

            task.setListener(listener);
            task.fire();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static version of refreshTokenV2 for callers that have no SocketManager instance.
     */
    public static void refreshTokenFromBridge(Context context, final IWebSocketClientEvent listener){
        try {
            RefreshTokenV2Task task = RefreshTokenV2Task.getInstance(context);

            task.setListener(listener);
            task.fire();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


}
