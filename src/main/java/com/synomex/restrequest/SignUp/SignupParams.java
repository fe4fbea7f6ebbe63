/*
 * Carries the sign-up profile plus the IDs, key and organization JSON that each step's reply fills
 * in and later steps' payloads read.
 */
package com.synomex.restrequest.SignUp;

import com.synomex.model.Signup.Profile;

import org.json.JSONObject;

public class SignupParams extends Profile {
    public String personID;
    public String deviceID;
    public String invitationID;
    public String validationKey;
    public String roleID;
    public String userID;
    public String organizationID;
    public JSONObject organizationJSON;

    public SignupParams() {
        super();
    }
}
