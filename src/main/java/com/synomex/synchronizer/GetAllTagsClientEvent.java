/*
 * Fetches all org field tags over REST and stores them locally. buildPayload extends the base emit
 * object with the getTags action and the current user's name. parseResponse reads the "data" array
 * from the reply and passes it to OrgFieldTagDAO.updateItemAllFieldTag.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.dao.OrgFieldTagDAO;
import com.synomex.model.AuthenticatedUser;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllTagsClientEvent extends RESTClientRequest {
    public GetAllTagsClientEvent(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildPayload(){
        try {
            JSONObject jsonObject = constructEmitJSONObject(context);
            jsonObject.put("action", GenericClientEventSynchroniser.GenericSynchroniserClientEventOrgFieldTag);
            jsonObject.put("userName", AuthenticatedUser.currentUser().getName());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            // If any step throws, including reading the current user, the base payload is sent
            // instead.
            return super.buildPayload();
        }
    }
    @Override
    protected void parseResponse(JSONObject responseObject) {
        // Base handling runs first. If "data" is not a JSONArray, the cast throws
        // ClassCastException, which the general branch logs, and nothing is stored.
        super.parseResponse(responseObject);
        try {
            JSONArray jsonArray = (JSONArray) Utility.getJsonObjectValue(responseObject,"data");
            OrgFieldTagDAO orgFieldTagDAO = new OrgFieldTagDAO(this.context);
            orgFieldTagDAO.updateItemAllFieldTag(jsonArray);
        }  catch (JSONException e) {
            KinsisLog.sendExceptionLog("GetAllTagsClientEvent :: parseResponse : JSONException = "+e.getMessage());
            e.printStackTrace();
        }catch (Exception e) {
            KinsisLog.sendExceptionLog("GetAllTagsClientEvent :: parseResponse : Exception = "+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected String getEventName() {
        return GenericClientEventSynchroniser.GenericSynchroniserClientEventOrgFieldTag;
    }
}
