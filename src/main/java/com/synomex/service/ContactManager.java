/*
 * Builds JSON payloads for contact-related socket events (contact sync, adding one contact,
 * uploading a contact list, user details, block and unblock, profile image) and passes them to the
 * inherited fireEvent or fireAsyncTask, with replies going to a ChatManager.DataListener. It also
 * reads server arrays of users to parse or remove locally, and queries the local user table for
 * contacts that have neither a userId nor a personId. Callers using getInstance share one instance
 * and its single Timer. sendContactList arms a 20-second timeout through startTimer, which stays
 * pending until cancelTimer runs.
 */
package com.synomex.service;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.database.Tables;
import com.synomex.delegate.IManagerCallBack;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.UserInfo;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.ServiceResponse;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import io.socket.client.Ack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactManager extends SocketManager implements IManagerCallBack {

    public static final String TAG = ContactManager.class.getSimpleName();
    /**
     * Lazily created by getInstance; the constructor is public, so only callers that go through
     * getInstance share this instance.
     */
    static ContactManager contactManager;
    /**
     * At most one pending timeout exists because startTimer cancels any earlier timer before
     * scheduling a new one.
     */
    private Timer timer;

    public ContactManager() {
        // Runs the SocketManager setup before any event can be fired from this instance.
        super.initialize();
    }


    public static ContactManager getInstance() {
        if (contactManager == null) {
            contactManager = new ContactManager();
        }
        return contactManager;
    }

    /**
     * If building the payload throws a JSONException, nothing is sent and the listener is never
     * called; the error is only logged.
     */
    public void getContactsFromServer(final ChatManager.DataListener<JSONObject> listener) {

        try {
            JSONObject object = makeJSONForContactsSync();
            fireAsyncTask("syncPeopleV2", object, listener);

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    private JSONObject makeJSONForContactsSync() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("organizationID", AuthenticatedUser.currentUser().getOrgID());
        object.put("userId", AuthenticatedUser.currentUser().getUserId());
        object.put("deviceType", "mobile");
        // sinceDate is the user's stored contact sync time, converted to UTC and formatted with
        // milliseconds and a literal Z suffix.
        object.put("sinceDate", Utility.convertToUTCTimeZone(AuthenticatedUser.currentUser().getContactSyncTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        return object;
    }


    /**
     * Wraps a single contact, shaped by getContactJSONObject, under the "contact" key of the
     * authenticated payload. On JSONException nothing is emitted and the listener gets no
     * callback.
     */
    public void addNewContact(UserInfo userInfo, final ChatManager.DataListener<JSONObject> listener) {
        try {
            JSONObject jsonObject = buildAuthJsonObject(App.getInstance().getApplicationContext());
            jsonObject.put("contact", getContactJSONObject(userInfo));
            fireEvent("user:add_contact", jsonObject, new Ack() {
                @Override
                public void call(Object... args) {
                    LogUtility
                            .printInfoMessage(TAG + " : fireEvent :: user:add_contact ACKNOWLEDGE CALLBACK");
                    // Only the first acknowledgement argument is read and handed to
                    // Utility.parseResponse along with the listener.
                    Utility.parseResponse(args[0], listener);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * contacts is usually an array built by createJSONArray; syncDateTime is sent unchanged as
     * sinceDate.
     */
    public void sendContactList(JSONArray contacts, String syncDateTime,
                                final ChatManager.DataListener<JSONObject> listener) {
        try {
            JSONObject jsonObject = buildAuthJsonObject(App.getInstance().getApplicationContext());
            jsonObject.put("sinceDate", syncDateTime);
            jsonObject.put("contacts", contacts);
            fireEvent("user:send_contact_list", jsonObject, new Ack() {
                @Override
                public void call(Object... args) {
                    LogUtility.printInfoMessage(TAG + " : fireEvent :: user:send_contact_list ACKNOWLEDGE CALLBACK");
                    Utility.parseResponse(args[0], listener);
                }
            });
            // Nothing in this method cancels the timer, so the listener receives the timeout error
            // 20 seconds after the emit unless some caller runs cancelTimer first.
            startTimer(listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void retryConnect() {
        socketIOFactory.retryConnect();
    }

    @Override
    public boolean isSocketIOConnected() {
        return socketIOFactory.isSocketIOConnected();
    }

    @Override
    public void onSuccess(ServiceResponse response) {
    }

    @Override
    public void onFailure(ServiceResponse response) {
    }

    /**
     * Sends "contactUpdate" with the token, phone number and userId, and passes the listener
     * straight to fireEvent.
     */
    public void getProfileImage(String mNumber, String userId, ChatManager.DataListener<JSONObject> listener) {

        try {
            JSONObject json = createJsonObject(mNumber, userId);
            fireEvent("contactUpdate", json, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject createJsonObject(String mNumber, String userId) throws JSONException {
        // Reads the token directly from SynomexPref rather than using buildAuthJsonObject, so this
        // payload carries only the three fields below.
        String token = new SynomexPref(App.getInstance().getApplicationContext()).getToken();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("mNumber", mNumber);
        jsonObject.put("userId", userId);

        return jsonObject;
    }

    /**
     * An empty list yields an empty array. A JSONException ends the loop, so the array keeps only
     * the entries before the failing contact. Each built entry is logged.
     */
    public JSONArray createJSONArray(List<UserInfo> userList) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (UserInfo userInfo : userList) {
                JSONObject jsonObject = getContactJSONObject(userInfo);
                jsonArray.put(jsonObject);
                LogUtility.printInfoMessage(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Returns a one-element array, or an empty one if building the contact throws.
     */
    public JSONArray createJSONArray(UserInfo userInfo) {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = getContactJSONObject(userInfo);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * The phone number fills both mNumber and addressBookPhone. For name, a non-empty
     * addressBookName wins; otherwise getName is used, so with addressBookName "" and getName
     * "Sam" the name is "Sam".
     */
    public JSONObject getContactJSONObject(UserInfo userInfo) throws JSONException {
        String mNumber = userInfo.getPhoneNumber();
        JSONObject contact = new JSONObject();
        contact.put("mNumber", mNumber);
        contact.put("name", TextUtils.isEmpty(userInfo.addressBookName) ? userInfo.getName() : userInfo.addressBookName);
        contact.put("addressBookPhone", mNumber);
        return contact;
    }

    public boolean parseAndSaveUserContact(JSONObject data, String extra) {
        try {
            Context context = App.getInstance().getApplicationContext();
            // getJSONArray throws when the key is missing or is not an array; that lands in the
            // catch below, and the method returns false.
            JSONArray jsonArray = data.getJSONArray(extra);
            if (jsonArray == null || jsonArray.length() == 0) {
                // An empty array also returns false, and no broadcast is sent.
                return false;
            }
            LogUtility.printInfoMessage(
                    "parseAndSaveUserContact ===> key :: " + extra + " AND Json Length :: " + jsonArray.length());

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Null entries are skipped, so an array such as [null, {...}] still parses its
                // second element.
                if (jsonArray.isNull(i)) {
                    continue;
                }
                JSONObject userObject = jsonArray.getJSONObject(i);
                if (userObject != null) {
                    Utility.parseUserDataFromJsonObject(userObject, operations);
                }
            }
            context.sendBroadcast(new Intent("${applicationId}.ACTION_LOAD_USER"));
            // True means the loop finished and the broadcast was sent, even if every entry was
            // skipped.
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Expects the array under extra to hold user id strings and removes each user through
     * UserInfo.removeUserForID.
     */
    public boolean parseAndDeleteUsersFromContact(JSONObject data, String extra) {

        try {
            Context context = App.getInstance().getApplicationContext();
            JSONArray jsonArray = data.getJSONArray(extra);
            if (jsonArray == null || jsonArray.length() == 0) {
                return false;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                String userId = jsonArray.getString(i);
                UserInfo.removeUserForID(context, userId);
            }
            return true;

        } catch (JSONException e) {
            // A JSONException partway through keeps the removals already done and returns false.
            e.printStackTrace();
        }
        return false;
    }

    public void saveUserContact(Context context, JSONObject response) throws JSONException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Utility.parseUserDataFromJsonObject(response, operations);
    }

    public void getContactDetails(String mNumber, String userId, final ChatManager.DataListener<JSONObject> listener) {
        try {

            JSONObject contact = buildAuthJsonObject(App.getInstance().getApplicationContext());
            // A null mNumber or userId is left out, so a lookup can be made by either value alone.
            if (mNumber != null) {
                contact.put("mNumber", mNumber);
            }
            if (userId != null) {
                contact.put("userId", userId);
            }
            fireEvent("user:get_user_details", contact, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    public void blockOrUnblockUserContact(String userId, boolean blockUser, ChatManager.DataListener<JSONObject> listener) {
        try {
            JSONObject contact = buildAuthJsonObject(App.getInstance().getApplicationContext());
            // A null userId is omitted and the event is still sent.
            if (userId != null) {
                contact.put("userId", userId);
            }
            // blockUser only picks the event name; the payload is the same for both events.
            if (blockUser) {
                fireEvent("user:block_user", contact, listener);
            } else {
                fireEvent("user:unblock_user", contact, listener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static List<UserInfo> getNewContact() {
        List<UserInfo> userInfos = new ArrayList<>();
        Context context = App.getInstance().getApplicationContext();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Selects rows whose userId and personId are both null.
            cursor = resolver.query(Tables.UserTableModel.CONTENT_URI, null, "userId is null AND personId is null", null, null);
            List<ContentValues> values = SynomexHelper.getContentValueFromCursor(cursor, true);
            for (ContentValues value : values) {
                userInfos.add(UserInfo.getContact(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userInfos;
    }

    public void startTimer(final ChatManager.DataListener<JSONObject> listener) {
        // Cancelling first ensures a new call replaces the previous timeout instead of adding a
        // second one.
        cancelTimer();
        timer = new Timer();
        timer.schedule (new TimerTask() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("statusCode", SocketManager.STATUS_TIMEOUT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // TimerTask runs on the Timer's own background thread, so onError is called off
                // the main thread.
                listener.onError(jsonObject);
            }
        }, 20000L);
    }

    /**
     * Safe to call repeatedly. Timer.cancel drops a task that has not run yet, and clearing the
     * field lets the next startTimer create a fresh Timer.
     */
    public void cancelTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
