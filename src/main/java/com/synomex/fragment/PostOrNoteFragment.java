/*
 * Shows one post or note in a list header above its comments, with a comment box and an emoji
 * popup below. onCreate registers the fragment as the post listener of the shared ChatManager, and
 * onDestroy removes it. onViewCreated builds the views, the header and the popup.
 * onActivityCreated then sets the title and binds the header and adapter from the inherited
 * message fields. Sent comments go out through a PostCommentClientEvent. Comment and like
 * callbacks from ChatManager replace the shared message, broadcast its id, and refresh the list or
 * reactions on the main thread.
 */
package com.synomex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synomex.BaseCompatActivity;
import com.synomex.R;
import com.synomex.adapter.PostCommentAdapter;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.emoji.EmojiconGridView;
import com.synomex.emoji.EmojiconsPopup;
import com.synomex.emoji.model.Emojicon;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.model.PostComment;
import com.synomex.model.UserInfo;
import com.synomex.service.ChatManager;
import com.synomex.synchronizer.PostCommentClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;
import com.synomex.widgets.BezelImageView;
import com.synomex.widgets.ReactionLayout;

public class PostOrNoteFragment extends BasePostFragment implements View.OnClickListener, ChatManager.OnPostListener {
    public static final String TAG = "PostOrNoteFragment";
    private TextView post_sender_text_view, msg_time_text_view;
    private ImageView profileImage;

    private ReactionLayout addLikeEmoji;

    private ListView listViewPostComments;
    private PostCommentAdapter mPostCommentAdapter;
    private AsyncImageLoader asyncImageLoader;
    private TextView textViewEdit;
    /**
     * Kept from onCreateView because initView inflates the header row with it, so initView must
     * not run before onCreateView.
     */
    LayoutInflater inflater;
    ChatManager chatManager;
    private LinearLayout layoutLikeAndComment, commentTypeLayout;
    private EmojiconsPopup popup;
    private ImageButton buttonEmoji, commentSendButton;
    /**
     * Header row holding the message text, sender, time, like and comment controls and reactions.
     * initView inflates it and setListAdapter attaches it to the list.
     */
    View headerView;
    private TextView tvMessage, tvLike, tvComment;
    private EditText commentEditText;

    public static PostOrNoteFragment newInstance(Bundle arguments) {
        PostOrNoteFragment fragment = new PostOrNoteFragment();
        // The bundle becomes the fragment arguments, so it is kept when the framework re-creates
        // the fragment.
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatManager = ChatManager.getInstance(getAppContext());
        chatManager.setOnPostListener(this);
    }

    @Override
    public void onDestroy() {
        if (chatManager != null) {
            // Clears the listener so the singleton ChatManager stops calling into a fragment whose
            // views and activity are gone.
            chatManager.setOnPostListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installed on every resume; a repeated call replaces the earlier listener on the same
        // EditText rather than adding a second one.
        setEditTextOnTouchLister();
    }

    @Override
    public void onPause() {
        // Dismissed before pausing so the popup is not left showing over a window that is leaving
        // the screen.
        hideEmojiPopup();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_post_or_note, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView inflates headerView, initHeaderListView reads its children, and
        // the popup setup uses commentEditText and buttonEmoji from initView.
        initView(view);
        initHeaderListView();
        initEmojiIconsPopup(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle();
        // onActivityCreated runs on the main thread, where runOnUiThread runs the task at once, so
        // bindData has finished before the keypad check below.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindData();
            }
        });

        // One-shot flag on the shared ChatManager. It is reset before use so only one fragment
        // acts on it, and it opens the keyboard through the same path as tapping the comment
        // count.
        if (chatManager.canOpenKeypad) {
            chatManager.canOpenKeypad = false;
            tvComment.performClick();
        }
    }

    @Override
    public void initView(View view) {
        listViewPostComments = (ListView) view.findViewById(R.id.listViewPostComments);
        commentTypeLayout = (LinearLayout) view.findViewById(R.id.comment_type_layout);

        commentSendButton = view.findViewById(R.id.button_send_comment);
        commentEditText = view.findViewById(R.id.comment_edit_text);
        buttonEmoji = view.findViewById(R.id.emoji_btn);
        buttonEmoji.setOnClickListener(this);
        commentSendButton.setOnClickListener(this);

        // Inflated with the list as parent only for layout parameters; false keeps it detached
        // until setListAdapter adds it as a header.
        headerView = inflater.inflate(R.layout.post_note_list_header, listViewPostComments, false);
    }

    private void initHeaderListView() {
        // headerView is null only if initView has not run; every header field and the image loader
        // then stay null and bindData would fail.
        if (headerView != null) {
            tvMessage = (TextView) headerView.findViewById(R.id.tv_message);
            tvLike = (TextView) headerView.findViewById(R.id.tvLikes);
            tvComment = (TextView) headerView.findViewById(R.id.tvComments);
            post_sender_text_view = (TextView) headerView.findViewById(R.id.profile_name_text_view);
            msg_time_text_view = (TextView) headerView.findViewById(R.id.msg_time_text_view);
            profileImage = (BezelImageView) headerView.findViewById(R.id.profile_pic_img_view);
            textViewEdit = (TextView) headerView.findViewById(R.id.textViewEdit);
            layoutLikeAndComment = (LinearLayout) headerView.findViewById(R.id.layoutLikeAndComment);
            tvLike.setOnClickListener(this);
            tvComment.setOnClickListener(this);
            textViewEdit.setOnClickListener(this);
            addLikeEmoji = (ReactionLayout) headerView.findViewById(R.id.addLikeEmoji);

            tvMessage.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
            // The image loader is created only here, so the displayImage call in bindData depends
            // on this method having run first.
            asyncImageLoader = new AsyncImageLoader(getActivity());
        }
    }

    private void setListAdapter() {
        mPostCommentAdapter = new PostCommentAdapter(getActivity(), messageId);
        // The header is added before setAdapter, which older Android versions require, and false
        // makes it non-selectable. bindData is the only caller, so this runs once per bind.
        listViewPostComments.addHeaderView(headerView, null, false);
        listViewPostComments.setAdapter(mPostCommentAdapter);
    }

    private void setTitle() {
        // Any other message type leaves the action bar title unchanged; the cast assumes the host
        // activity is a BaseCompatActivity.
        if (messageType == AppConstant.MessageType.TYPE_POST) {
            ((BaseCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.label_post);
        } else if (messageType == AppConstant.MessageType.TYPE_NOTE) {
            ((BaseCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.label_note);
        }
    }

    private void postUiVisible() {
        // Posts show the like and comment bar and the comment input and hide the edit link;
        // noteUiVisible does the reverse.
        layoutLikeAndComment.setVisibility(View.VISIBLE);
        commentTypeLayout.setVisibility(View.VISIBLE);
        textViewEdit.setVisibility(View.GONE);
        loadReactions();
    }

    private void loadReactions() {
        // Does nothing when message is null. Reactions are redrawn from whatever message is
        // current, so onDidLikesAdded calls this after swapping in the updated message.
        if (message != null) {
            // load reactions
            addLikeEmoji.bindView(message, null);
        }
    }

    private void noteUiVisible() {
        textViewEdit.setVisibility(View.VISIBLE);
        layoutLikeAndComment.setVisibility(View.GONE);
        commentTypeLayout.setVisibility(View.GONE);
    }

    /*
    * This method will set the post data and its sender in the header row.
    * */
    private void bindData() {
        // Without an id nothing is bound and setListAdapter is never reached, so the list gets
        // neither header nor adapter.
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        // A type that is neither post nor note leaves both layouts at their XML visibility.
        if (messageType == AppConstant.MessageType.TYPE_POST) {
            postUiVisible();
        } else if (messageType == AppConstant.MessageType.TYPE_NOTE) {
            noteUiVisible();
        }

        UserInfo userInfoByTarget = UserInfo.getUserInfoByTarget(senderUserId);
        // An unknown sender falls back to an empty UserInfo, so the name and thumbnail come from a
        // blank object and pass through getValidString.
        if (userInfoByTarget == null) {
            userInfoByTarget = new UserInfo();
        }
        final String display_sender_info = userInfoByTarget.name;
        final String profileThumbURL = userInfoByTarget.profileThumbURL;

        tvMessage.setText(Utility.fromHtml(Utility.getValidString(messageContent).toString()));
        post_sender_text_view.setText(Utility.getValidString(display_sender_info).toString());
        msg_time_text_view.setText(messageReceviedDate);
        String thumbUrl = profileThumbURL;

        // For the user's own messages the signed-in user's current thumbnail replaces the one
        // stored with the sender info.
        if (Utility.isCurrentUser(userInfoByTarget.userId)) {
            thumbUrl = AuthenticatedUser.currentUser().getProfileThumbURL();
        }
        asyncImageLoader.displayImage(thumbUrl, display_sender_info, profileImage);
        setListAdapter();
    }


    private void setEditTextOnTouchLister() {
        commentEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Keep the list scrolled to the latest comment while typing
                    listViewPostComments.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    hideEmojiPopup();
                }
                // Returning false lets the EditText still handle the touch itself, for focus and
                // cursor placement.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The edit case below only logs the click.
            case R.id.button_send_comment:
                LogUtility.saveEventClickInfo("PostOrNoteFragment, onClick(), button send comment");
                sendPostComment();
                break;
            case R.id.emoji_btn:
                showEmojiPopup();
                break;
            case R.id.tvLikes:
                LogUtility.saveEventClickInfo("PostOrNoteFragment, onClick(), Like view");
                // Opens the reaction picker for the current message, anchored to this fragment's
                // root view.
                chatManager.showEmojiPopupDialog(getView(), message);
                break;
            case R.id.tvComments:
                LogUtility.saveEventClickInfo("PostOrNoteFragment, onClick(), comment view");
                Utility.toggleSoftKeyboard(getActivity(), 0, 0);

                // Focus is requested after toggling the keyboard so typed text lands in the
                // comment box.
                commentEditText.requestFocus();
                break;
            case R.id.textViewEdit:
                LogUtility.saveEventClickInfo("PostOrNoteFragment, onClick(), edit");
                break;
        }
    }

    private void sendPostComment() {
        String comment = this.commentEditText.getText().toString();
        if (Utility.isEmpty(comment)) {
            return;
        }
        // The comment gets a fresh random UUID. onDidCommentsAdded skips any comment whose id the
        // adapter already holds, so deduplication rests on this id.
        PostComment postComment = new PostComment();
        postComment.setComment(comment);
        postComment.setMessageId(messageId);
        postComment.setSenderId(AuthenticatedUser.currentUser().getUserId());
        postComment.setCreationTime(SynomexHelper.getCurrentDateTimeInMS());
        postComment.setCommentId(Utility.getRandomUUID());

        // The comment is attached to the shared message, which is marked as updated by the current
        // user with a comment action; the whole message is what gets sent.
        message.setPostComment(postComment);
        message.setUpdatedBy(AuthenticatedUser.currentUser().getUserId());
        message.setAddedAction(AppConstant.ActionType.ACTION_TYPE_COMMENT);

        sendPostComment(message);
    }

    private void sendPostComment(final Message message) {
        try {
            if (message.getPostComment() == null)
                return;

            // When offline, a notice is shown and the method returns before the box is cleared, so
            // the typed text stays for another try.
            if (!Utility.isNetworkAvailable(getAppContext())) {
                Utility.showMessage(getAppContext(), R.string.network_connection_unavailable);
                return;
            }
            PostCommentClientEvent clientEvent = new PostCommentClientEvent(getAppContext(), message);
            // The result is ignored; the list changes only when onDidCommentsAdded delivers the
            // comment.
            clientEvent.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent clientEvent) {
                }
            });
            clientEvent.fire();
            // Cleared only once the comment has been handed off for sending.
            commentEditText.setText("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onDidCommentsAdded(Message message, final PostComment postComment) {
        // Callbacks are dropped while the fragment is not visible, so neither the message nor the
        // list is updated then.
        if (isVisible()) {
            if (message == null)
                return;

            // Events for other messages are ignored. While this.message is null, any message is
            // accepted and adopted.
            if (this.message != null && !this.message.getMessageId().equals(message.getMessageId()))
                return;

            this.message = message;
            broadcastIntent(message);

            // Adapter changes are posted to the main thread, where list views must be touched.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (postComment != null && mPostCommentAdapter != null) {
                            UserInfo userInfoByTarget = UserInfo.getUserInfoByTarget(postComment.getSenderId());
                            if (userInfoByTarget == null) {
                                userInfoByTarget = new UserInfo();
                            }
                            postComment.setUserInfo(userInfoByTarget);

                            // A null map means the adapter has no comments indexed yet, so the
                            // comment is added. For example, a comment sent with id X that comes
                            // back with id X is skipped when X is already in the map.
                            if (mPostCommentAdapter.getPostCommentMap() == null
                                    || !mPostCommentAdapter.getPostCommentMap().containsKey(postComment.getCommentId())) {
                                mPostCommentAdapter.addItem(postComment);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    private void broadcastIntent(Message message) {
        Intent intent = new Intent();
        // Receivers must register for exactly this action text and read the id from the messageId
        // extra.
        intent.setAction("${applicationId}.POST_COMMENT_LIKE_ADDED");
        intent.putExtra("messageId", message.getMessageId());
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onDidLikesAdded(Message message) {
        // Same visibility and message-id filtering as onDidCommentsAdded, then only the reactions
        // are redrawn.
        if (isVisible()) {
            if (message == null)
                return;
            if (this.message != null && !this.message.getMessageId().equals(message.getMessageId()))
                return;

            this.message = message;
            broadcastIntent(message);

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    loadReactions();
                }
            });
        }
    }

    private void hideEmojiPopup() {
        // Does nothing when the popup was never created or is already closed.
        if (popup != null && popup.isShowing())
            popup.dismiss();
    }

    private void showEmojiPopup() {
        // Acts as a toggle: a showing popup falls through to the else branch and is hidden.
        if (popup != null && !popup.isShowing()) {
            // With the keyboard already up, the popup is placed at once. Otherwise the box is
            // focused, a pending show is requested and the keyboard is opened, because the popup
            // is sized from the soft keyboard.
            if (popup.isKeyBoardOpen()) {
                popup.showAtBottom();
                EmojiconsPopup.changeEmojiKeyboardIcon(buttonEmoji, R.drawable.ic_keyboard_black_24dp);
            } else {
                commentEditText.setFocusableInTouchMode(true);
                commentEditText.requestFocus();
                popup.showAtBottomPending();
                final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
                EmojiconsPopup.changeEmojiKeyboardIcon(buttonEmoji, R.drawable.ic_keyboard_black_24dp);
            }
        } else {
            hideEmojiPopup();
        }
    }

    private void initEmojiIconsPopup(View rootView) {
        if (rootView == null)
            return;

        // Give the topmost view of your activity layout hierarchy. This will be used to measure soft keyboard height
        popup = new EmojiconsPopup(rootView, getActivity(), true);

        //Will automatically set size according to the soft keyboard size
        popup.setSizeForSoftKeyboard();

        //If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EmojiconsPopup.changeEmojiKeyboardIcon(buttonEmoji, R.drawable.ic_insert_emoji_icon_gyay_24dp);
            }
        });

        // If the text keyboard closes, also dismiss the EmojiconsPopup
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                hideEmojiPopup();
            }
        });

        // On emoji clicked, add it to edit text
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (commentEditText == null || emojicon == null) {
                    return;
                }
                // With no cursor, start is negative and the emoji is appended. Otherwise min and
                // max handle backward selections: a selection from 7 back to 3 replaces characters
                // 3 to 7 with the emoji.
                int start = commentEditText.getSelectionStart();
                int end = commentEditText.getSelectionEnd();
                if (start < 0) {
                    commentEditText.append(emojicon.getEmoji());
                } else {
                    commentEditText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
                }
            }
        });

        // On backspace clicked, emulate the KEYCODE_DEL key event
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A single key-down of the delete key makes the EditText remove text before the
                // cursor exactly as the hardware key would.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                commentEditText.dispatchKeyEvent(event);
            }
        });

    }


}
