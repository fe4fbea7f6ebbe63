/*
 * Sends the final updateProfileV2 step with the profile, the password and the user and
 * organization IDs gathered earlier, then turns the reply into local login state. parseResponse
 * makes sure an AuthenticatedUser exists, saves the email, and saves the organization from the
 * reply along with its subdomain. When a different user logs in it clears other users' data, and
 * it then processes the auth token data. Each failure in parsing is caught and printed, so
 * onSuccess still reports the step as finished.
 */
package com.synomex.restrequest.SignUp;

import android.content.Context;

import com.synomex.App;
import com.synomex.dao.OrganizationDAO;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.RecentChatMessage;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateProfileRequest extends SignUpConsolidatedRequest {

    public UpdateProfileRequest(SignupParams userProfile) throws Exception {
        super(userProfile);
    }
    
    @Override
    protected String getEventName() {
        return "updateProfileV2";
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject data = new JSONObject();
        try {
            data.put("name", params.getProfileName());
            data.put("phonenumber", params.getPhoneNumber());
            data.put("password", params.getPassword());
            data.put("isInvite", false);
            data.put("profileImage", "http://s3bucket.com/image");
            data.put("userID", params.userID);
            data.put("adminUserID", params.userID);
            data.put("organizationID", params.organizationID);
            data.put("emitUsers", new JSONArray());
            data.put("action", getEventName());
            data.put("token", "abc");
            data.put("isSignUp", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void parseResponse(JSONObject response) {
        super.parseResponse(response);
        try {

            Context context = App.getInstance().getApplicationContext();
            boolean isNewUserLoggedIn = false;
            SynomexPref synomexPref = new SynomexPref(context);
            AuthenticatedUser user = AuthenticatedUser.currentUser();

            // here if there is no user deactivate any other active user
            if (user == null) {
                // currentUser() is read again here so that user points at the newly created
                // record.
                AuthenticatedUser.createNewAndDeactivateAll();
                user = AuthenticatedUser.currentUser();
            }

            user.saveEmail(params.getEmail());

            // here set the internal time stamp from utc
            final String utcTimeStamp = (String) Utility.getJsonObjectValue(response, "serverDate");

            // serverDate is cast to String, and the converted local time is later passed to
            // processAuthToken together with the organization ID.
            long lastSyncTimeStamp = Utility.convertUTCDateToLocalDate(utcTimeStamp);

            JSONObject profile = response.getJSONObject("organization");
            OrganizationDAO orgDao = new OrganizationDAO(context, profile);
            orgDao.getOrg().save(context);
            Utility.setSubdomainInPref(context, orgDao.getOrg());


            String currentLoginUserId = (String) Utility.getJsonObjectValue(response, "userId");
            // isNewUserLoggedIn is set only when the reply's userId differs from the logged-in
            // user, and it later triggers the rebuild of recent messages after the token is
            // processed.
            if (SynomexHelper.checkIfSameUserLoggedIn(currentLoginUserId) == false) {
                // here if different user is logging in the it will delete all user data
                AuthenticatedUser.deleteAllDataOfOtherUsers();
                isNewUserLoggedIn = true;
            }

            // process the token data of the response
            Utility.processAuthToken(response, orgDao.getOrg().getId(), lastSyncTimeStamp);
            Utility.parseTokenDataObject(response);

            if (isNewUserLoggedIn) {
                RecentChatMessage.rebuildRecentMessage();
            }

            if (Utility.isEmpty(orgDao.getOrg().getId()) || Utility.isEmpty(AuthenticatedUser.currentUser().getUserId()) ||
                    AuthenticatedUser.currentUser().getRoleId() == 0 || Utility.isEmpty(synomexPref.getToken())) {

                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
