package com.synomex.backgroundtask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IManagerCallBack;
import com.synomex.model.AppMediaDetails;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.FileUploader;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.restrequest.ServiceResponse;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.Utility;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Uploads a photo a web app form attached (an AppMediaDetails row) to the file host's
 * "uploadFile" as multipart data, one uploader per file name. The outcome is stored on the row
 * (upload status, media id and S3 path) and then reported to the IUICallBackRoofing.
 */
public class RoofingUploader implements IManagerCallBack {

    /** Upload status stored on the row: 1 uploaded, 0 failed (2, pending, is set by the form). */
    private static final int STATUS_UPLOADED = 1;
    private static final int STATUS_FAILED = 0;

    /**
     * Told, on the main thread, how the upload of a row ended; the request carries the row.
     */
    public interface IUICallBackRoofing {
        void onSuccess(ServiceRequest request);

        void onFailure(ServiceRequest request);
    }

    private static HashMap<String, RoofingUploader> roofingUploaderMap = new HashMap<String, RoofingUploader>();

    private AppMediaDetails appMediaDetails;
    private String filePath;
    private String appID;
    private IUICallBackRoofing uiCallBack;
    private FileUploader fileUploader;
    private ServiceRequest serviceRequest;

    private RoofingUploader(AppMediaDetails appMediaDetails) {
        this.appMediaDetails = appMediaDetails;
    }

    /**
     * The uploader already kept for the row's file name, with its row replaced, or a new one.
     */
    public static synchronized RoofingUploader getInstance(AppMediaDetails appMediaDetails) {
        String key = appMediaDetails.getFileName();
        RoofingUploader instance = roofingUploaderMap.get(key);
        if (instance == null) {
            instance = new RoofingUploader(appMediaDetails);
            roofingUploaderMap.put(key, instance);
        } else {
            instance.appMediaDetails = appMediaDetails;
        }
        return instance;
    }

    private static synchronized void remove(String key) {
        roofingUploaderMap.remove(key);
    }

    /**
     * The file path must be set first. A second start while an upload runs is ignored.
     */
    public void startUpload() {
        if (TextUtils.isEmpty(filePath)) throw new NullPointerException("File path is null");
        if (fileUploader != null) {
            return;
        }
        SynomexPref pref = new SynomexPref(App.getInstance().getApplicationContext());
        serviceRequest = new ServiceRequest();
        serviceRequest.setUrl(AppConstant.REST_URLS.MEDIA_BASE_URL + File.separator + AppConstant.REST_URLS.UPLOAD_ROOFING_MEDIA);
        serviceRequest.setHTTPMethod("POST");
        serviceRequest.setFilePath(filePath);
        serviceRequest.setAppMediaDetails(appMediaDetails);
        serviceRequest.setManagerCallback(this);
        serviceRequest.addHTTPHeader("token", pref.getToken());
        serviceRequest.addHTTPHeader("appID", appID);
        serviceRequest.addHTTPHeader("offlineDataID", appMediaDetails.getOfflineDataID());
        // FileUploader sends every header whose value is an existing file as a form part.
        serviceRequest.addHTTPHeader("file", filePath);

        fileUploader = new FileUploader(300000);
        fileUploader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serviceRequest);
    }

    /**
     * Cancels the running upload; the uploader can be started again afterwards.
     */
    public void stopUpload() {
        if (fileUploader != null && !fileUploader.isCancelled()) {
            fileUploader.cancel(true);
        }
        fileUploader = null;
    }

    public boolean isRunningTask() {
        return fileUploader != null && !fileUploader.isCancelled();
    }

    @Override
    public void onSuccess(ServiceResponse response) {
        try {
            JSONObject json = new JSONObject(response.getResponseString());
            appMediaDetails.setMediaID(Utility.getJsonObjectValue(json, "mediaID") != null ? json.getString("mediaID") : null);
            appMediaDetails.setS3FilePath(Utility.getJsonObjectValue(json, "S3FilePath") != null ? json.getString("S3FilePath") : null);
            appMediaDetails.setUploadStatus(STATUS_UPLOADED);
        } catch (Exception e) {
            KinsisLog.sendExceptionLog("RoofingUploader :: onSuccess : Exception = " + e.getMessage());
            appMediaDetails.setUploadStatus(STATUS_FAILED);
        }
        finish(appMediaDetails.getUploadStatus() == STATUS_UPLOADED);
    }

    @Override
    public void onFailure(ServiceResponse response) {
        KinsisLog.putError("RoofingUploader :: onFailure : " + (response != null ? response.getErrorMsg() : null));
        appMediaDetails.setUploadStatus(STATUS_FAILED);
        finish(false);
    }

    private void finish(boolean success) {
        appMediaDetails.save(App.getInstance().getApplicationContext());
        fileUploader = null;
        if (success) {
            remove(appMediaDetails.getFileName());
        }
        if (uiCallBack != null) {
            if (success) {
                uiCallBack.onSuccess(serviceRequest);
            } else {
                uiCallBack.onFailure(serviceRequest);
            }
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setUiCallBack(IUICallBackRoofing uiCallBack) {
        this.uiCallBack = uiCallBack;
    }
}
