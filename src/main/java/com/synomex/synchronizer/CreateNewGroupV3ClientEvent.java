/*
 * Sends a "createGroupV3" socket request built either from a Group through GroupManager or from a
 * prepared request object passed through unchanged. The reply is handled on
 * ChatManager.storageQueue rather than the delivering thread. There ChatManager parses the created
 * group, and the listener is called on the caller's looper when set, otherwise on the queue's
 * thread. Any exception in that work reaches the listener through onError with a localised
 * message.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.os.Handler;

import com.synomex.R;
import com.synomex.model.Group;
import com.synomex.service.ChatManager;
import com.synomex.service.GroupManager;
import com.synomex.utils.KinsisLog;

import org.json.JSONObject;

public class CreateNewGroupV3ClientEvent extends SocketClientEventRequest implements ChatManager.DataListener<JSONObject> {

    private Context context;
    private Group group;
    /**
     * Used only by the second constructor, and sent only while group is null.
     */
    JSONObject createGroupReq;

    public CreateNewGroupV3ClientEvent(Context context, Group group) throws Exception {
        super(context);

        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        } else if (group == null) {
            throw new NullPointerException("Group instance is null");
        }
        this.context = context;
        this.group = group;
    }

    /**
     * The request object is not checked. group stays null, so getGroup returns null and
     * buildPayload sends createGroupReq as given.
     */
    public CreateNewGroupV3ClientEvent(Context context, JSONObject createGroupReq) throws Exception {
        super(context);

        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }
        this.context = context;
        this.createGroupReq = createGroupReq;
    }

    public Group getGroup() {
        return group;
    }

    @Override
    protected String getEventName() {
        return "createGroupV3";
    }


    protected JSONObject buildPayload() {

        try {
            // A null group selects the prepared request, even when that request is itself null.
            if (group == null) {
                return createGroupReq;
            }
            return GroupManager.getInstance().eventDataCreateGroupV3(group);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.buildPayload();
    }

    @Override
    protected void parseResponse(final JSONObject rootJSON) {
        // The base parseResponse is not called here; all work, including notifying the listener,
        // happens later on the storage queue.
        ChatManager.storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {

                    ChatManager.getInstance(context).parseGroupCreatedResponse(rootJSON);

                    // Deliver the result on the caller's looper when one is set
                    if (looper != null)
                        new Handler(looper).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFinish(null, rootJSON, CreateNewGroupV3ClientEvent.this);
                            }
                        });
                    else
                        listener.onFinish(null, rootJSON, CreateNewGroupV3ClientEvent.this);

                } catch (Exception e) {
                    // Any failure, including one thrown by the listener itself, is reported as a
                    // failed group creation.
                    com.synomex.model.Error error = new com.synomex.model.Error(-1, context.getResources().getString(R.string.could_not_create_group));
                    onError(error.createJSONObject());
                    KinsisLog.sendExceptionLog("CreateNewGroupV3ClientEvent :: parseResponse : Exception = " + e.getMessage());
                }
            }
        });

    }
}
