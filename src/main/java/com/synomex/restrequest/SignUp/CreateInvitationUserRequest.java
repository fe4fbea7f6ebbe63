/*
 * Builds the createInvitationUserV2 event from the person ID set by the invite step and the fixed
 * role ID. It then stores the user ID that the server returns in the shared params, where the
 * organization, acceptance and profile steps read it.
 */
package com.synomex.restrequest.SignUp;

import com.synomex.App;
import com.synomex.utils.Utility;

import java.util.Locale;

import org.json.JSONObject;

public class CreateInvitationUserRequest extends SignUpConsolidatedRequest{
    public CreateInvitationUserRequest(SignupParams userProfile) throws Exception {
        super(userProfile);
    }

    @Override
    protected String getEventName() {
        return "createInvitationUserV2";
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject data = new JSONObject();
        try {
            data.put("roleID", params.roleID);
            data.put("personID", params.personID);
            data.put("inviteGroups", false);
            data.put("name", params.getProfileName());
            data.put("deviceID", Utility.getDeviceId(App.getInstance().getApplicationContext()));
            data.put("email", params.getEmail());
            // getDisplayLanguage gives the language name in the device's own locale, so a device
            // set to US English sends "English".
            data.put("language",  Locale.getDefault().getDisplayLanguage());
            data.put("action",getEventName());
            data.put("token", "abc");
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void parseResponse(JSONObject response) {
        super.parseResponse(response);
        // a user is created for this profile now
        try{
            // If "_id" is absent, the exception is printed, userID keeps its earlier value and the
            // step still counts as a success.
            params.userID = response.getString("_id");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
