/*
 * Builds JSON log entries and either appends them, one per line, to a local log file or sends them
 * straight to the server through a put-log client event. The put methods write to the file, and
 * most of them do so only when the signed-in user has logging enabled; the send methods skip the
 * file and post a single entry. getKinsisLogFromFile reads the file back into a JSON array.
 * Sending is skipped while the token refresh task runs, and a successful send clears the user's
 * can-send flag, which putLogNewMessage with extra text sets. Formatting helpers build text
 * descriptions of message events, keyed by the source constants below.
 */
package com.synomex.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.service.ChatManager;
import com.synomex.synchronizer.KinsisPutLogClientEvent;
import com.synomex.synchronizer.RefreshTokenV2Task;
import com.synomex.synchronizer.WebSocketClientEvent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KinsisLog {
    /**
     * Source codes printed as src in the formatted descriptions; EMIT, APN and SENT are also the
     * cases of getLogMessageDescByState, while SYNC is used only by getLogMessageFromSync.
     */
    public static final int LOG_MSG_FRM_APN = 3;
    public static final int LOG_MSG_FRM_EMIT = 2;
    public static final int LOG_MSG_FRM_SENT = 4;
    public static final int LOG_MSG_FRM_SYNC = 1;

    private static final String TAG = "KinsisLog";

    /**
     * Entries are written only when isEnabledLogin holds; otherwise the call drops them with no
     * buffering, and the same gate applies to every put overload except putLogNewMessage.
     */
    public static void putError(String logData) {
        if (KinsisLog.isEnabledLogin()) {
            KinsisLog.putLogs(AppConstant.KinsisLogType.ERROR, logData, null);
        }
    }

    public static void putInfo(String logData) {
        if (KinsisLog.isEnabledLogin()) {
            KinsisLog.putLogs(AppConstant.KinsisLogType.INFORMATION, logData, null);
        }
    }

    public static void putLogMessage(String logData) {
        if (KinsisLog.isEnabledLogin()) {
            KinsisLog.putLogs(AppConstant.KinsisLogType.LOG_MESSAGE, logData, null);
        }
    }

    /**
     * Skips the logging-enabled check, so new-message entries are written even with logging off or
     * no signed-in user, since putLogs itself needs no user.
     */
    public static void putLogNewMessage(String logData) {
        KinsisLog.putLogs(AppConstant.KinsisLogType.LOG_NEW_MESSAGE, logData, null);
    }

    public static void putWarning(String logData) {
        if (KinsisLog.isEnabledLogin()) {
            KinsisLog.putLogs(AppConstant.KinsisLogType.WARNING, logData, null);
        }
    }

    public static void putError(String logData, String otherText) {
        if (KinsisLog.isEnabledLogin()) {
            KinsisLog.putLogs(AppConstant.KinsisLogType.ERROR, logData, otherText);
        }
    }

    public static void putInfo(String logData, String otherText) {
        if (KinsisLog.isEnabledLogin()) {
            KinsisLog.putLogs(AppConstant.KinsisLogType.INFORMATION, logData, otherText);
        }
    }

    public static void putLogMessage(String logData, String otherText) {
        if (KinsisLog.isEnabledLogin()) {
            KinsisLog.putLogs(AppConstant.KinsisLogType.LOG_MESSAGE, logData, otherText);
        }
    }

    /**
     * Sets the current user's can-send flag before writing, if a user exists; a later successful
     * put-log call clears it again through disableSendLog.
     */
    public static void putLogNewMessage(String logData, String otherText) {
        KinsisLog.enableSendLog();
        KinsisLog.putLogs(AppConstant.KinsisLogType.LOG_NEW_MESSAGE, logData, otherText);
    }

    /**
     * The caller's type replaces ERROR, so any log type can be written through this overload,
     * still behind the enabled check.
     */
    public static void putError(int type, String logData, String otherText) {
        if (KinsisLog.isEnabledLogin()) {
            KinsisLog.putLogs(type, logData, otherText);
        }
    }

    public static void putWarning(String logData, String otherText) {
        if (KinsisLog.isEnabledLogin()) {
            KinsisLog.putLogs(AppConstant.KinsisLogType.WARNING, logData, otherText);
        }
    }

    /**
     * Each send method posts one entry directly, with no enabled check and no file write.
     */
    public static void sendExceptionLog(String logData) {
        KinsisLog.sendKinsisLog(AppConstant.KinsisLogType.ERROR, logData);
    }

    public static void sendLoadMoreErrorLog(String logData) {
        KinsisLog.sendKinsisLog(AppConstant.KinsisLogType.LOG_LOAD_MORE, logData);
    }
    public static void sendManualLogoutLog(String logData) {
        KinsisLog.sendKinsisLog(AppConstant.KinsisLogType.MANUAL_LOGOUT, logData);
    }

    public static void sendUserLogoutLog(String logData) {
        KinsisLog.sendKinsisLog(AppConstant.KinsisLogType.USER_LOGOUT, logData);
    }

    /**
     * Null or empty logData is ignored, otherText is always null here, and exceptions are printed
     * and swallowed so callers never see a failure.
     */
    private static void sendKinsisLog(int logType, String logData) {
        try {
            if (TextUtils.isEmpty(logData)) return;
            JSONObject jsonObject = KinsisLog.constructLogsJSONObj(logType, logData, null);
            if (jsonObject != null) {
                KinsisLog.callPutLogApi(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes a null entry to the private overload, so the client event is built without an inline
     * log object.
     */
    public static void callPutLogApi() {
        KinsisLog.callPutLogApi(null);
    }


    private static void callPutLogApi(JSONObject jsonObject) {
        try {
            // While the refresh token task is running the call returns at once, and the entry is
            // neither sent nor written to the file.
            if (RefreshTokenV2Task.getInstance(App.getInstance().getApplicationContext()).isRunning()) {
                return;
            }
            Context context = App.getInstance().getApplicationContext();
            KinsisPutLogClientEvent logClientEvent = new KinsisPutLogClientEvent(context, jsonObject);
            // Only a finish with no error clears the can-send flag; a failed send leaves it as it
            // was.
            logClientEvent.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object data, WebSocketClientEvent task) {
                    if (error != null) return;
                    KinsisLog.disableSendLog();
                }
            });
            logClientEvent.fire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The change is persisted through update; with no signed-in user nothing happens.
     */
    public static void disableSendLog() {
        AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();
        if (authenticatedUser != null) {
            authenticatedUser.setCanSendLog(false);
            authenticatedUser.update(App.getInstance().getApplicationContext());
        }
    }

    public static void enableSendLog() {
        AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();
        if (authenticatedUser != null) {
            authenticatedUser.setCanSendLog(true);
            authenticatedUser.update(App.getInstance().getApplicationContext());
        }
    }

    /**
     * Keys are lt for type, ld for data, ot for extra text, bv for device name and app version
     * joined by a colon, and ts for the current time in milliseconds. Putting a null otherText
     * into org.json removes the key, so ot is absent when there is no extra text.
     */
    private static JSONObject constructLogsJSONObj(int type, String logData, String otherText) throws JSONException {
        Context context = App.getInstance().getApplicationContext();
        JSONObject jsonObject =  new JSONObject();
        jsonObject.put("lt", type);
        jsonObject.put("ld", logData);
        jsonObject.put("ot", otherText);
        jsonObject.put("bv", Build.DEVICE + ":" + Utility.getVersionName(context));
        jsonObject.put("ts", SynomexHelper.getCurrentDateTimeInMS());
        return jsonObject;
    }

    /**
     * A failure while building the object is printed and the entry is dropped; otherwise the write
     * is handed off to the queue.
     */
    private static void putLogs(final int type, final String logData, String otherText) {

        try {
            JSONObject jsonObject = constructLogsJSONObj(type, logData, otherText);
            KinsisLog.writeKinsisLogInFile(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Opens in append mode and writes one JSON object per line, the layout getKinsisLogFromFile
     * parses. The nested finally closes fw even if closing bw throws. A null entry is ignored.
     */
    private static void writeLogs(File file, JSONObject jsonLogData) {
        if(jsonLogData == null) return;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fw = new FileWriter(file, true);
            BufferedWriter bw = new BufferedWriter(fw);
            try {
                bw.append(jsonLogData.toString());
                bw.newLine();
                bw.flush();
            } finally {
                try {
                    bw.close();
                } finally {
                    fw.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void writeKinsisLogInFile(final JSONObject logObject) {

        // The write runs as a runnable on ChatManager.kinsisLogQueue instead of on the caller's
        // thread.
        ChatManager.kinsisLogQueue.postRunnable(new Runnable() {
            @Override
            public void run() {


                // The path is resolved when the runnable runs, and a null path drops the entry.
                File file = Utility.getKinsisLogFilePath();
                if(file == null) return;
                KinsisLog.writeLogs(file, logObject);
            }
        });
    }

    private static boolean isEnabledLogin() {
        // The null check on the first currentUser result guards the second call.
        return AuthenticatedUser.currentUser() != null &&  AuthenticatedUser.currentUser().isEnabledLog();
    }

    private static boolean canSendLog() {
        return AuthenticatedUser.currentUser().canSendLog();
    }

    /**
     * Returns an empty array when the file is missing. A read error stops reading and returns the
     * entries parsed so far, and the reader is closed in finally whatever happens.
     */
    public static JSONArray getKinsisLogFromFile() {
        JSONArray jsonArray = new JSONArray();
        BufferedReader bufferedReader = null;
        try {
            File kinsisfile = Utility.getKinsisLogFilePath();
            if (!FileUtility.isFileExist(kinsisfile)) return jsonArray;

            bufferedReader = new BufferedReader(new FileReader(kinsisfile));
            String line;
            // Each line of the file holds one JSON log entry
            while ((line = bufferedReader.readLine()) != null) {
                // A line that fails to parse is skipped alone, so one bad entry does not lose the
                // rest.
                try {
                    JSONObject jsonObject = new JSONObject(line);
                    jsonArray.put(jsonObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            LogUtility.printErrorMessage("KinsisLog : file not found error");
            e.printStackTrace();
        } catch (IOException e) {
            LogUtility.printErrorMessage("KinsisLog : read  init file error");
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    LogUtility.printErrorMessage("KinsisLog : buffer reader close error");
                    e.printStackTrace();
                }
            }
        }

        return jsonArray;
    }

    /**
     * The received time is the clock when this is formatted, not a field of the message. Size is
     * the character count of the message text data, for example 5 for hello, and 0 when the text
     * is missing or empty.
     */
    private static String getLogMessageFromEmit(Message message) {
        long emitReceivedTime = SynomexHelper.getCurrentDateTimeInMS();
        int size = 0;
        if(message.getMessageText() != null &&
                !TextUtils.isEmpty(message.getMessageText().getMsgData())) {
            size = message.getMessageText().getMsgData().length();
        }
        return String.format("Log Messages from EMIT:: src=%d, MessageID=%s, EmitReceivedTime=%s, size=%d", LOG_MSG_FRM_EMIT,
                message.getMessageId(), Utility.convertToUTCTimeZone(emitReceivedTime) , size);
    }

    /**
     * Same layout as the EMIT description, with src=3 and the current time reported as the APN
     * received time.
     */
    private static String getLogMessageFromAPN(Message message) {
        long apnReceivedTime = SynomexHelper.getCurrentDateTimeInMS();
        int size = 0;
        if(message.getMessageText() != null &&
                !TextUtils.isEmpty(message.getMessageText().getMsgData())) {
            size = message.getMessageText().getMsgData().length();
        }
        return String.format("Log Messages from APN:: src=%d, MessageID=%s, APNReceivedTime=%s, size=%d", LOG_MSG_FRM_APN,
                message.getMessageId(), Utility.convertToUTCTimeZone(apnReceivedTime) , size );
    }

    /**
     * Unlike EMIT and APN, both times come from the message itself: its creation time and its
     * server received date, each converted to UTC text.
     */
    private static String getLogMessageFromSent(Message message, String serverResponse) {
        long sentTime = message.getCreationDateTime();
        int size = 0;
        if(message.getMessageText() != null &&
                !TextUtils.isEmpty(message.getMessageText().getMsgData())) {
            size = message.getMessageText().getMsgData().length();
        }

        // String.format would print null as the word null, so a missing response is shown as an
        // empty value instead.
        if(serverResponse == null) {
            serverResponse = "";
        }
        return String.format("Log Messages from Sent:: src=%d, MessageID=%s, sentTime=%s, serverResponse=%s, serverReceiveDate=%s, size=%d", LOG_MSG_FRM_SENT,
                message.getMessageId(), Utility.convertToUTCTimeZone(sentTime) , serverResponse , Utility.convertToUTCTimeZone(message.getServerReceivedDate()), size);
    }

    /**
     * Needs no message and is public, so callers format sync entries themselves; src is 1.
     */
    public static String getLogMessageFromSync(String syncParameters, String responseMessageIds, String syncCallTime) {
        return String.format("Log When Message Sent:: src=%d, SyncParameters=%s, ResponseMessageIDs=%s, SyncCallTime=%s", LOG_MSG_FRM_SYNC,
                syncParameters, responseMessageIds , syncCallTime);
    }

    /**
     * EMIT, APN and SENT select a formatter. SYNC and any other value fall to default and return
     * the empty string, and an exception inside a formatter is printed and also yields the empty
     * string.
     */
    public static String getLogMessageDescByState(int logState, Message message, String serverResponse) {
        String logDesc = "";
        switch (logState) {
            case LOG_MSG_FRM_EMIT:
                try {
                    logDesc = getLogMessageFromEmit(message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case LOG_MSG_FRM_APN:
                try {
                    logDesc = getLogMessageFromAPN(message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case LOG_MSG_FRM_SENT:
                try {
                    logDesc = getLogMessageFromSent(message, serverResponse);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
        }
        return logDesc;
    }
}
