/*
 * A singleton that first sends queued outgoing chat messages one at a time and then fetches new
 * messages from the server. sync calls forceSync, which leads through startLightSync to
 * sendPendingMessages. That walks the pending queue with getTopMessage, which starts the next send
 * only after the previous reply arrives. When the queue is empty, getChatMessagesFromServer posts
 * a GetChatMessagesV5 request on ChatManager.syncQueue and notifies listeners that sync has
 * finished. processMessageResponse holds the paging rule, which keeps fetching while full pages
 * arrive with a new newest message, and saves the last-sync date that the next fetch starts from.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSynchronizer extends SynchronizerBase {
    
    static MessageSynchronizer messageSynchronizer;
    
    /**
     * Holds the ID of the newest message on the last full page, shared across calls; it starts
     * empty, so the first full page never matches it.
     */
    static String lastPrevMessageId = "";
    
    /**
     * Creation is synchronized so concurrent first calls share one instance.
     */
    public synchronized static MessageSynchronizer getInstance() {

        if (messageSynchronizer == null) {
            messageSynchronizer = new MessageSynchronizer();
        }
        return messageSynchronizer;
    }

    @Override
    public void sync(ExecutionMode mode) {
        
        // isNeedToSync returns true, so sync always proceeds to forceSync.
        if (isNeedToSync()) {
            forceSync(mode);
        }
    }

    @Override
    public void forceSync(ExecutionMode mode) {
        
        // isSyncInProgress returns false, so this check never blocks and each call starts a new
        // pass.
        if (!isSyncInProgress()) {
            // Every mode, LIGHT included, runs the same light sync.
            switch (mode) {
                case LIGHT:
                    startLightSync(mode);
                    break;
                default:
                    startLightSync(mode);
                    break;
            }
        }
    }

    @Override
    public int totalNumberOfSyncStep() {
        return 0;
    }

    @Override
    public int getCurrentStep() {
        return 0;
    }

    @Override
    public boolean isSyncInProgress() {
        return false;
    }

    @Override
    public boolean isNeedToSync() {
        return true;
    }

    @Override
    public String lastSyncDate() {
        return null;
    }

    private void startLightSync(ExecutionMode mode) {
        super.notifyListnersSyncStarted();
        sendPendingMessagesToServer();
    }

    private void sendPendingMessagesToServer() {
        notifyListnersSyncStateChanged();
        sendPendingMessages();
    }

    /**
     * Sends the iterator's next message and waits for its callback, which removes the message and
     * recurses. Messages therefore go out in list order, one in flight at a time. When none
     * remain, the ChatManager queue is cleared and the server fetch starts. A null iterator
     * returns without fetching or notifying.
     */
    private void getTopMessage(final Iterator<Message> listIterator) {
        if (listIterator == null) {
            return;
        }
        try {
            final Context context = App.getInstance().getApplicationContext();
            if (listIterator.hasNext()) {
                synchronized (listIterator) {
                    final Message message = listIterator.next();
                    ChatManager.getInstance(context).sendChat(message, new ChatManager.DataListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            try {
                                ChatManager.getInstance(context).showTick(message, json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtility.printErrorMessage("MessageSynchronize.onSuccess", e);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtility.printErrorMessage("MessageSynchronize.onSuccess", e);
                            } finally {
                                // Removing and advancing in finally moves the queue on even when
                                // showTick throws.
                                listIterator.remove();
                                getTopMessage(listIterator);
                            }
                        }

                        @Override
                        public void onError(JSONObject errorJSON) {

                            try {
                                JSONObject errorMessage = (JSONObject) Utility.getJsonObjectValue(errorJSON, "errorMessage");
                                // code 11000: the server already holds this message, so mark it as sent
                                if (errorMessage != null && Utility.getJsonObjectIntValue(errorMessage, "code") == 11000) {
                                    // The "op" object from the error is what gets passed to
                                    // showTick to mark this message.
                                    JSONObject op = (JSONObject) Utility.getJsonObjectValue(errorMessage, "op");
                                    if (op != null) {
                                        ChatManager.getInstance(context).showTick(message, op);
                                    }
                                }
                                // Every error reply is logged with the message, whatever its code.
                                KinsisLog.putLogMessage(KinsisLog.getLogMessageDescByState(KinsisLog.LOG_MSG_FRM_SENT, message, errorJSON.toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtility.printErrorMessage("MessageSynchronize.onError", e);
                            } catch (Exception e) {
                                LogUtility.printErrorMessage("MessageSynchronize.onError", e);
                            } finally {
                                listIterator.remove();
                                getTopMessage(listIterator);
                            }
                        }
                    });
                }
            } else {
                ChatManager.getInstance(App.getInstance().getApplicationContext()).clearMessageQueue();
                getChatMessagesFromServer(AppConstant.DEFAULT_MESSAGE_SIZE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage("MessageSynchronize", e);
        }
    }
    
    private synchronized void sendPendingMessages() {
        
        notifyListnersSyncStarted();
        // With nothing pending, the pass goes straight to fetching.
        List<Message> messages = Message.getPendingMessagesQueue(App.getInstance().getApplicationContext());
        
        if (messages != null && !messages.isEmpty()) {
            getTopMessage(messages.iterator());
        } else {
            getChatMessagesFromServer(AppConstant.DEFAULT_MESSAGE_SIZE);
        }
        
    }

    private synchronized void getChatMessagesFromServer(int limit) {
        
        final Context context = App.getInstance().getApplicationContext();
        final AuthenticatedUser user = AuthenticatedUser.currentUser();

        // The fetch starts from the last sync date when it is positive, and otherwise from the
        // authentication date. With a last-sync value of 0, the authentication time is used.
        long sendSincedate = user.getLastSyncMessageDate() > 0 ? user.getLastSyncMessageDate() : user.getAuthenticationDate();
        final String sinceDateString = Utility.convertToUTCTimeZone(sendSincedate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        ChatManager.syncQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                GetChatMessagesV5 getChatMessagesV5 = new GetChatMessagesV5(context, sinceDateString, false);
                getChatMessagesV5.setListener(new IWebSocketClientEvent() {

                    @Override
                    public void onFinish(com.synomex.model.Error error, Object obj, WebSocketClientEvent event) {
                        // Listeners are told sync finished whether the fetch failed or succeeded.
                        notifyListnersSyncFinished();
                    }
                });
                getChatMessagesV5.fire();
            }
        });
    }

    private void updateLastSyncMessageTime(long lastDate) {
        AuthenticatedUser currentUser = AuthenticatedUser.currentUser();
        // With no current user, nothing is saved.
        if (currentUser != null) {
            currentUser.saveLastSyncMessageDate(lastDate);
        }
    }

    /**
     * Sorts the list in place by ascending update date and returns the last entry, the newest. The
     * list must not be empty, and processMessageResponse calls this only when the list size equals
     * the page limit.
     */
    private Message getLastUpdatedDateMessage(ArrayList<Message> arrayList) {

        Collections.sort(arrayList, new Comparator<Message>() {
            public int compare(Message m1, Message m2) {
                if (m1.getUpdateDate() > m2.getUpdateDate())
                    return 1;
                if (m1.getUpdateDate() < m2.getUpdateDate())
                    return -1;
                return 0;
            }
        });
        return arrayList.get(arrayList.size() - 1);
    }
    
    /**
     * A page of exactly messageLimit entries may mean more remain. For example, with a limit of 50
     * and 50 entries whose newest ID X differs from lastPrevMessageId, X is stored, the date is
     * saved and another page is requested. If the next full page ends with X again, paging stops.
     * A shorter page also ends the sync.
     */
    private void processMessageResponse(int messageLimit, JSONObject json) {
        try {
            
        	LogUtility.printInfoMessage("MessageSynchronize :: processMessageResponse: RESPONSE -" + json.toString());
            
            String serverSyncDate = (String) Utility.getJsonObjectValue(json, "serverDate");
            // A converted value of 0 is treated as a missing server date and replaced by a
            // fallback below.
            long lastDate = Utility.convertUTCDateToLocalDate(serverSyncDate);
            
            ArrayList<Message> array = ChatManager.getInstance(App.getInstance().getApplicationContext()).parseGetChatMessageEventResponse(json);
            
            if (array != null && array.size() == messageLimit) {
                Message result = getLastUpdatedDateMessage(array);
                if (lastPrevMessageId.equals(result.getMessageId())) {
                    // With no server date, the newest message's server-received date is saved
                    // instead.
                    lastDate = lastDate == 0 ? result.getServerReceivedDate() : lastDate;
                    updateLastSyncMessageTime(lastDate);
                    notifyListnersSyncFinished();
                } else {
                    lastPrevMessageId = result.getMessageId();
                    lastDate = lastDate == 0 ? result.getServerReceivedDate() : lastDate;
                    updateLastSyncMessageTime(lastDate);
                    getChatMessagesFromServer(AppConstant.DEFAULT_MESSAGE_SIZE);
                }
            } else {
                // On a partial page with no server date, the current time becomes the sync point.
                lastDate = lastDate == 0 ? SynomexHelper.getCurrentDateTimeInMS() : lastDate;
                updateLastSyncMessageTime(lastDate);
                notifyListnersSyncFinished();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Listeners are still told sync finished when parsing fails, so a listener waiting for
            // the finish is not left waiting.
            notifyListnersSyncFinished();
            LogUtility.printErrorMessage("MessageSynchronizer", e);
        }
    }
}
