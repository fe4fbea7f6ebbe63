package com.synomex.synchronizer;

import android.app.Activity;

import com.synomex.constant.AppConstant;

import org.json.JSONObject;

/**
 * Socket request "saveSearchKeys": stores a search the user ran, so it shows in the search
 * history on every device (the server pushes it back as "syncSearchKeyAdded").
 */
public class SaveSearchKeyClientEvent extends SocketClientEventRequest {

    private String searchKey;

    public SaveSearchKeyClientEvent(Activity activity, String searchKey) {
        super(activity);
        this.searchKey = searchKey;
    }

    @Override
    protected JSONObject buildPayload() {
        try {
            JSONObject jsonObject = constructEmitJSONObject(context);
            // "action" repeats the event name, as in getSearchKeys.
            jsonObject.put("action", AppConstant.AuthorizationParams.EVENT_SAVE_SEARCH_KEY);
            jsonObject.put("searchKey", searchKey);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.buildPayload();
    }

    @Override
    protected String getEventName() {
        return AppConstant.AuthorizationParams.EVENT_SAVE_SEARCH_KEY;
    }
}
