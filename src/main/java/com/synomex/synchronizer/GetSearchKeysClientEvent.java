/*
 * Requests the search keys: the payload is the common emit object from constructEmitJSONObject
 * with action set to getSearchKeys, and the base payload is used if building it throws.
 */
package com.synomex.synchronizer;

import android.content.Context;

import org.json.JSONObject;

public class GetSearchKeysClientEvent extends RESTClientRequest {
    public GetSearchKeysClientEvent(Context context)
    {
        super(context);
    }
    @Override
    protected String getEventName()
    {
        return "getSearchKeys";
    }
    @Override
    protected JSONObject buildPayload()
    {
        try
        {
            JSONObject jsonObject = constructEmitJSONObject(context);
            jsonObject.put("action", "getSearchKeys");

            return jsonObject;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return super.buildPayload();
    }
}
