/*
 * Sends the acceptInvitationV2 step with the person, invitation, user, role and organization
 * values that earlier steps stored in the shared params.
 */
package com.synomex.restrequest.SignUp;

import org.json.JSONObject;

public class AcceptInvitationRequest extends SignUpConsolidatedRequest{
    public AcceptInvitationRequest(SignupParams userProfile) throws Exception {
        super(userProfile);
    }

    @Override
    protected String getEventName() {
        return "acceptInvitationV2";
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject data = new JSONObject();
        try {
            // org.json removes a key that is put with null, so any of these fields still unset
            // when fire() builds the payload is left out of the message.
            data.put("personID", params.personID);
            data.put("invitationID", params.invitationID);
            data.put("userID", params.userID);
            data.put("roleID", params.roleID);
            data.put("authorizationID", false);
            data.put("organization", params.organizationJSON);
            data.put("action",getEventName());
            data.put("token", "abc");
            data.put("organizationID", params.organizationID);
            data.put("role", 1);
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;

    }

    @Override
    protected void parseResponse(JSONObject response) {

    }
}
