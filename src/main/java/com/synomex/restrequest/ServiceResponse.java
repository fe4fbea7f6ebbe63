package com.synomex.restrequest;

import com.synomex.delegate.IUICallBack;
import com.synomex.model.Message;

/**
 * The result of a ServiceRequest: the body read from the server, or an error message when the
 * request failed, the HTTP response code where the task records one, and the request's tag,
 * message and UI callback carried over from the request.
 */
public class ServiceResponse {

    private String responseString;
    private String errorMsg;
    private int responseCode;
    private int serviceRequestTag;
    private Message message;
    private IUICallBack iuiCallBack;

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setServiceRequestTag(int serviceRequestTag) {
        this.serviceRequestTag = serviceRequestTag;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setIuiCallBack(IUICallBack iuiCallBack) {
        this.iuiCallBack = iuiCallBack;
    }
}
