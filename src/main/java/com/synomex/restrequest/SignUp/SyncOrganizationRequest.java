package com.synomex.restrequest.SignUp;

import org.json.JSONObject;

/**
 * Fourth sign-up step. It creates the organization from the profile's team name and domain.
 */
public class SyncOrganizationRequest extends SignUpConsolidatedRequest {
    public SyncOrganizationRequest(SignupParams userProfile) throws Exception {
        super(userProfile);
    }

    @Override
    protected String getEventName() {
        return "syncOrganizationV2";
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject data = new JSONObject();
        try {
            data.put("personID", params.personID);
            data.put("invitationID", params.invitationID);
            data.put("userID", params.userID);
            data.put("roleID", params.roleID);
            data.put("authorizationID", false);
            JSONObject organization = new JSONObject();
            organization.put("name", params.getTeamName());
            organization.put("subdomain", params.getDomain());
            organization.put("invitationsOnlyFlag", 0);
            organization.put("organizationID", "");
            data.put("organization", organization);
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
        try {
            // The organization and its "_id" are used by the accept-invitation and profile-update
            // steps. If "organization" or its "_id" is missing, the step is reported as an error
            // (onSuccess turns the exception into onError), so those steps do not run.
            params.organizationJSON = response.getJSONObject("organization");
            params.organizationID = params.organizationJSON.getString("_id");
        }catch (Exception e){
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

}
