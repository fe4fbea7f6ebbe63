/*
 * Asks the server over the web socket which authentication method applies to an email, and hands
 * the listener an AuthenticationMethod parsed from the reply. fire sends getAuthenticationMethod
 * with the lowercased email, the device id and sendVerification set to 1, and registers this
 * object to receive onSuccess or onError. Both callbacks report through listener.onFinish. That
 * call is posted to the looper's thread when a looper is set, and made directly otherwise. A
 * listener must be set before fire, because fire returns without sending anything when it is
 * absent.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.synomex.model.Error;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * The <code>AuthorizationTypeClientEvent</code> is a web socket event class responsible for communicating with server and gets
 * authorization method info for the given email
 */

public class AuthorizationTypeClientEvent extends WebSocketClientEvent implements ChatManager.DataListener<JSONObject> {

    private Context context;
    private String emailId;

    /**
     * The context is kept so fire can read the device id; a null context is rejected with
     * IllegalArgumentException after the parent's initialize has run.
     */
    public AuthorizationTypeClientEvent(final Context context, final String emailId) throws Exception {
        super.initialize();
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }
        this.context = context;
        this.emailId = emailId;
    }

    /**
     * This method, helps to fire the web socket request for getting the verification type
     */
    @Override
    public void fire() {
        // With no listener there is nowhere to deliver a result, so the error is only logged and
        // no request is sent.
        if (listener == null) {
            Error error = new Error(-1, "Web socket should not be null");
            LogUtility.printErrorMessage(AuthorizationTypeClientEvent.class.getSimpleName() + " = " + error.toString());
            return;
        }
        try {
            JSONObject payloadObject = new JSONObject();
            // A null email makes toLowerCase throw here; the catch turns that, like any JSON
            // failure, into an onError call with code -1.
            payloadObject.put("email", emailId.toLowerCase());
            payloadObject.put("deviceID", Utility.getDeviceId(context));
            payloadObject.put("sendVerification", 1);
            fireEvent("getAuthenticationMethod", payloadObject, this);
        } catch (Exception e) {
            LogUtility.printErrorMessage(AuthorizationTypeClientEvent.class.getSimpleName(), e);
            onError(new Error(-1, e.getMessage()).createJSONObject());
            KinsisLog.putInfo("AuthorizationTypeClientEvent :: fire : Exception = " + e.getMessage());
        }
    }

    @Override
    public void onSuccess(final JSONObject data) {
        try {
            // A reply without an authenticationMethod object, or one missing a required key, ends
            // in the catch and is reported to the listener through onError.
            JSONObject authMethodObject = data.getJSONObject("authenticationMethod");
            final AuthenticationMethod authenticationMethod = new AuthenticationMethod(emailId);
            authenticationMethod.updateObject(authMethodObject);

            // Posting runs the callback on the looper's thread, for example the main thread when
            // the main looper is set; without a looper, the listener runs on the thread that
            // called onSuccess.
            if (looper != null) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(null, authenticationMethod, AuthorizationTypeClientEvent.this);
                    }
                });
            } else {
                listener.onFinish(null, authenticationMethod, this);
            }
        } catch (Exception e) {
            onError(new Error(-1, e.getMessage()).createJSONObject());
            //send non fatal
            KinsisLog.sendExceptionLog("AuthorizationTypeClientEvent : onSuccess :: Exception = " + e.getMessage());
        }
    }

    @Override
    public void onError(final JSONObject error) {
        if (error != null) {
            KinsisLog.putError("AuthorizationTypeClientEvent:: onError :: " + error.toString() );
        }
        // Error.createError is given the reply as received, including when it is null, which is
        // only skipped for logging.
        final Error authError = Error.createError(error);
        if (this.looper != null) {
            new Handler(this.looper).post(new Runnable() {
                public void run() {
                    listener.onFinish(authError, null, AuthorizationTypeClientEvent.this);
                }
            });
        } else {
            this.listener.onFinish(authError, null, this);
        }
    }

    /**
     * Holds one email's authentication details; the email is fixed at construction, and the other
     * fields stay unset until updateObject fills them.
     */
    public static class AuthenticationMethod {

        private String emailId;
        private String invitationID;
        private Date verificationSentDate;
        private String type;
        private boolean isExpired;

        public AuthenticationMethod(String emailId) throws Exception {
            if (Utility.isEmpty(emailId)) {
                throw new IllegalArgumentException("Email Id should not be null");
            }
            this.emailId = emailId;
        }

        public void updateObject(JSONObject jsonObject) throws Exception {
            if (jsonObject == null) {
                throw new IllegalArgumentException("Invalid JSON object");
            }

            // invitationID, type and isExpired are required keys, and a missing one throws partway
            // through, leaving earlier fields already assigned. isExpired is true only for the
            // value 1, so 0 and 2 both give false.
            invitationID = jsonObject.getString("invitationID");
            type = jsonObject.getString("type");
            isExpired = (jsonObject.getInt("isExpired") == 1) ? true : false;
            // The date key must exist but may be empty, leaving the date null; a non-empty value
            // must match the pattern with milliseconds and a literal Z, or parse throws.
            String dateString = jsonObject.getString("verificationSentDate");
            if (!Utility.isEmpty(dateString)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                verificationSentDate = simpleDateFormat.parse(dateString);
            }
        }

        public String getEmailId() {
            return emailId;
        }

        public String getInvitationID() {
            return invitationID;
        }

        public Date getVerificationSentDate() {
            return verificationSentDate;
        }

        public String getType() {
            return type;
        }

        public boolean isExpired() {
            return isExpired;
        }

        /**
         * A resend is offered only when the server returned a non-empty invitation id.
         */
        public boolean canResendInvitation() {
            return !Utility.isEmpty(invitationID);
        }
    }
}
