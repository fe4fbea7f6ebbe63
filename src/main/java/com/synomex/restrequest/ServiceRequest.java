package com.synomex.restrequest;

import com.synomex.delegate.IManagerCallBack;
import com.synomex.delegate.IUICallBack;
import com.synomex.model.AppMediaDetails;
import com.synomex.model.Message;
import com.synomex.utils.Utility;

import java.util.Hashtable;

/**
 * An HTTP request for one of the request tasks (RequestTask, FileUploader, the upload and search
 * tasks): url, method, content type, body and headers, the callback told of the result, a tag
 * copied into the response, and the upload details (file, profile key, user or group, message,
 * app media) the uploaders read back when it ends.
 */
public class ServiceRequest {

    /** Copied into the ServiceResponse, so a callback can tell its requests apart. */
    public int tag;

    private String url;
    private String httpMethod = "POST";
    private String contentType;
    private String additionalHTTPBody;
    private Hashtable<String, String> httpHeaders = new Hashtable<String, String>();
    private IManagerCallBack managerCallback;
    private IUICallBack iuiCallBack;
    private String filePath;
    private String profileKey;
    private String userId;
    private String groupId;
    private Message message;
    private boolean mediaFileUploader;
    private AppMediaDetails appMediaDetails;

    public ServiceRequest() {
    }

    /**
     * A request to the given url with the given tag.
     */
    public ServiceRequest(String url, int tag) {
        this.url = url;
        this.tag = tag;
    }

    /**
     * Runs the request on a RequestTask; the manager callback hears the result.
     */
    public void doRequest() {
        Utility.executeRequestTask(this);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHTTPMethod() {
        return httpMethod;
    }

    public void setHTTPMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getAdditionalHTTPBody() {
        return additionalHTTPBody;
    }

    public void setAdditionalHTTPBody(String additionalHTTPBody) {
        this.additionalHTTPBody = additionalHTTPBody;
    }

    /**
     * A null value is not stored (a Hashtable takes no nulls), so the header is then left out.
     */
    public void addHTTPHeader(String name, String value) {
        if (name != null && value != null) {
            httpHeaders.put(name, value);
        }
    }

    public Hashtable<String, String> getHTTPHeaders() {
        return httpHeaders;
    }

    public IManagerCallBack getManagerCallback() {
        return managerCallback;
    }

    public void setManagerCallback(IManagerCallBack managerCallback) {
        this.managerCallback = managerCallback;
    }

    public IUICallBack getIuiCallBack() {
        return iuiCallBack;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getProfileKey() {
        return profileKey;
    }

    public void setProfileKey(String profileKey) {
        this.profileKey = profileKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setMediaFileUploader(boolean mediaFileUploader) {
        this.mediaFileUploader = mediaFileUploader;
    }

    public AppMediaDetails getAppMediaDetails() {
        return appMediaDetails;
    }

    public void setAppMediaDetails(AppMediaDetails appMediaDetails) {
        this.appMediaDetails = appMediaDetails;
    }
}
