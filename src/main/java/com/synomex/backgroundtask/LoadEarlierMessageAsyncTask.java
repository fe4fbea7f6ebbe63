package com.synomex.backgroundtask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.synomex.model.Error;
import com.synomex.model.Message;
import com.synomex.restrequest.RequestTask;
import com.synomex.service.ChatManager;
import com.synomex.synchronizer.LoadEarlierMessagesClientEvent;
import com.synomex.utils.KinsisLog;

import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Loads older messages of one conversation (the target id passed to execute) from the server
 * with "gcmV6", starting after the messages already held, stores them through the ChatManager and
 * reports to the ILoadMoreMessageListener: the stored messages, null when the server has no
 * older ones, or the error.
 */
public class LoadEarlierMessageAsyncTask extends AsyncTask<String, Void, ArrayList<Message>> {

    private final Context context;
    private final int startIndex;
    private final int targetType;
    private final ChatManager.ILoadMoreMessageListener listener;
    private Error error;

    /**
     * @param startIndex number of messages already held, where the older window starts
     * @param targetType 1 for a contact, 2 for a group
     */
    public LoadEarlierMessageAsyncTask(Activity activity, int startIndex, int targetType,
                                       ChatManager.ILoadMoreMessageListener listener) {
        this.context = activity.getApplicationContext();
        this.startIndex = startIndex;
        this.targetType = targetType;
        this.listener = listener;
    }

    @Override
    protected ArrayList<Message> doInBackground(String... params) {
        try {
            LoadEarlierMessagesClientEvent event = new LoadEarlierMessagesClientEvent(context, params[0], startIndex, targetType);
            Response response = event.fireTask();
            if (response == null) {
                error = new Error(RequestTask.REQUEST_TIMEDOUT);
                return null;
            }
            if (!response.isSuccessful()) {
                error = new Error(response.code(), RequestTask.ERROR_OCCURED_ON_SERVER);
                response.close();
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            if (json.optInt("statusCode", 0) != 0) {
                error = Error.createError(json);
                return null;
            }
            if (isCancelled()) {
                return null;
            }
            ArrayList<Message> messages = ChatManager.getInstance(context).parseGetChatMessageEventResponse(json);
            return messages == null || messages.isEmpty() ? null : messages;
        } catch (Exception e) {
            KinsisLog.sendExceptionLog("LoadEarlierMessageAsyncTask :: doInBackground : Exception = " + e.getMessage());
            error = new Error(-1, e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Message> messages) {
        if (listener == null) {
            return;
        }
        if (error != null) {
            listener.onDidLoadError(error);
        } else {
            listener.onDidLoadSuccess(messages);
        }
    }
}
