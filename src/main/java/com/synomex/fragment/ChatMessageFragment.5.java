package com.synomex.fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.synomex.App;
import com.synomex.R;
import com.synomex.TermsAndConditionAppCompactActivity;
import com.synomex.UserCommunicationActivity;
import com.synomex.WebAppActivity;
import com.synomex.adapter.MessageAdapterRv;
import com.synomex.backgroundtask.NotifyingAsyncQueryHandler;
import com.synomex.delegate.IDrawerCallBack;
import com.synomex.delegate.IMessageResendDelegate;
import com.synomex.delegate.IRotationChangeCallback;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.emoji.EmojiconsPopup;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.model.Message;
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.service.ChatManager;
import com.synomex.service.ContactManager;
import com.synomex.service.SocketManager;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;
import com.synomex.widgets.CustomLinearLayoutManager;
import com.synomex.widgets.DividerItemDecoration;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will be displayed the chat message list of any user or group.
 */
@SuppressWarnings("ConstantConditions")
public class ChatMessageFragment extends BaseFragment implements View.OnClickListener, SocketIOFactory.SocketIOListener, IDrawerCallBack,
        SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, IWebSocketClientEvent, IRotationChangeCallback,
        ChatManager.OnChatListener, NotifyingAsyncQueryHandler.AsyncQueryListener, SwipeRefreshLayout.OnRefreshListener,
        IMessageResendDelegate {

    private RecyclerView chatMsgList;
    private EditText messageEditText;

    private String userId;

    private String groupId;

    private EmojiconsPopup popup;

    private ImageButton buttonSend;

    private ImageView buttonMicroPhone;

    private ImageButton buttonEmoji;

    private MenuItem emailChatMenuItem, clearChatMenuItem;

    private Hashtable<String, Message> addedMessages;

    private Set<String> grpMemberSet = new HashSet<>();

    private HashMap<String, String> mentionsMap = new LinkedHashMap<>();

    private String searchQueryStr;

    private ImageButton buttonMessageSendNow;

    private ChatManager chatManager;
    private Group group;
    private MessageAdapterRv messageAdapter;
    private UserInfo contact;
    private Message replyMessage = null;
    private View messageReplyLayout;


    private void enableOrDisableMenuItem() {
        try {
            // Email and clear are enabled only while the adapter holds at least one message.
            if (emailChatMenuItem != null)
                emailChatMenuItem.setEnabled(messageAdapter != null && messageAdapter.getAllMessages() != null && !messageAdapter.getAllMessages().isEmpty());

            if (clearChatMenuItem != null)
                clearChatMenuItem.setEnabled(messageAdapter != null && messageAdapter.getAllMessages() != null && !messageAdapter.getAllMessages().isEmpty());

            clearChatMenuItem.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setChatMessageMenu(Menu menu) {
        MenuItem cMenuItem = menu.findItem(R.id.action_chat);
        if (cMenuItem == null)
            return;
        if (isGroup()) {
            cMenuItem.setVisible(false);
        } else {
            cMenuItem.setVisible(false);
        }
    }

    private void setMuteMenu(Menu menu) {
        try {
            if (isGroup()) {
                menu.findItem(R.id.menu_view_profile).setVisible(false);
                // Exactly one of mute and cancel-mute is shown, depending on whether the mute
                // interval is still active.
                if (Group.isMuteForInterval(contact.muteForTimeType, contact.startMuteTime)) {
                    menu.findItem(R.id.menu_mute).setVisible(false);
                    menu.findItem(R.id.menu_cancel_mute).setVisible(true);
                } else {
                    menu.findItem(R.id.menu_mute).setVisible(true);
                    menu.findItem(R.id.menu_cancel_mute).setVisible(false);
                }

            } else {
                menu.findItem(R.id.menu_view_profile).setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateOptionMenu() {
        // This runs enableOrDisableMenuItem on each full data change. Each call registers another
        // observer.
        messageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                enableOrDisableMenuItem();
            }
        });
    }

    private void showGroupMembersOnChatHeaderSubTitle() {
        try {
            // Nothing is done when the fragment is detached or hidden, there is no group, or the
            // group is public.
            if (getActivity() == null || !isVisible() || group == null || group.isPublic)
                return;
            String grpMemList = group.getGroupMemberNameList();
            if (!TextUtils.isEmpty(grpMemList))
                setActionBarSubTitle(grpMemList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadGroupMemberSet() {
        // Public groups add no members. The set only grows here.
        if (group != null && !group.isPublic && group.groupMembers != null) {
            for (Member member : group.groupMembers) {
                grpMemberSet.add(member.userId);
            }
        }
    }

    private void setupRecycleView() {
        chatMsgList.setHasFixedSize(true);
        final CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getActivity());
        // With neither stacking from the end nor reversed layout, rows run top to bottom in
        // adapter order, so the last index is the bottom.
        linearLayoutManager.setStackFromEnd(false);
        linearLayoutManager.setReverseLayout(false);
        chatMsgList.setLayoutManager(linearLayoutManager);
        // A null animator turns off item change animations.
        chatMsgList.setItemAnimator(null);
        float divHeight = App.getInstance().getApplicationContext().getResources().getDimension(R.dimen.margin_bottom);
        chatMsgList.addItemDecoration(new DividerItemDecoration((int) divHeight));
        messageAdapter = new MessageAdapterRv(getActivity(), new ArrayList<Message>());
        setListAdapter();
        chatMsgList.addOnLayoutChangeListener(onLayoutChangeListener);
        messageAdapter.setSearchedText(searchQueryStr);
    }

    public ArrayList<Message> getMessageListFromCursor(Cursor cursor, boolean needToCloseCursor) {
        ArrayList<Message> messageList = new ArrayList<>();

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    String messageId = values.getAsString("messageId");
                    // Rows with no id, or an id already in addedMessages, are skipped.
                    // addedMessages is the duplicate guard, so loading the same rows again adds
                    // nothing.
                    if (messageId == null || addedMessages.containsKey(messageId))
                        continue;
                    Message message = Message.getMessageFromContentValues(getActivity(), values);

                    // Messages of type -1 are dropped and not recorded, so a later load looks at
                    // them again.
                    if (message != null && message.getType() != -1) {
                        // Inserting at index 0 reverses cursor order. For example, rows A, B, C
                        // come back as C, B, A.
                        messageList.add(0, message);
                        addedMessages.put(message.messageId, message);
                    }

                } while (cursor.moveToNext());


            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed only when asked; otherwise the caller still owns it. An
            // exception part way through returns the messages read so far.
            if (cursor != null && needToCloseCursor) {
                cursor.close();
            }
        }

        return messageList;
    }

    public ArrayList<Message> getMessageListFromCursorV2(Cursor cursor, boolean needToCloseCursor) {
        ArrayList<Message> messageList = new ArrayList<>();

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String messageId = cursor.getString(cursor.getColumnIndex("messageId"));
                    // Same rules as getMessageListFromCursor, but the row is read straight from
                    // the cursor with no ContentValues copy.
                    if (messageId == null || addedMessages.containsKey(messageId))
                        continue;
                    Message message = Message.getMessageFromCursorV2(getActivity(), cursor);

                    if (message != null && message.getType() != -1) {
                        messageList.add(0, message);
                        addedMessages.put(message.messageId, message);
                    }

                } while (cursor.moveToNext());


            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && needToCloseCursor) {
                cursor.close();
            }
        }

        return messageList;
    }

    private List<Message> populateMessageListFromContentValue(ArrayList<ContentValues> valuesList) {
        List<Message> messageList = new ArrayList<>();
        try {

            // An empty or null list still sets the adapter on the view before returning an empty
            // result.
            if (valuesList == null || valuesList.isEmpty()) {
                chatMsgList.setAdapter(messageAdapter);
                return messageList;
            }

            for (ContentValues values : valuesList) {
                String messageId = values.getAsString("messageId");
                if (messageId == null || addedMessages.containsKey(messageId))
                    continue;
                Message message = Message.getMessageFromContentValues(getActivity(), values);

                if (message != null && message.getType() != -1) {
                    // Like the cursor readers, this reverses input order and records each id so it
                    // is added only once.
                    messageList.add(0, message);
                    addedMessages.put(message.messageId, message);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage("ChatMessageFragment", e);
        }

        return messageList;
    }

    private void sendMessage() {
        // A blocked contact gets the unblock dialog instead, and the typed text stays in the
        // editor.
        User contactUser = User.getUserForId(userId);
        if (contactUser != null && contactUser.isBlocked) {
            showUnblockUserAlertDialog(contactUser);
            return;
        }
        String messageTxt = messageEditText.getText().toString();
        sendMessage(messageTxt);
        // The reply preview is hidden even when sendMessage(String) creates no message.
        messageReplyLayout.setVisibility(View.GONE);
    }

    private void showUnblockUserAlertDialog(User user) {
        String errorMessage = String.format(getResources().getString(R.string.unblock_user_send_message_alert_msg), user.userName);
        Utility.showAlertMessageDialog(getActivity(), errorMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                blockOrUnblockUserContact(false);
            }
        });
    }

    public void blockOrUnblockUserContact(final boolean isBlocked) {
        // The network is checked first, then the socket. A socket that is not connected starts a
        // reconnect, and the request is dropped.
        if (!Utility.isNetworkAvailable(getAppContext())) {
            Utility.showMessage(getAppContext(), R.string.you_need_to_have_network_access_to_block_unlock_a_user);
            return;
        }
        if (!ContactManager.getInstance().isSocketIOConnected()) {
            Utility.showMessage(getAppContext(), R.string.error_msg_server_connection_error);
            ContactManager.getInstance().retryConnect();
            return;
        }
        // The block flag is written to the local database before the server request. onSuccess
        // does nothing more.
        User.updateUserBlockInLocalDB(getAppContext(), contact.userId, isBlocked);
        ContactManager.getInstance().blockOrUnblockUserContact(contact.userId, isBlocked, new ChatManager.DataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {

            }

            @Override
            public void onError(JSONObject error) {
                try {
                    // The error must carry an int "statusCode". If it is missing, the
                    // JSONException is caught and nothing is shown.
                    int errorCode = error.getInt("statusCode");
                    String message = SocketManager.getErrorMessage(errorCode);
                    Utility.showMessage(getAppContext(), message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    private void removeUnreadMessageStripFromList() {
        try {
            // The entry stored under this fixed id is removed from both addedMessages and the
            // adapter, keeping the two in step.
            if (addedMessages.containsKey("1234567890")) {
                Message message = addedMessages.get("1234567890");
                if (message != null) {
                    addedMessages.remove(message.getMessageId());
                    messageAdapter.deleteMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(String messageText) {
        // 12 marks a reply to another message, 0 a plain message
        Message message = chatManager.makeNewMessageObjForText(messageText, replyMessage == null ? 0 : 12, isGroup() ? groupId : userId, isGroup());
        if (message != null) {
            if (mentionsMap.size() > 0)
                message.setMentions(generateMentionsJSONArrayString());
            addMessageToList(message);
            clearMessageEditor();
            message.setMapAppMessageKey(replyMessage != null ? replyMessage.messageId : null);
            message.setId(message.save(getAppContext()));
            replyMessage = null;
            updateSendButton(false);

            // Text starting with "/" goes over REST. Jarvis contacts are sent directly and also
            // passed to sendOrReadJarvisMessage. Everything else goes through the send queue.
            if (messageText.startsWith("/"))
                chatManager.sendMessageViaREST(message);
            else if (contact.isJarvisUser()) {
                chatManager.sendMessage(message);
                chatManager.sendOrReadJarvisMessage(message, 3);
            } else {
                chatManager.addMessageQueue(message);
            }
        }
    }

    private void saveSendMessageAsycTaskMethod(final Message message) {
        new AsyncTask<Message, Void, Void>() {
            @Override
            protected Void doInBackground(Message... params) {
                try {
                    // The message is saved off the main thread, then routed by the same rules as
                    // sendMessage(String). It checks for null or empty text before testing for
                    // "/". Failures are only printed.
                    params[0].setId(params[0].save(getAppContext()));
                    String message = "";
                    if (params[0].getMessageText() != null && !TextUtils.isEmpty(params[0].getMessageText().getMsgData()))
                        message = params[0].getMessageText().getMsgData();
                    if (!TextUtils.isEmpty(message) && message.startsWith("/"))
                        chatManager.sendMessageViaREST(params[0]);
                    else if (contact.isJarvisUser()) {
                        chatManager.sendMessage(params[0]);
                        chatManager.sendOrReadJarvisMessage(params[0], 3);
                    } else {
                        chatManager.addMessageQueue(params[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute(message);
    }





    private void clearMessageEditor() {
        // The editor is cleared only when it holds text.
        if (messageEditText.length() > 0)
            TextKeyListener.clear(messageEditText.getText());
    }

    // Generates a JSONArray from the HashMap.
    private String generateMentionsJSONArrayString() {
        // mentionsMap is a LinkedHashMap, so the entries keep their insertion order. For example,
        // {"Ann" -> "u1"} gives [{"name":"Ann","userId":"u1"}]. An empty map gives "[]", but
        // sendMessage only calls this when the map is non-empty.
        JSONArray jsonArray = new JSONArray();
        try {
            for (Map.Entry<String, String> mentionsEntry : mentionsMap.entrySet()) {
                JSONObject memJsonObject = new JSONObject();
                memJsonObject.put("name", mentionsEntry.getKey());
                memJsonObject.put("userId", mentionsEntry.getValue());
                jsonArray.put(memJsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray.toString();

    }

    private void updateSendButton(boolean showSendNow) {
        // It exits without changes while a reply is pending, when attachments are turned off, or
        // when send-now already has the wanted visibility. Otherwise send-now is shown in place of
        // send and microphone, or the reverse.
        if(replyMessage!=null)return;
        if(AppConfigManager.getAppConfig().isAttachmentShow()==false) return;
        if (buttonMessageSendNow.getVisibility() == (showSendNow ? View.VISIBLE : View.GONE))
            return;

        buttonMicroPhone.setVisibility(showSendNow ? View.GONE : View.VISIBLE);

        buttonMessageSendNow.setVisibility(showSendNow ? View.VISIBLE : View.GONE);

        buttonSend.setVisibility(showSendNow ? View.GONE : View.VISIBLE);
        // These three app flavours never show send or microphone, whatever showSendNow is.
        if (Utility.isAutoconnect()|| Utility.isInroads() || Utility.isMilestone()) {
            buttonSend.setVisibility(View.GONE);
            buttonMicroPhone.setVisibility(View.GONE);
        }
    }



 private void performSendButtonAction() {
        if (buttonSend == null)
            return;
        // The keyboard is hidden before the attachment view or menu opens.
        Utility.hideSoftKeyboard(getActivity(), messageEditText.getWindowToken());
        if (isIntegrationInstalled())
            showChatAttachView();
        else
            showAttachmentPopupMenuDialog();

        // This logs whether the send button's tag equals "send", ignoring case.
        LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), " + (buttonSend.getTag().toString().equalsIgnoreCase("send")));
    }
    private void scrollToBottom() {
        try {
            chatMsgList.scrollToPosition(messageAdapter.getItemCount() - 1);
            showOrHideBubbleOnScrollButtonView(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideEmojiPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
    private void loadProfilePage() {
        try {
           JSONObject jsonObject=new JSONObject();
            SynomexPref synomexPref = new SynomexPref(getActivity());
            Uri uri = Uri.fromFile(new File(Utility.getHtmlDirFromSandbox() + File.separator + "members_details_view_5af2f559d43b4e6c67f62a06.html"));
            String url=uri.toString();
            // queryMode falls back to "mylist" when the page name is empty.
            url = url + "?queryMode=" + (TextUtils.isEmpty(Utility.getPaypalPageName("queryMode")) ? "mylist" : Utility.getPaypalPageName("queryMode"));
            url = url + "&tokenKey=" + synomexPref.getValue("authToken");
            url = url + "&secretKey=" + synomexPref.getValue("authSecretKey");
            url = url + "&userID=" + contact.getUserId();
            url = url + "&recordID=" + contact.getUserId();
            url = url + "&isFromChat=" + true;
            jsonObject.put("url", url);
            jsonObject.put("isHideText", true);
            jsonObject.put("title", "View profile");
               TermsAndConditionAppCompactActivity.startActivity(getActivity(), true, jsonObject);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.buttonSendMessageNow:
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), Send button now");
                sendMessage();
                break;
            case R.id.buttonScrollBottom:
                scrollToBottom();
                break;
            case R.id.emoji_btn:
                if (popup == null)
                    return;
                if (!popup.isShowing()) {
                    // When the keyboard is already open, the popup is shown over it at once.
                    // Otherwise the editor takes focus, the popup is set as pending, and the soft
                    // keyboard is requested.
                    if (popup.isKeyBoardOpen()) {
                        popup.showAtBottom();
                        EmojiconsPopup.changeEmojiKeyboardIcon(buttonEmoji, R.drawable.ic_keyboard_black_24dp);
                    } else {
                        messageEditText.setFocusableInTouchMode(true);
                        messageEditText.requestFocus();
                        popup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
                        EmojiconsPopup.changeEmojiKeyboardIcon(buttonEmoji, R.drawable.ic_keyboard_black_24dp);
                    }
                } else {
                    hideEmojiPopup();
                }

                break;
            case R.id.customActionBarLayoutId:
                // In only-chat mode, tapping the header does nothing.
                if (AppConfigManager.getAppConfig().getIsOnlyChat() == 1)
                    return;
                Bundle extras = new Bundle();
                extras.putParcelable("extra_user_details", contact);
                // When contact info is blocked, one-to-one contacts stop here. Groups and a null
                // contact carry on.
                if (AppConfigManager.getAppConfig().isBlockContactInfo()) {
                    if (contact != null && !contact.isGroup()) {
                        return;
                    }
                }
                if (getActivity() instanceof UserCommunicationActivity) {
                    // This path opens the profile page and breaks before the click is logged.
                    if (Utility.isMyvirtoff() && !contact.isGroup()){
                        loadProfilePage();
                        break;
                    }
                    if (Utility.isGWCC()) {
                        if (contact != null && !contact.isGroup()){
                            WebAppActivity.loadWebPageForURLProfileViewGWCC(getActivity(), Utility.getResString(R.string.profile), contact, false, false);
                        }else {
                            ((UserCommunicationActivity) getActivity()).launchViewContactActivity(extras);
                        }
                    } else {
                        ((UserCommunicationActivity) getActivity()).launchViewContactActivity(extras);
                    }
                }
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), " + ((contact != null && contact.isGroup()) ? "Call GroupInfoFragment" : "Call ContactInfoFragment"));
                break;
            case R.id.buttonSendMessage:
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), Send button");
                performSendButtonAction();
                break;
            default:
                break;
        }
    }
}
