/*
 * Runs contact synchronisation as a single shared instance that moves through numbered steps: 1
 * marks the start of a full address-book sync, 2 fetches the whole contact list from the server,
 * and 3 uploads contacts and applies the server's changes. The execution mode picks the entry
 * point: HEAVY starts at step 1, MEDIUM starts at the load check, and LIGHT jumps straight to step
 * 3 with an empty upload list. Server callbacks drive each next step, so currentState and eMode
 * are written from those callbacks. The finishing paths reset both fields to idle and tell
 * listeners the sync has finished.
 */
package com.synomex.synchronizer;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.backgroundtask.ContactSynchronizerTask;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.UserInfo;
import com.synomex.service.ChatManager;
import com.synomex.service.ContactManager;
import com.synomex.service.SocketManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactSynchronizer extends SynchronizerBase {

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still share one
     * instance.
     */
    private static ContactSynchronizer contactSynchronizer;
    /**
     * Zero means idle; 1 to 3 are the steps set below. isSyncInProgress and getCurrentStep both
     * read this value.
     */
    private int currentState = 0;
    /**
     * Remembers the requested mode across asynchronous server callbacks, which receive no mode of
     * their own, so that startSyncContacts can later decide what to upload.
     */
    private ExecutionMode eMode = ExecutionMode.IDLE;

    private ContactSynchronizer() {
    }

    public synchronized static ContactSynchronizer getInstance() {

        if (contactSynchronizer == null)
            contactSynchronizer = new ContactSynchronizer();

        return contactSynchronizer;
    }

    @Override
    public void sync(final ExecutionMode mode) {
        // isNeedToSync returns true unconditionally, so sync behaves exactly like forceSync.
        if (isNeedToSync())
            forceSync(mode);
    }

    public void forceSync(final ExecutionMode mode) {
        // A request made while currentState is non-zero is dropped, not queued, and no listener
        // hears of it.
        if (!isSyncInProgress()) {
            switch (mode) {
                case HEAVY:
                    eMode = ExecutionMode.HEAVY;
                    startFullSync();
                    break;
                case MEDIUM:
                    eMode = ExecutionMode.MEDIUM;
                    startLoadContacts();
                    break;
                case LIGHT:
                    eMode = ExecutionMode.LIGHT;
                    // The mode is passed on so that startSyncContacts uploads an empty list rather
                    // than new contacts.
                    startLightSync(mode);
                    break;
                // IDLE or any other mode only records IDLE; no sync starts and no listener is
                // notified.
                default:
                    eMode = ExecutionMode.IDLE;
                    break;
            }
        }
    }

    @Override
    public boolean isNeedToSync() {
        return true;
    }

    private void startLightSync(ExecutionMode mode) {
        super.notifyListnersSyncStarted();
        startSyncContacts(mode);
    }

    private void startFullSync() {
        super.notifyListnersSyncStarted();
        startAdressBookSync();
    }

    @Override
    public String lastSyncDate() {
        // Prefers the last contact sync time and falls back to the last full load time, formatted
        // as a UTC timestamp. For example, syncDate 0 with a positive load time returns the load
        // time; when both are zero or negative it returns null.
        AuthenticatedUser authenticatedUser = AuthenticatedUser
                .currentUser();
        long syncDate = authenticatedUser.getContactSyncTime();
        long loadContactDate = authenticatedUser.getLoadContactTime();

        if (syncDate > 0) {
            return Utility.convertToUTCTimeZone(syncDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        } else if (loadContactDate > 0) {
            return Utility.convertToUTCTimeZone(loadContactDate,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }

        return null;
    }

    @Override
    public boolean isSyncInProgress() {
        return currentState != 0;
    }

    /**
     * Reached only from HEAVY, so step 1 is reported before the load check.
     */
    private void startAdressBookSync() {
        currentState = 1;
        super.notifyListnersSyncStateChanged();
        startLoadContacts();

    }

    private void startLoadContacts() {
        AuthenticatedUser authenticatedUser = AuthenticatedUser
                .currentUser();
        long loadContactDate = authenticatedUser.getLoadContactTime();

        // With no recorded load time this is the first fetch, so the full list is downloaded at
        // step 2. Otherwise the download is skipped and the delta sync at step 3 runs directly.
        if (loadContactDate <= 0) {
            currentState = 2;
            super.notifyListnersSyncStateChanged();
            callGetContact();
        } else {
            startSyncContacts(eMode);
        }
    }

    private void startSyncContacts(ExecutionMode mode) {
        currentState = 3;
        super.notifyListnersSyncStateChanged();

        // LIGHT sends nothing new; the other modes upload the contacts returned by
        // ContactManager.getNewContact.
        List<UserInfo> appendableContactList = mode == ExecutionMode.LIGHT
                ? new ArrayList<UserInfo>() : ContactManager.getNewContact();

        // When no sync or load time exists, the string "0" is sent in place of a date.
        callSyncContact(
                appendableContactList,
                TextUtils.isEmpty(lastSyncDate()) ? "0" : lastSyncDate());

    }

    private void callGetContact() {
        // Without a current user the sync ends at once as finished, without contacting the server.
        if (!Utility.isCurrentUserExist()) {
            currentState = 0;
            eMode = ExecutionMode.IDLE;
            super.notifyListnersSyncFinished();
            return;
        }
        final ContactManager contactManager = ContactManager.getInstance();
        contactManager.getContactsFromServer(new ChatManager.DataListener<JSONObject>() {
            public void onSuccess(JSONObject result) {
                contactManager.cancelTimer();
                LogUtility.printInfoMessage("GetContact() =======> success");

                // The load time is saved only when parsing succeeds, yet step 3 follows either
                // way. A failed parse therefore leaves the load time unset, and the next MEDIUM or
                // HEAVY run downloads the full list again.
                if (contactManager.parseAndSaveUserContact(result, "users")) {
                    AuthenticatedUser.currentUser().saveLoadContactTime(
                            SynomexHelper.getCurrentDateTimeInMS());
                }
                startSyncContacts(eMode);

            }

            @Override
            public void onError(JSONObject error) {
                contactManager.cancelTimer();

                try {
                    LogUtility
                            .printInfoMessage("GetContact() =======> fail");
                    if (error != null) {
                        int errorCode = error.getInt("statusCode");

                        // Only a timeout stops the sync here. A null error, another status code or
                        // a missing statusCode (JSONException) all fall through to step 3.
                        if (errorCode == SocketManager.STATUS_TIMEOUT) {
                            currentState = 0;
                            eMode = ExecutionMode.IDLE;
                            ContactSynchronizer.this.notifyListnersSyncFinished();
                            return;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }

                startSyncContacts(eMode);
            }
        });
    }

    private void callSyncContact(final List<UserInfo> appendabbleList,
                                 final String syncDate) {
        final ContactManager contactManager = ContactManager.getInstance();
        contactManager.sendContactList(contactManager.createJSONArray(appendabbleList), syncDate, new ChatManager.DataListener<JSONObject>() {
            public void onSuccess(JSONObject result) {
                LogUtility.printInfoMessage("SyncContact() =====> success");
                contactManager.cancelTimer();
                try {
                    // The server's date becomes the new sync time. If converting it yields 0, the
                    // device's current time is saved instead.
                    String serverDate = (String) Utility.getJsonObjectValue(result,
                            "serverDate");
                    long server_date = Utility.convertUTCDateToLocalDate(serverDate);
                    boolean bRet = contactManager.parseAndSaveUserContact(result,
                            "contacts");
                    // Deletions are applied whether or not saving the contacts succeeded.
                    contactManager.parseAndDeleteUsersFromContact(result,
                            "deletedObjects");

                    if (bRet) {
                        AuthenticatedUser.currentUser().saveSyncContactTime(server_date == 0 ? SynomexHelper.getCurrentDateTimeInMS()
                                : server_date);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtility.printErrorMessage("ContactSynchronize", e);
                    KinsisLog.sendExceptionLog("ChangePasswordClientEvent :: onSuccess : Exception = " + e.getMessage());
                }
                // Listeners hear of the finish before currentState is reset. A listener that
                // checks isSyncInProgress, or calls forceSync, at that moment still sees step 3,
                // so its new request is dropped.
                notifyListnersSyncFinished();

                currentState = 0;
                eMode = ExecutionMode.IDLE;

            }

            @Override
            public void onError(JSONObject error) {
                if (error != null) {
                    KinsisLog.putError("ContactSynchronize :: onError :" + error.toString());
                }
                LogUtility.printInfoMessage("SyncContact() =====> fail");
                contactManager.cancelTimer();

                try {
                    if (error != null) {
                        int errorCode = error.getInt("statusCode");

                        // Status 1101 triggers a token refresh. On a non-null result the same
                        // upload list and date are retried, and state stays at step 3 in the
                        // meantime.
                        if (errorCode == 1101) {
                            // Token expired: refresh it and retry the sync
                            refreshTokenV2(App.getInstance().getApplicationContext(),
                                    new IWebSocketClientEvent() {
                                        @Override
                                        public void onFinish(com.synomex.model.Error error,
                                                             Object result, WebSocketClientEvent event) {
                                            if (result != null) {

                                                callSyncContact(appendabbleList,
                                                        syncDate);
                                            } else {
                                                currentState = 0;
                                                eMode = ExecutionMode.IDLE;
                                                ContactSynchronizer.this.notifyListnersSyncFinished();
                                            }

                                        }
                                    });
                            // Returning here keeps the shared reset below from running while the
                            // refresh is still pending.
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    KinsisLog.sendExceptionLog("ChangePasswordClientEvent :: onError : JSONException = " + e.getMessage());

                } catch (Exception e) {
                    e.printStackTrace();
                    KinsisLog.sendExceptionLog("ChangePasswordClientEvent :: onError : Exception = " + e.getMessage());

                }
                // Any other failure, including a null error, ends the sync without retrying.
                currentState = 0;
                eMode = ExecutionMode.IDLE;
                notifyListnersSyncFinished();

            }
        });
    }

    @Override
    public int totalNumberOfSyncStep() {
        // Counts the idle state 0 together with steps 1 to 3.
        return 4;
    }

    @Override
    public int getCurrentStep() {
        return currentState;
    }

    public ExecutionMode getMode() {
        return eMode;
    }

    /**
     * Does nothing when no network is available. On API 11 and later the task runs on the shared
     * thread pool, so it can run alongside other AsyncTasks; older versions use plain execute.
     */
    public void startContactSyncTask(final ExecutionMode mode) {
        if (Utility.isNetworkAvailable(App.getInstance()
                .getApplicationContext())) {
            // this will run in separate thread than UI thread
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new ContactSynchronizerTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, mode);
            else
                new ContactSynchronizerTask().execute(mode);
        }
    }
}
