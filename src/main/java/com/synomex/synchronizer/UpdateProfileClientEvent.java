/*
 * Socket request "updateProfileV2" that updates one profile field, chosen by a numeric type: name,
 * status or last-seen privacy.
 */
package com.synomex.synchronizer;

import android.content.Context;

import org.json.JSONObject;

/**
 * @description: synchronizing user profile data = name, status or last seen privacy
 */
public class UpdateProfileClientEvent extends SocketClientEventRequest {

    private String value;
    /**
     * Defaults to 1 and is replaced only by the int constructor; the String constructor fills
     * value, which types 1 and 2 use.
     */
    private int integerValue = 1;
    private int type;

    public UpdateProfileClientEvent(Context context, int value, int type) {
        super(context);
        this.integerValue = value;
        this.type = type;
    }

    public UpdateProfileClientEvent(Context context, String value, int type) {
        super(context);
        this.value = value;
        this.type = type;
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = constructEmitJSONObject(context);
            // Type 1 adds "name" and type 2 adds "status" from the string value, and type 4 adds
            // "lastSeenPrivacy" from the integer. Any other type sends just the common emit
            // object. On an exception, whatever object has been built so far is returned.
            switch (type) {
                case 1:
                    jsonObject.put("name", value);
                    break;
                case 2:
                    jsonObject.put("status", value);
                    break;
                case 4:
                    jsonObject.put("lastSeenPrivacy", integerValue);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void parseResponse(JSONObject data) {
        super.parseResponse(data);
    }

    @Override
    protected String getEventName() {
        return "updateProfileV2";
    }
}
