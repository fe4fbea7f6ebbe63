package com.synomex.model.Signup;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What the user enters in the sign-up and log-in steps: email, password, display name, team name
 * and URL, the chosen organization's domain, and the organizations found for the email.
 */
public class Profile {

    private String email;
    private String password;
    private String profileName;
    private String phoneNumber;
    private String teamName;
    private String teamURL;
    private String domain;
    private ArrayList<JSONObject> organizationJSONArr;

    public Profile() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamURL() {
        return teamURL;
    }

    public void setTeamURL(String teamURL) {
        this.teamURL = teamURL;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public ArrayList<JSONObject> getOrganizationJSONArr() {
        return organizationJSONArr;
    }

    public void setOrganizationJSONArr(ArrayList<JSONObject> organizationJSONArr) {
        this.organizationJSONArr = organizationJSONArr;
    }
}
