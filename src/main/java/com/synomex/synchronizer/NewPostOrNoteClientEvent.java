/*
 * Sends several new chat messages in one bulk socket request with action "sendNewChatMessageV2".
 * buildPayload converts each non-null map value with ChatManager.makeSendMessageJSON and ignores
 * the keys, so entry order follows HashMap iteration. parseResponse adds nothing to the base
 * handling.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.model.Message;
import com.synomex.service.ChatManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPostOrNoteClientEvent extends SocketClientEventRequest {
    private HashMap<String, Message> messageHashMap;

    public NewPostOrNoteClientEvent(Context context, HashMap<String, Message> messageHashMap) {
        super(context);
        this.messageHashMap = messageHashMap;
    }

    @Override
    protected JSONObject buildPayload() {
        // Exceptions are swallowed, so a failure returns whatever was built so far, and an empty
        // object when constructEmitJSONObject itself fails.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = constructEmitJSONObject(getContext());
            jsonObject.put("action", "sendNewChatMessageV2");
            jsonObject.put("isBulk", true);
            JSONArray messages = new JSONArray();

            for (Map.Entry<String, Message> entry : messageHashMap.entrySet()) {
                // Null messages are skipped instead of being sent as empty entries.
                if (entry.getValue() != null) {
                    messages.put(ChatManager.getInstance(getContext()).makeSendMessageJSON(entry.getValue()));
                }
            }

            jsonObject.put("messages", messages);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected void parseResponse(JSONObject obj) {
        super.parseResponse(obj);
    }

    @Override
    protected String getEventName() {
        return "sendNewChatMessageV2";
    }
}
