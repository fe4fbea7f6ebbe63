/*
 * Singleton manager for profile updates. Field tag, name and email changes are built on
 * constructEmitJSONObject(context) and emitted as "updateProfileV2" through fireEvent. Status,
 * nickname and last-seen privacy instead go through an UpdateProfileClientEvent with a numeric
 * type. The first getInstance(Context) call fixes the context for the life of the process, and the
 * no-argument getInstance returns null until that call has happened.
 */
package com.synomex.service;

import android.content.Context;

import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.Error;
import com.synomex.synchronizer.UpdateProfileClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager extends SocketManager {

    private static UserManager userManager;
    private static final String TAG = UserManager.class.getSimpleName();
    /**
     * Set by the first getInstance(Context); contexts passed to later calls are ignored.
     */
    private Context context;

    private UserManager(Context context) {
        this.context = context;
        super.initialize();
    }

    public static UserManager getInstance(Context context) {
        if (userManager == null) {
            LogUtility.printInfoMessage(TAG + " : UserManager object created");
            userManager = new UserManager(context);
        }
        return userManager;
    }

    public static UserManager getInstance() {
        return userManager;
    }


    /**
     * Type 2 selects the status field.
     */
    public void updateProfileStatus(String mStatusString, final ChatManager.DataListener<JSONObject> dataListener) {
        updateProfileClientEvent(mStatusString, 2, dataListener);
    }

    public void updateUserFieldTag(JSONArray fieldTagArray, final ChatManager.DataListener<JSONObject> dataListener) {

        try {
            JSONObject dataToUpdate = constructEmitJSONObject(context);
            dataToUpdate.put("fieldTags", fieldTagArray);
            // A JSONException can occur only while the body is built. It is printed, and the
            // listener never hears of it.
            fireEvent("updateProfileV2", dataToUpdate, dataListener);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void updateAllProfileTags(JSONArray fieldTagArray, String name, final ChatManager.DataListener<JSONObject> dataListener) {

        try{
            JSONObject dataToUpdate = constructEmitJSONObject(context);
            dataToUpdate.put("name",name);
            // Only this update adds serverEvent "contactUpdate", sent together with name and tags.
            dataToUpdate.put("serverEvent","contactUpdate");
            dataToUpdate.put("fieldTags",fieldTagArray);
            fireEvent("updateProfileV2", dataToUpdate, dataListener);
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    public void updateProfileEmailId(String emailId, final ChatManager.DataListener<JSONObject> dataListener) {
        try {
            JSONObject dataToUpdate = constructEmitJSONObject(context);
            JSONObject emailObj = new JSONObject();
            emailObj.put("email", emailId);
            // The email goes nested under "user" rather than at the top level.
            dataToUpdate.put("user", emailObj);
            fireEvent("updateProfileV2", dataToUpdate, dataListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void updateProfileNickName(String nickName, final ChatManager.DataListener<JSONObject> dataListener) {
        updateProfileClientEvent(nickName, 1, dataListener);
    }


    public void updateUserLastSeenPrivacy(int privacy, final ChatManager.DataListener<JSONObject> dataListener) {
        updateProfileClientEvent(privacy, 4, dataListener);
    }

    /**
     * type selects the field to change: 1 for nickname and 2 for status from the callers above;
     * privacy uses the int overload with 4.
     */
    private void updateProfileClientEvent(String newName, int type, final ChatManager.DataListener<JSONObject> dataListener) {
        try {

            UpdateProfileClientEvent event = new UpdateProfileClientEvent(context, newName, type);
            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(Error error, Object object, WebSocketClientEvent event) {
                    if (error != null) {
                        // The Error is dropped and onError receives null, so listeners must accept
                        // a null argument. A null result with no error gives no callback at all.
                        dataListener.onError(null);
                    } else if (object != null) {
                        dataListener.onSuccess((JSONObject) object);
                    }
                }
            });
            event.fire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same listener handling as the String overload, carrying an int privacy value instead of a
     * name.
     */
    private void updateProfileClientEvent(int privacy, int type, final ChatManager.DataListener<JSONObject> dataListener) {
        try {

            UpdateProfileClientEvent event = new UpdateProfileClientEvent(context, privacy, type);
            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(Error error, Object object, WebSocketClientEvent event) {
                    if (error != null) {
                        dataListener.onError(null);
                    } else if (object != null) {
                        dataListener.onSuccess((JSONObject) object);
                    }
                }
            });
            event.fire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives callers that hold a UserManager access to the factory's reconnect.
     */
    public void retryConnect() {
        socketIOFactory.retryConnect();
    }

    @Override
    public boolean isSocketIOConnected() {
        return socketIOFactory.isSocketIOConnected();
    }


    public interface onPrivacyChangedListener {
        public void notifyChanged();

        public void onPrivacyChangedFailed();
    }

}
