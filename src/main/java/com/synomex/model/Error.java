package com.synomex.model;

import com.synomex.restrequest.RequestTask;

import org.json.JSONObject;

/**
 * An error reported by the server or raised on the client. It travels between the two as JSON
 * in the server's reply form: {"statusCode": code, "errorMessage": text}; the server may also put
 * an object (with its own "code" and "message") under "errorMessage".
 */
public class Error {

    private int code;
    private String msg;

    public Error(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * An error with only a message carries code -1, the code the app uses for client-side failures.
     */
    public Error(String msg) {
        this(-1, msg);
    }

    /**
     * Reads an error reply. A null reply, or one without a status code, gives code -1; the message
     * falls back to the generic server error text.
     */
    public static Error createError(JSONObject json) {
        if (json == null) {
            return new Error(-1, RequestTask.ERROR_OCCURED_ON_SERVER);
        }
        int code = json.optInt("statusCode", json.optInt("code", -1));
        String msg = null;
        Object errorMessage = json.opt("errorMessage");
        if (errorMessage instanceof JSONObject) {
            JSONObject errorObject = (JSONObject) errorMessage;
            msg = errorObject.optString("message", errorObject.optString("errmsg", null));
            if (msg == null) {
                msg = errorObject.toString();
            }
        } else if (errorMessage != null && errorMessage != JSONObject.NULL) {
            msg = errorMessage.toString();
        } else if (json.has("message")) {
            msg = json.optString("message");
        } else if (json.has("msg")) {
            msg = json.optString("msg");
        }
        if (msg == null) {
            msg = RequestTask.ERROR_OCCURED_ON_SERVER;
        }
        return new Error(code, msg);
    }

    /**
     * The JSON form read back by createError, so an error passed through onError(JSONObject) keeps
     * its code and message.
     */
    public JSONObject createJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("statusCode", code);
            json.put("errorMessage", msg == null ? JSONObject.NULL : msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", msg=" + msg + "}";
    }
}
