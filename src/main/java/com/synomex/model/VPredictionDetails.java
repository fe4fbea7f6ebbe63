package com.synomex.model;

import android.content.Context;

import com.synomex.dao.VohraPredictionDetailsDAO;
import com.synomex.utils.LogUtility;

/**
 * One wound prediction record of a web app (VPredictionDetails table): the patient details, the
 * wound and the whole prediction JSON as received. A row_id of -1 marks a record not stored yet.
 */
public class VPredictionDetails {

    private static final String TAG = VPredictionDetails.class.getSimpleName();

    private long row_id = -1;
    private String userID;
    private String organizationID;
    private String appID;
    private String gender;
    private String age;
    private String woundLocation;
    private String woundName;
    private String diabetes;
    private String status;
    private String predictionDetailsJson;

    public long getRow_id() {
        return row_id;
    }

    public void setRow_id(long row_id) {
        this.row_id = row_id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getOrganizationID() {
        return organizationID;
    }

    public void setOrganizationID(String organizationID) {
        this.organizationID = organizationID;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getWoundLocation() {
        return woundLocation;
    }

    public void setWoundLocation(String woundLocation) {
        this.woundLocation = woundLocation;
    }

    public String getWoundName() {
        return woundName;
    }

    public void setWoundName(String woundName) {
        this.woundName = woundName;
    }

    public String getDiabetes() {
        return diabetes;
    }

    public void setDiabetes(String diabetes) {
        this.diabetes = diabetes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPredictionDetailsJson() {
        return predictionDetailsJson;
    }

    public void setPredictionDetailsJson(String predictionDetailsJson) {
        this.predictionDetailsJson = predictionDetailsJson;
    }

    /**
     * Inserts when not yet stored and keeps the new row id, otherwise updates the stored row.
     * Errors are logged, not thrown.
     */
    public void save(Context context) {
        try {
            VohraPredictionDetailsDAO dao = new VohraPredictionDetailsDAO(context, this);
            if (row_id == -1) {
                row_id = dao.save();
            } else {
                dao.update();
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }
}
