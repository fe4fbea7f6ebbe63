/*
 * Sends the processInvite event with the validation key and invitation ID saved by the
 * authentication step. It stores the person ID from the reply for the invitation-user step that
 * follows.
 */
package com.synomex.restrequest.SignUp;

import com.synomex.App;
import com.synomex.utils.Utility;

import org.json.JSONObject;

public class ProcessInviteRequest  extends SignUpConsolidatedRequest  {

    public ProcessInviteRequest(SignupParams userProfile) throws Exception {
        super(userProfile);
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject data = new JSONObject();
        try {
            // No earlier step has set userID or organizationID at this point, and the literal
            // false is sent in their place.
            data.put("userId", false);
            data.put("validationCode", params.validationKey);
            data.put("invitationID", params.invitationID);
            data.put("organizationID", false);
            data.put("deviceID", Utility.getDeviceId(App.getInstance().getApplicationContext()));
            data.put("action",getEventName());
            data.put("token", "abc");

        }catch (Exception e){ e.printStackTrace(); }
        return data;
    }

    @Override
    protected void parseResponse(JSONObject response) {
        super.parseResponse(response);
        try{
            // A missing "personID" only prints the exception; personID stays unset and
            // CreateInvitationUserRequest then sends no personID key.
            params.personID = response.getString("personID");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getEventName() {
        return "processInvite";
    }

}
