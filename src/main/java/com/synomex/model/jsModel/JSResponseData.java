package com.synomex.model.jsModel;

import com.synomex.model.LocationMapModel;

/**
 * The request a web app page made through the JS bridge (photo upload, offline media, map), kept
 * while the native screen it opened runs: the callback to answer, the app and offline record,
 * the camera and photo editor options, and the page's request JSON as received.
 */
public class JSResponseData {

    private String appID;
    private String callbackfunction;
    private String srcImageName;
    private String instructionText;
    private boolean skipCamera;
    private boolean skipLibrary;
    private boolean loadPhotoEditor;
    private boolean isDrawing;
    private boolean isProfileImage;
    private boolean isMapPlan;
    private String colorCode;
    private String pageTitle;
    private String offlineID;
    private String responseData;
    private LocationMapModel locationMapModel;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getCallbackfunction() {
        return callbackfunction;
    }

    public void setCallbackfunction(String callbackfunction) {
        this.callbackfunction = callbackfunction;
    }

    public String getSrcImageName() {
        return srcImageName;
    }

    public void setSrcImageName(String srcImageName) {
        this.srcImageName = srcImageName;
    }

    public String getInstructionText() {
        return instructionText;
    }

    public void setInstructionText(String instructionText) {
        this.instructionText = instructionText;
    }

    public boolean isSkipCamera() {
        return skipCamera;
    }

    public void setSkipCamera(boolean skipCamera) {
        this.skipCamera = skipCamera;
    }

    public boolean isSkipLibrary() {
        return skipLibrary;
    }

    public void setSkipLibrary(boolean skipLibrary) {
        this.skipLibrary = skipLibrary;
    }

    public boolean isLoadPhotoEditor() {
        return loadPhotoEditor;
    }

    public void setLoadPhotoEditor(boolean loadPhotoEditor) {
        this.loadPhotoEditor = loadPhotoEditor;
    }

    public void setDrawing(boolean drawing) {
        isDrawing = drawing;
    }

    public boolean isProfileImage() {
        return isProfileImage;
    }

    public void setProfileImage(boolean profileImage) {
        isProfileImage = profileImage;
    }

    public boolean isMapPlan() {
        return isMapPlan;
    }

    public void setMapPlan(boolean mapPlan) {
        isMapPlan = mapPlan;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getOfflineID() {
        return offlineID;
    }

    public void setOfflineID(String offlineID) {
        this.offlineID = offlineID;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public LocationMapModel getLocationMapModel() {
        return locationMapModel;
    }

    public void setLocationMapModel(LocationMapModel locationMapModel) {
        this.locationMapModel = locationMapModel;
    }
}
