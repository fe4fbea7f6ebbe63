/*
 * Opens the sign-up chain by sending the profile name and email with sendVerification set. From
 * the reply's authenticationMethod object it saves the key and the invitation ID that
 * ProcessInviteRequest sends next.
 */
package com.synomex.restrequest.SignUp;

import org.json.JSONObject;

public class GetAuthenticationMethodReqeust extends SignUpConsolidatedRequest {

    public GetAuthenticationMethodReqeust(SignupParams userProfile) throws Exception {
        super(userProfile);
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject data = new JSONObject();
        try {
            data.put("name", params.getProfileName());
            data.put("email", params.getEmail());
            data.put("sendVerification", 1);
            data.put("action",getEventName());
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void parseResponse(JSONObject response) {
        super.parseResponse(response);
        try{
            JSONObject invite = response.getJSONObject("authenticationMethod");
            // The key is read first, so a reply without "key" leaves both fields unset, while one
            // without "invitationID" sets only the key. Either way the exception is printed and
            // the step still succeeds.
            params.validationKey = invite.getString("key");
            params.invitationID = invite.getString("invitationID");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getEventName() {
        return "getAuthenticationMethod";
    }
}
