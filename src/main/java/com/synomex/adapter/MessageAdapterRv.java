/*
 * Renders one chat conversation in a RecyclerView, choosing a row layout for each message by
 * sender and message type, then binding text, media, upload and download state, audio playback,
 * reply quotes and date headers. onBindViewHolder sends each row to helpers that share
 * adapter-wide state: the message list, the selection map keyed by position, the search cursor and
 * query, the highlighted message ids, and the last audio row started. Long-pressing a row starts
 * an ActionMode through MultiChoiceListener. After that, taps toggle rows in the selection map
 * instead of opening media. Upload and download progress reaches the rows through listeners on
 * per-message Uploader and Downloader instances, which are set again on every bind so they always
 * point at the holder currently showing that message.
 */
package com.synomex.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.synomex.App;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.UserProfileActivity;
import com.synomex.WebActivity;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.backgroundtask.AsyncImagePresenter;
import com.synomex.backgroundtask.AsyncPdfViewer;
import com.synomex.backgroundtask.Downloader;
import com.synomex.backgroundtask.Uploader;
import com.synomex.broadcastreceiver.MessageFileStatusChangedReceiver;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IAudioPlayerDelegate;
import com.synomex.delegate.IFileProgressUpdateDelegate;
import com.synomex.delegate.IMessageResendDelegate;
import com.synomex.fragment.UserProfilePhotoFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.model.MessageFile;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.User;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AudioPlayerManager;
import com.synomex.service.ChatManager;
import com.synomex.service.IntegrationManager;
import com.synomex.utils.FileUtility;
import com.synomex.utils.LogUtility;
import com.synomex.utils.MessageThumbUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;
import com.synomex.widgets.MapAppView;
import com.synomex.widgets.PostOrNoteView;
import com.synomex.widgets.ReactionLayout;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the Filterable used for in-chat search. Its filter never removes rows. It
 * only records the query, and the rows are rebound so setMessageContentToView can highlight
 * matches.
 */
public class MessageAdapterRv extends RecyclerView.Adapter<MessageAdapterRv.ViewHolder> implements Filterable {
    /**
     * Tag values stored on playPauseButton and on the seek bar under R.id.action_tag_play_pause.
     * On the button, PAUSE means playback is running and the pause icon is shown. On the seek bar,
     * PLAY means playback was running when the drag began and must resume when it ends.
     */
    public static final String ACTION_TAG_PLAY = "play";
    public static final String ACTION_TAG_PAUSE = "pause";
    /**
     * View-type ids returned by getItemViewType and switched on by onCreateViewHolder and the
     * ViewHolder constructor. All three switches must agree, so a new type needs a case in each of
     * them.
     */
    private static final int CHAT_AUD_SENDER_VIEW_TYPE = 9;
    private static final int CHAT_AUD_RECEIVER_VIEW_TYPE = 10;
    private static final int CHAT_MESSAGE_SENDER_VIEW_TYPE = 0;
    private static final int CHAT_MESSAGE_RECEIVER_VIEW_TYPE = 1;
    private static final int CHAT_IMAGE_SENDER_VIEW_TYPE = 2;
    private static final int CHAT_IMAGE_RECEIVER_VIEW_TYPE = 3;
    private static final int MAP_SENDER_VIEW_TYPE = 4;
    private static final int MAP_RECEIVER_VIEW_TYPE = 5;
    private static final int SECTION_VIEW_TYPE = 6;
    private static final int CHAT_FILE_SENDER_VIEW_TYPE = 7;
    private static final int CHAT_FILE_RECEIVER_VIEW_TYPE = 8;
    private static final int SECTION_UNREAD_COUNT_VIEW_TYPE = 11;
    private static final int CHAT_MESSAGE_REPLY_RECEIVER_VIEW_TYPE = 15;
    private static final int CHAT_POST_MESSAGE_RECEIVER_VIEW_TYPE = 13;
    private static final int CHAT_POST_MESSAGE_SENDER_VIEW_TYPE = 12;
    private static final int CHAT_MESSAGE_REPLY_SENDER_VIEW_TYPE = 14;
    private static final int TOTAL_VIEW_ITEM_COUNT = 12;
    private final LayoutInflater inflater;
    /**
     * The row and message most recently started through the play button. They are always assigned
     * together in onPlayPauseClickHandler. updatePreviousPlayedItem, resetCurrentPlaying and
     * stopCurrentPlayingAudioFile read them to stop or rewind that row.
     */
    private ViewHolder lastPlayedHolder = null;
    private Message lastPlayedMessage = null;
    /**
     * Created on first use by getFilter, so every search reuses the same ArrayFilter.
     */
    Filter mFilter;
    private List<Message> messages;
    private Context mContext;
    private AsyncImageLoader asyncImageLoader;
    private AsyncImagePresenter presenter;
    /**
     * Turns true in ViewHolder.onLongClick once an ActionMode starts. While it is true, taps on
     * rows and media areas toggle selection instead of opening or downloading. Only
     * setSelectionStarted turns it back off.
     */
    private boolean isSelectionStarted = false;
    private ActionMode mChoiceActionMode = null;
    private String searchedText;
    private IMessageResendDelegate iMessageDelegate;
    /**
     * Selected rows keyed by adapter position. Entries are added or deleted only by the toggle in
     * addOrDeleteSelectedItem and wiped by removeAllSelection. onBindViewHolder reads the map to
     * restore each row's selected look after recycling.
     */
    private SparseBooleanArray sparseBooleanArray;
    private MultiChoiceListener multiChoiceListener;
    /**
     * States returned by getPinnedHeaderState for the view that draws the floating date header.
     */
    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;
    /**
     * Id of a message found by search. Each bind of that message flashes its background in
     * setHighlightColorForRootView.
     */
    private String searchMsgId;
    /**
     * Id of a quoted message to flash once. setHighlightColorForRootView sets it to null after the
     * first highlighted bind, so the flash is not repeated when the row is rebound.
     */
    private String repliedMessageId = "";
    /**
     * Cursor shared by searchPreviousMessage and searchNextMessage. -1 means no match has been
     * selected yet. It is only moved when a search finds a match.
     */
    int lastMessageSelectedIndex = -1;

    public MultiChoiceListener getMultiChoiceListener() {
        return this.multiChoiceListener;
    }

    public void setMultiChoiceListener(MultiChoiceListener multiChoiceListener) {
        this.multiChoiceListener = multiChoiceListener;
    }

    public boolean isSelectionStarted() {
        return this.isSelectionStarted;
    }

    public void setSelectionStarted(boolean isSelectionStarted) {
        this.isSelectionStarted = isSelectionStarted;
    }

    public void setIMessageDelegate(IMessageResendDelegate iMessageDelegate) {
        this.iMessageDelegate = iMessageDelegate;
    }

    public void setSearchMsgId(String searchMsgId) {
        this.searchMsgId = searchMsgId;
    }

    public String getSearchedText() {
        return this.searchedText;
    }

    public void setSearchedText(String searchedText) {
        this.searchedText = searchedText;
    }

    /**
     * Searches backwards from the cursor for a case-insensitive substring match of searchedText in
     * text, note, post and reply-text messages. For example, with 10 messages and the cursor at
     * -1, it checks 9 down to 0; a match at 6 returns 6, and the next call checks 5 down to 0.
     * When nothing matches it returns -1 and leaves the cursor where it was, so searchedText must
     * be set before calling.
     */
    public int searchPreviousMessage() {
        // A cursor of -1 is treated as one past the end, so the first backward search starts at
        // the newest, last message.
        if (lastMessageSelectedIndex == -1)
            lastMessageSelectedIndex = messages.size();

        for (int i = lastMessageSelectedIndex - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (message.isTextType() || message.isNoteType() || message.isPostType() || message.isReplyTextType()) {
                CharSequence msgText = Utility.getValidString(message.getMessageText().getMsgData());
                if (msgText.toString().toLowerCase().indexOf(searchedText.toLowerCase()) != -1) {
                    lastMessageSelectedIndex = i;
                    return lastMessageSelectedIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Searches forward from the row after the cursor, with the same matching rules as
     * searchPreviousMessage. For example, a cursor of 6 checks rows 7 onward, and a cursor of -1
     * starts at 0. A miss returns -1 without moving the cursor.
     */
    public int searchNextMessage() {
        int start = lastMessageSelectedIndex == -1 ? 0 : lastMessageSelectedIndex + 1;
        for (int i = start; i < messages.size(); i++) {
            Message message = messages.get(i);
            if (message.isTextType() || message.isNoteType() || message.isPostType() || message.isReplyTextType()) {
                CharSequence msgText = Utility.getValidString(message.getMessageText().getMsgData());
                if (msgText.toString().toLowerCase().indexOf(searchedText.toLowerCase()) != -1) {
                    lastMessageSelectedIndex = i;
                    return lastMessageSelectedIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Stores the caller's list reference itself. Later changes made through the add and remove
     * methods here, or by the caller, therefore act on the same list the adapter displays.
     */
    public MessageAdapterRv(Context context, List<Message> messages) {
        mContext = context;
        this.messages = messages;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sparseBooleanArray = new SparseBooleanArray();

    }

    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public int getItemViewType(int position) {
        Message msg = (Message) getItem(position);
        SynomexPref pref = new SynomexPref(mContext);
        int msgType = msg.getType();
        // TextUtils.equals treats two nulls as equal. A message with no sender therefore counts as
        // the user's own when no user id is stored either.
        if (TextUtils.equals(msg.getSender(), pref.getUserId())) {
            switch (msgType) {
                case AppConstant.MessageType.TYPE_MESSAGE:
                    return CHAT_MESSAGE_SENDER_VIEW_TYPE;

                case AppConstant.MessageType.TYPE_IMAGE:
                case AppConstant.MessageType.TYPE_VIDEO:
                    return CHAT_IMAGE_SENDER_VIEW_TYPE;
                case AppConstant.MessageType.TYPE_FILE:
                    return CHAT_FILE_SENDER_VIEW_TYPE;
                case AppConstant.MessageType.TYPE_AUDIO:
                    return CHAT_AUD_SENDER_VIEW_TYPE;
                case AppConstant.MessageType.TYPE_LOCATION:
                    return MAP_SENDER_VIEW_TYPE;
                case AppConstant.MessageType.TYPE_POST:
                    return CHAT_POST_MESSAGE_SENDER_VIEW_TYPE;
                case AppConstant.MessageType.TYPE_NOTE:
                case AppConstant.MessageType.TYPE_MAP_APP:
                    return CHAT_POST_MESSAGE_SENDER_VIEW_TYPE;
                case AppConstant.MessageType.TYPE_MESSAGE_REPLY:
                    return CHAT_MESSAGE_REPLY_SENDER_VIEW_TYPE;
                case AppConstant.MessageType.TYPE_ACTIVTY:
                    return SECTION_VIEW_TYPE;
                default:
                    break;
            }
        } else {
            switch (msgType) {
                case AppConstant.MessageType.TYPE_MESSAGE:
                    return CHAT_MESSAGE_RECEIVER_VIEW_TYPE;

                case AppConstant.MessageType.TYPE_IMAGE:
                case AppConstant.MessageType.TYPE_VIDEO:
                    return CHAT_IMAGE_RECEIVER_VIEW_TYPE;
                case AppConstant.MessageType.TYPE_FILE:
                    return CHAT_FILE_RECEIVER_VIEW_TYPE;
                case AppConstant.MessageType.TYPE_AUDIO:
                    return CHAT_AUD_RECEIVER_VIEW_TYPE;
                case AppConstant.MessageType.TYPE_LOCATION:
                    return MAP_RECEIVER_VIEW_TYPE;
                case AppConstant.MessageType.TYPE_POST:
                    return CHAT_POST_MESSAGE_RECEIVER_VIEW_TYPE;
                case AppConstant.MessageType.TYPE_NOTE:
                case AppConstant.MessageType.TYPE_MAP_APP:
                    return CHAT_POST_MESSAGE_RECEIVER_VIEW_TYPE;
                case AppConstant.MessageType.TYPE_MESSAGE_REPLY:
                    return CHAT_MESSAGE_REPLY_RECEIVER_VIEW_TYPE;
                case AppConstant.MessageType.TYPE_ACTIVTY:
                    return SECTION_VIEW_TYPE;
                default:
                    break;
            }
        }
        // This is only reached when the type matched no case above. A message with a known type
        // keeps its normal row even if hasUnreadCount is set. If neither applies, -1 is returned
        // and onCreateViewHolder has no case for it.
        if (msg.hasUnreadCount) {
            return SECTION_UNREAD_COUNT_VIEW_TYPE;
        }
        return -1;
    }

    /**
     * Formats the date for a section header. The server-received date is preferred, and the local
     * sort date is used when the server date formats to an empty string, as it does for a message
     * the server has not yet acknowledged.
     */
    public String getSectionDateFormat(Message message) {
        String sortDate = SynomexHelper.convertSimpleDayFormatSectionDate(message.getSortDate());
        String serverDate = SynomexHelper.convertSimpleDayFormatSectionDate(message.getServerReceivedDate());
        serverDate = TextUtils.isEmpty(serverDate) ? sortDate : serverDate;
        return serverDate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case CHAT_MESSAGE_SENDER_VIEW_TYPE:
                // When the user's chat layout direction is 2, sent text rows reuse the receiver
                // layout, and the bubble background is then replaced with bubble_blue so own
                // messages still look different. The same check must match in both places, or the
                // bubble lookup would run on the sender layout.
                if (AuthenticatedUser.currentUser().getChatLayoutDirection() == 2) {
                    view = inflater.inflate(R.layout.chat_message_row_receiver, null, true);
                } else {
                    view = inflater.inflate(R.layout.chat_message_row_sender, null, true);
                }
                holder = new ViewHolder(view, viewType);
                if (AuthenticatedUser.currentUser().getChatLayoutDirection() == 2) {
                    holder.chatRowItemLayout = (RelativeLayout) view.findViewById(R.id.chatRowItemLayout);
                    holder.chatRowItemLayout.setBackgroundResource(R.drawable.bubble_blue);
                }
                break;

            case CHAT_MESSAGE_RECEIVER_VIEW_TYPE:
                view = inflater.inflate(R.layout.chat_message_row_receiver, null, true);
                holder = new ViewHolder(view, viewType);
                break;

            // With layout direction 2, sent image, file and audio rows use the left-aligned _lft
            // variants instead of reusing receiver layouts. These layouts keep the sender's view
            // ids, which the ViewHolder constructor looks up.
            case CHAT_IMAGE_SENDER_VIEW_TYPE:
                if (AuthenticatedUser.currentUser().getChatLayoutDirection() == 2) {
                    view = inflater.inflate(R.layout.chat_image_row_sender_lft, null, true);
                } else {
                    view = inflater.inflate(R.layout.chat_image_row_sender, null, true);
                }

                holder = new ViewHolder(view, viewType);
                break;

            case CHAT_IMAGE_RECEIVER_VIEW_TYPE:
                view = inflater.inflate(R.layout.chat_image_row_receiver, null, true);
                holder = new ViewHolder(view, viewType);
                break;

            case MAP_SENDER_VIEW_TYPE:
                view = inflater.inflate(R.layout.chat_map_row_sender, null, true);
                holder = new ViewHolder(view, viewType);
                break;

            case MAP_RECEIVER_VIEW_TYPE:
                view = inflater.inflate(R.layout.chat_map_row_receiver, null, true);
                holder = new ViewHolder(view, viewType);
                break;

            case SECTION_VIEW_TYPE:
                view = inflater.inflate(R.layout.chat_section_row_view, null, true);
                holder = new ViewHolder(view, viewType);
                break;

            case CHAT_FILE_SENDER_VIEW_TYPE:
                if (AuthenticatedUser.currentUser().getChatLayoutDirection() == 2) {
                    view = inflater.inflate(R.layout.chat_file_row_sender_lft, null, true);
                } else {
                    view = inflater.inflate(R.layout.chat_file_row_sender, null, true);
                }

                holder = new ViewHolder(view, viewType);
                break;

            case CHAT_FILE_RECEIVER_VIEW_TYPE:
                view = inflater.inflate(R.layout.chat_file_row_receiver, null, true);
                holder = new ViewHolder(view, viewType);
                break;

            case CHAT_AUD_SENDER_VIEW_TYPE:
                if (AuthenticatedUser.currentUser().getChatLayoutDirection() == 2) {
                    view = inflater.inflate(R.layout.chat_audio_file_row_sender_lft, null, true);
                } else {
                    view = inflater.inflate(R.layout.chat_audio_file_row_sender, null, true);
                }
                holder = new ViewHolder(view, viewType);
                break;

            case CHAT_AUD_RECEIVER_VIEW_TYPE:
                view = inflater.inflate(R.layout.chat_audio_file_row_receiver, null, true);
                holder = new ViewHolder(view, viewType);
                break;
            case SECTION_UNREAD_COUNT_VIEW_TYPE:
                view = inflater.inflate(R.layout.chat_unread_count_row_view, null, true);
                holder = new ViewHolder(view, viewType);
                break;

            case CHAT_POST_MESSAGE_RECEIVER_VIEW_TYPE:
                view = inflater.inflate(R.layout.chat_post_message_row_receiver, null, true);
                holder = new ViewHolder(view, viewType);
                break;
            // Post, note and map-app rows the user sent follow the same direction rule as sent
            // text, including the bubble_blue swap.
            case CHAT_POST_MESSAGE_SENDER_VIEW_TYPE:
                if (AuthenticatedUser.currentUser().getChatLayoutDirection() == 2) {
                    view = inflater.inflate(R.layout.chat_post_message_row_receiver, null, true);
                } else {
                    view = inflater.inflate(R.layout.chat_post_message_row_sender, null, true);
                }

                holder = new ViewHolder(view, viewType);
                if (AuthenticatedUser.currentUser().getChatLayoutDirection() == 2) {
                    holder.chatRowItemLayout = (RelativeLayout) view.findViewById(R.id.chatRowItemLayout);
                    holder.chatRowItemLayout.setBackgroundResource(R.drawable.bubble_blue);
                }
                break;
            // Reply rows have one layout per side and ignore the layout direction setting.
            case CHAT_MESSAGE_REPLY_SENDER_VIEW_TYPE:
                view = inflater.inflate(R.layout.chat_message_reply_row_sender, null, true);
                holder = new ViewHolder(view, viewType);
                break;
            case CHAT_MESSAGE_REPLY_RECEIVER_VIEW_TYPE:
                view = inflater.inflate(R.layout.chat_message_reply_row_receiver, null, true);
                holder = new ViewHolder(view, viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {

        final Message message = messages.get(i);
        String sortDate = SynomexHelper.calculateDateTime(message.getSortDate());
        String serverReceivedDate = SynomexHelper.calculateDateTime(message.getServerReceivedDate());
        // A message without a server timestamp falls back to its local sort date, so received rows
        // never show an empty time.
        serverReceivedDate = serverReceivedDate == null || serverReceivedDate.isEmpty() ? sortDate : serverReceivedDate;
        String sectionDate = getSectionDateFormat(message);
        final int imageSize = getImageSize();
        // Computed before the switch because setHighlightColorForRootView sets repliedMessageId to
        // null during the bind. Checking after the switch would miss a replied-message highlight.
        final boolean isHighlighted = isSearchMessageFound(message) || isRepliedMessageFound(message);
        switch (holder.getItemViewType()) {
            case CHAT_MESSAGE_SENDER_VIEW_TYPE: {
                // Sent Text View Binding On UI
                setBubbleSizeIfPostOrNote(holder, message, true);
                {
                    setMessageViaEmailView(holder, message.isMail(), true);
                }
                // Fills the "created by", "last edited by" or post-action line. For any other type
                // the line is hidden, so a recycled holder does not keep old text.
                setNoteUpdateByNameVisibility(holder, message);

                // Sets the message body, including links and search highlighting, before
                // bindViewByMessageType, which may clamp the same TextView to two lines for posts
                // and notes.
                setMessageContentToView(holder, message);

                holder.messageTime.setText(sortDate);
                final int msgStatusResId = SynomexHelper.getMessageStatusResID(message);
                Drawable img = ContextCompat.getDrawable(mContext, msgStatusResId);
                holder.messageTime.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                // Removes any two-line clamp and ellipsis that bindPostOrNoteView left on this
                // recycled holder. This must come before bindViewByMessageType, which sets the
                // clamp again for post and note messages.
                holder.messageContent.setMaxLines(Integer.MAX_VALUE);
                holder.messageContent.setMinLines(0);
                holder.messageContent.setEllipsize(null);
                holder.bindViewByMessageType(message);
                holder.bindReactionView(message);
                holder.showLikeEmoji(message);
                setHighlightColorForRootView(holder.itemView, message);
                // Restores the selected state for position i from the selection map, since the
                // holder may last have shown a selected row.
                holder.itemView.findViewById(R.id.chatRootLayout).setSelected(sparseBooleanArray.get(i, false));
                break;
            }

            case CHAT_POST_MESSAGE_SENDER_VIEW_TYPE: {
                setBubbleSizeIfPostOrNote(holder, message, true);
                setMessageViaEmailView(holder, message.isMail(), true);
                setNoteUpdateByNameVisibility(holder, message);

                setMessageContentToView(holder, message);

                holder.messageTime.setText(sortDate);
                final int msgStatusResId = SynomexHelper.getMessageStatusResID(message);
                Drawable img = ContextCompat.getDrawable(mContext, msgStatusResId);
                holder.messageTime.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                holder.messageContent.setMaxLines(Integer.MAX_VALUE);
                holder.messageContent.setMinLines(0);
                holder.messageContent.setEllipsize(null);
                holder.bindViewByMessageType(message);
                holder.bindReactionView(message);
                holder.showLikeEmoji(message);
                setHighlightColorForRootView(holder.itemView, message);
                holder.itemView.findViewById(R.id.chatRootLayout).setSelected(sparseBooleanArray.get(i, false));
                break;
            }
            // Reply rows do not call setNoteUpdateByNameVisibility and add the quoted-message
            // preview after the highlight is applied.
            case CHAT_MESSAGE_REPLY_SENDER_VIEW_TYPE: {
                setBubbleSizeIfPostOrNote(holder, message, true);
                setMessageViaEmailView(holder, message.isMail(), true);
                setMessageContentToView(holder, message);
                holder.messageTime.setText(sortDate);
                final int msgStatusResId = SynomexHelper.getMessageStatusResID(message);
                Drawable img = ContextCompat.getDrawable(mContext, msgStatusResId);
                holder.messageTime.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                holder.messageContent.setMaxLines(Integer.MAX_VALUE);
                holder.messageContent.setMinLines(0);
                holder.messageContent.setEllipsize(null);
                holder.bindViewByMessageType(message);
                holder.bindReactionView(message);
                holder.showLikeEmoji(message);
                setHighlightColorForRootView(holder.itemView, message);
                setMessageReplyContent(holder, message);
                holder.itemView.findViewById(R.id.chatRootLayout).setSelected(sparseBooleanArray.get(i, false));
                break;
            }
            // Received text and received post rows share one binding. They also show the sender's
            // display name in non-personal chats and wire the like icon.
            case CHAT_MESSAGE_RECEIVER_VIEW_TYPE:
            case CHAT_POST_MESSAGE_RECEIVER_VIEW_TYPE: {
                // Text Reciever View Binding On UI
                setBubbleSizeIfPostOrNote(holder, message, false);
                setMessageViaEmailView(holder, message.isMail(), false);
                holder.messageTime.setText(serverReceivedDate);
                setNoteUpdateByNameVisibility(holder, message);
                setMessageContentToView(holder, message);
                setDisplayNameVisibility(holder, message);

                holder.messageContent.setMaxLines(Integer.MAX_VALUE);
                holder.messageContent.setMinLines(0);
                holder.messageContent.setEllipsize(null);

                holder.bindViewByMessageType(message);
                holder.bindReactionView(message);
                holder.showLikeEmoji(message);
                setHighlightColorForRootView(holder.itemView, message);
                holder.itemView.findViewById(R.id.chatRootLayout).setSelected(sparseBooleanArray.get(i, false));
                setProfileImage(holder, message);
                setLikeIconClickListener(holder, message);
                break;
            }
            case CHAT_MESSAGE_REPLY_RECEIVER_VIEW_TYPE: {
                // Text Reciever View Binding On UI
                setBubbleSizeIfPostOrNote(holder, message, false);
                setMessageViaEmailView(holder, message.isMail(), false);
                holder.messageTime.setText(serverReceivedDate);
                setMessageContentToView(holder, message);
                setDisplayNameVisibility(holder, message);
                holder.messageContent.setMaxLines(Integer.MAX_VALUE);
                holder.messageContent.setMinLines(0);
                holder.messageContent.setEllipsize(null);
                holder.bindViewByMessageType(message);
                holder.bindReactionView(message);
                holder.showLikeEmoji(message);
                setHighlightColorForRootView(holder.itemView, message);
                holder.itemView.findViewById(R.id.chatRootLayout).setSelected(sparseBooleanArray.get(i, false));
                setProfileImage(holder, message);
                setMessageReplyContent(holder, message);
                setLikeIconClickListener(holder, message);
                break;
            }
            // Sent image or video row. The delivery icon goes on deliveredStatus here, not on
            // messageTime as in sent text rows.
            case CHAT_IMAGE_SENDER_VIEW_TYPE: {
                // Image Sender View Binding On UI
                holder.messageTime.setText(sortDate);
                final int imageStatusResId = SynomexHelper.getMessageStatusResID(message);
                Drawable imageDrawable = ContextCompat.getDrawable(mContext, imageStatusResId);
                holder.deliveredStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, imageDrawable, null);
                holder.deliveredStatus.setVisibility(View.VISIBLE);
                // For TYPE_IMAGE, this GONE is undone by setFileNameAndSize just below, which
                // shows the file size in the same view. For video, the duration set on the next
                // line stays, and setFileNameAndSize only adds the camera icon.
                if (message.getType() == AppConstant.MessageType.TYPE_VIDEO) {
                    holder.videoIconAndTime.setVisibility(View.VISIBLE);
                } else {
                    holder.videoIconAndTime.setVisibility(View.GONE);
                }
                holder.videoIconAndTime.setText(Utility.getDuration(message.getMessageFile().getDuration()));

                // Setting file Name and it size
                setFileNameAndSize(holder, message);

                setFileCaption(holder, message);
                // Picks between the upload button, the progress wheel and the enabled player for
                // this message. It may also start an upload that has not run yet.
                handleHideAndShowUploadControl(holder, message);

                holder.uploadOrDownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performActionOnUploadButton(holder, message);
                    }
                });

                holder.photoFrameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // During multi-select, a tap on the photo is passed to the row so it
                        // toggles selection instead of opening or uploading the media.
                        if (!MessageAdapterRv.this.isSelectionStarted)
                            performActionOnSenderRowItem(holder, message);
                        else
                            holder.itemView.performClick();
                    }
                });

                // Long presses on the photo are passed to the row so they can start selection mode
                // from the media area too.
                holder.photoFrameLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        holder.itemView.performLongClick();
                        return true;
                    }
                });

                // Sets the cancel button to stop an upload, or a download if the file was already
                // uploaded.
                cancelUploadMediaTask(holder, message);

                // loadImages stores the presenter it creates in the adapter-wide field that the
                // download-finish callbacks use.
                loadImages(holder, message, imageSize);
                holder.itemView.findViewById(R.id.chatRootLayout).setSelected(sparseBooleanArray.get(i, false));
                setHighlightColorForRootView(holder.itemView, message);
                break;
            }

            case CHAT_IMAGE_RECEIVER_VIEW_TYPE: {
                // Image Reciever View Binding On UI
                holder.messageTime.setText(serverReceivedDate);
                // userName is always hidden. Sender identity appears only through displayName,
                // which setDisplayNameVisibility shows in non-personal chats.
                holder.userName.setVisibility(View.GONE);
                setDisplayNameVisibility(holder, message);

                if (message.getType() == AppConstant.MessageType.TYPE_VIDEO) {
                    holder.videoIconAndTime.setVisibility(View.VISIBLE);
                } else {
                    holder.videoIconAndTime.setVisibility(View.GONE);
                }
                holder.videoIconAndTime.setText(Utility.getDuration(message.getMessageFile().getDuration()));

                // Setting file Name and it size
                setFileNameAndSize(holder, message);
                setFileCaption(holder, message);
                handleHideAndShowDownloadControl(holder, message);

                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performActionOnDownloadButton(holder, message);
                    }
                });

                holder.photoFrameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!MessageAdapterRv.this.isSelectionStarted)
                            performActionOnReceiverRowItem(holder, message);
                        else
                            holder.itemView.performClick();
                    }
                });

                holder.photoFrameLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        holder.itemView.performLongClick();
                        return true;
                    }
                });

                cancelDownloadMediaTask(holder, message);

                loadImages(holder, message, imageSize);
                holder.itemView.findViewById(R.id.chatRootLayout).setSelected(sparseBooleanArray.get(i, false));
                setHighlightColorForRootView(holder.itemView, message);
                break;
            }
            // Map rows show only a fixed map image. They have no media listeners, so only the
            // row-level click and long-click selection handlers apply.
            case MAP_SENDER_VIEW_TYPE: {
                // Location View Sender Binding On UI
                holder.messageTime.setText(sortDate);
                holder.deliveredStatus.setVisibility(View.VISIBLE);
                holder.photoView.setImageResource(R.drawable.map);
                holder.itemView.findViewById(R.id.chatRootLayout).setSelected(sparseBooleanArray.get(i, false));
                setHighlightColorForRootView(holder.itemView, message);
                break;
            }

            case MAP_RECEIVER_VIEW_TYPE: {
                // Location View receiver Binding On UI
                holder.messageTime.setText(serverReceivedDate);
                holder.deliveredStatus.setVisibility(View.GONE);
                holder.photoView.setImageResource(R.drawable.map);
                holder.itemView.findViewById(R.id.chatRootLayout).setSelected(sparseBooleanArray.get(i, false));
                setHighlightColorForRootView(holder.itemView, message);
                break;
            }

            // Unread-count rows show the message text in the medium typeface. Their holders have
            // no chatRootLayout or date header, so the calls after the switch find nothing to
            // change.
            case SECTION_UNREAD_COUNT_VIEW_TYPE: {
                holder.messageContent.setTypeface(TypefaceUtils.getRobotoMediumTypeface(mContext));
                if (message.getMessageText() != null) {
                    holder.messageContent.setText(message.getMessageText().getMsgData());
                }
                break;
            }

            case SECTION_VIEW_TYPE: {
                if (message.getMessageText() != null)
                    holder.messageContent.setText(message.getMessageText().getMsgData());
                break;
            }

            // Sent file row. The delivery icon goes on messageTime, and deliveredStatus is hidden.
            case CHAT_FILE_SENDER_VIEW_TYPE: {
                holder.messageTime.setText(sortDate);
                final int fileStatusResId = SynomexHelper.getMessageStatusResID(message);
                Drawable fileDrawable = ContextCompat.getDrawable(mContext, fileStatusResId);
                holder.messageTime.setCompoundDrawablesWithIntrinsicBounds(null, null, fileDrawable, null);
                holder.deliveredStatus.setVisibility(View.GONE);

                // Setting file Name and it size
                setFileNameAndSize(holder, message);
                handleHideAndShowUploadControl(holder, message);
                holder.uploadOrDownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performActionOnUploadButton(holder, message);
                    }
                });

                holder.photoFrameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!MessageAdapterRv.this.isSelectionStarted)
                            performActionOnSenderRowItem(holder, message);
                        else
                            holder.itemView.performClick();
                    }
                });

                holder.photoFrameLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        holder.itemView.performLongClick();
                        return true;
                    }
                });

                cancelUploadMediaTask(holder, message);

                // The thumbnail icon is chosen from the local path when there is one, or from the
                // stored file name otherwise.
                holder.photoView.setImageResource(MessageThumbUtility.getThumResIDForFileName(getFileNameFromMessageFile(message.getMessageFile())));
                holder.itemView.findViewById(R.id.chatRootLayout).setSelected(sparseBooleanArray.get(i, false));
                setHighlightColorForRootView(holder.itemView, message);

                break;
            }
            case CHAT_FILE_RECEIVER_VIEW_TYPE: {
                // Setting file Name and it size
                holder.messageTime.setText(serverReceivedDate);
                holder.userName.setVisibility(View.GONE);
                setDisplayNameVisibility(holder, message);

                setFileNameAndSize(holder, message);
                handleHideAndShowDownloadControl(holder, message);

                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performActionOnDownloadButton(holder, message);
                    }
                });

                holder.photoFrameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!MessageAdapterRv.this.isSelectionStarted)
                            performActionOnReceiverRowItem(holder, message);
                        else
                            holder.itemView.performClick();
                    }
                });

                holder.photoFrameLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        holder.itemView.performLongClick();
                        return true;
                    }
                });

                cancelDownloadMediaTask(holder, message);
                // Received files pick the thumbnail from the stored file name only, since the
                // local path may not exist until the download completes.
                holder.photoView.setImageResource(MessageThumbUtility.getThumResIDForFileName(message.getMessageFile().getFileName()));
                holder.itemView.findViewById(R.id.chatRootLayout).setSelected(sparseBooleanArray.get(i, false));
                setHighlightColorForRootView(holder.itemView, message);
                break;
            }
            case CHAT_AUD_SENDER_VIEW_TYPE: {
                holder.messageTime.setText(sortDate);
                final int imageStatusResId = SynomexHelper.getMessageStatusResID(message);
                Drawable imageDrawable = ContextCompat.getDrawable(mContext, imageStatusResId);
                holder.messageTime.setCompoundDrawablesWithIntrinsicBounds(null, null, imageDrawable, null);
                // For audio rows this is always visible, because the type here is always audio.
                // The label shows either the total duration or the current position.
                holder.videoIconAndTime.setVisibility(message.getType() == AppConstant.MessageType.TYPE_VIDEO || message.getType() == AppConstant.MessageType.TYPE_AUDIO ? View.VISIBLE : View.GONE);
                // A stored position of 0 shows the full duration. Any other value shows the
                // elapsed time, so a track paused at 15000 shows getDuration(15000) after being
                // scrolled away and back.
                holder.videoIconAndTime.setText(message.getCurrentPlayingPosition() == 0 ? Utility.getDuration(message.getMessageFile().getDuration()) : Utility.getDuration(message.getCurrentPlayingPosition()));
                setSeekBarValues(holder, message);

                setFileNameAndSize(holder, message);
                handleHideAndShowUploadControl(holder, message);
                holder.uploadOrDownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performActionOnUploadButton(holder, message);
                    }
                });

                // Unlike image and file rows, audio rows do not check selection mode. A tap on the
                // media area always runs the open or download action.
                holder.photoFrameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performActionOnSenderRowItem(holder, message);
                    }
                });

                cancelUploadMediaTask(holder, message);
                holder.photoView.setImageDrawable(ContextCompat.getDrawable(mContext, MessageThumbUtility.getThumResIDForFileName(getFileNameFromMessageFile(message.getMessageFile()))));
                // Play and seek handlers are attached after the upload controls, which may have
                // disabled the player until the file is uploaded.
                onPlayPauseClickHandler(holder, message);
                onSeekChangedListener(holder, message);
                holder.itemView.findViewById(R.id.chatRootLayout).setSelected(sparseBooleanArray.get(i, false));
                setHighlightColorForRootView(holder.itemView, message);
                break;
            }
            case CHAT_AUD_RECEIVER_VIEW_TYPE: {
                // Setting file Name and it size
                holder.messageTime.setText(serverReceivedDate);
                holder.userName.setVisibility(View.GONE);
                setDisplayNameVisibility(holder, message);
                holder.videoIconAndTime.setVisibility(message.getType() == AppConstant.MessageType.TYPE_VIDEO || message.getType() == AppConstant.MessageType.TYPE_AUDIO ? View.VISIBLE : View.GONE);
                // Once downloaded, the label follows the sender rule of position or duration.
                // Before that it shows the readable size, taken from the server content size when
                // there is no local path, or from the local file otherwise.
                holder.videoIconAndTime.setText(message.getMessageFile().getDownloadFinishDate() > 0 ? (message.getCurrentPlayingPosition() == 0 ? Utility.getDuration(message.getMessageFile().getDuration()) : Utility.getDuration(message.getCurrentPlayingPosition())) : FileUtility.readableFileSize(TextUtils.isEmpty(message.getMessageFile().getPath()) ? (message.getMessageFile().getContentSize()) : FileUtility.getFileSize(message.getMessageFile().getPath())));
                setSeekBarValues(holder, message);

                setFileNameAndSize(holder, message);
                handleHideAndShowDownloadControl(holder, message);

                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performActionOnDownloadButton(holder, message);
                    }
                });

                holder.photoFrameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performActionOnReceiverRowItem(holder, message);
                    }
                });

                cancelDownloadMediaTask(holder, message);
                holder.photoView.setImageDrawable(ContextCompat.getDrawable(mContext, MessageThumbUtility.getThumResIDForFileName(message.getMessageFile().getFileName())));
                onPlayPauseClickHandler(holder, message);
                onSeekChangedListener(holder, message);
                holder.itemView.findViewById(R.id.chatRootLayout).setSelected(sparseBooleanArray.get(i, false));
                setHighlightColorForRootView(holder.itemView, message);
                break;
            }
        }
        // Shows the date header only on the first row of each calendar day. See isNewDateSection.
        bindSectionHeader(holder, sectionDate, isNewDateSection(i));
        View rootView = holder.itemView.findViewById(R.id.chatRootLayout);
        // Runs after every per-type branch, so this is the last background set on chatRootLayout
        // during a bind, except for an unselected highlighted row, which keeps its flash.
        if (!isHighlighted || sparseBooleanArray.get(i, false))
            setSelectedRowBackground(rootView, sparseBooleanArray.get(i, false));
    }

    /**
     * set Selected row background transparency everywhere to give same effect
     *
     * @param view
     * @param isSelected
     */
    private void setSelectedRowBackground(View view, boolean isSelected) {
        if (view != null) {
            if (isSelected) {
                view.setBackgroundColor(Color.parseColor("#1A000000"));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

    }

    /**
     * Show like Icon Based ON Premission
     *
     * @param holder
     * @param message
     */
    private void setLikeIconClickListener(ViewHolder holder, Message message) {
        if (holder.likeIconIV == null) {
            return;
        }
        if (!(Utility.isPartiStaff() || Utility.isBuBhandari())) {
            holder.likeIconIV.setVisibility(View.GONE);
        } else {
            holder.likeIconIV.setVisibility(View.VISIBLE);
        }
        holder.likeIconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatManager.getInstance(mContext).showEmojiPopupDialog(v, message);
            }
        });
    }

    /**
     * Sent rows resize chatLayout and received rows resize chatParentLayout. Post, note and
     * map-app messages stretch to MATCH_PARENT, and all others wrap. Both widths are written so a
     * recycled holder never keeps the other size. A missing view is skipped, and any exception,
     * such as null layout params, is printed and ignored.
     */
    private void setBubbleSizeIfPostOrNote(ViewHolder holder, Message message, boolean isSender) {
        try {
            View view = holder.itemView.findViewById(isSender ? R.id.chatLayout : R.id.chatParentLayout);
            if (view != null) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = message.isPostType() || message.isNoteType() || message.isMapAppType() ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only video messages can show the play overlay, and only when show is true. Every other type
     * hides it. Holders without the button, such as file and audio rows, are skipped.
     */
    private void setVideoPlayButtonVisibility(ViewHolder holder, Message message, boolean show) {
        try {

            if (holder.videoPlayBtn != null) {
                switch (message.getType()) {
                    case AppConstant.MessageType.TYPE_VIDEO:
                        holder.videoPlayBtn.setVisibility(show ? View.VISIBLE : View.GONE);
                        break;
                    default:
                        holder.videoPlayBtn.setVisibility(View.GONE);
                        break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The name falls back from displayName to senderUsername to an empty string. Both the name and
     * its container are hidden in personal chats, where the other party is already known.
     */
    private void setDisplayNameVisibility(ViewHolder holder, Message message) {
        String displayName = TextUtils.isEmpty(message.displayName) ? TextUtils.isEmpty(message.senderUsername) ? "" : message.senderUsername : message.displayName;
        holder.displayName.setText(displayName);
        holder.displayName.setVisibility(message.chatType == Message.CHAT_TYPE_PERSONAL ? View.GONE : View.VISIBLE);
        holder.contactNameOrPhoneNumberLayoutId.setVisibility(message.chatType == Message.CHAT_TYPE_PERSONAL ? View.GONE : View.VISIBLE);
    }

    /**
     * Only works when the adapter was built with a UserCommunicationActivity. It toggles that
     * activity's pager swipe, and any failure is printed and ignored.
     */
    private void enabledOrDiabledViewPagerSwipe(boolean allowSwipe) {
        try {
            if (mContext instanceof UserCommunicationActivity) {
                ((UserCommunicationActivity) mContext).getViewPager().setEnabledSwipe(allowSwipe);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses playback while the thumb is dragged and remembers in the seek bar tag whether it was
     * playing. On release it seeks, stores the position in the message, and resumes only if it was
     * playing. Example: playing at 5000, dragged to 20000, it resumes from 20000. If it was
     * paused, it stays paused at 20000.
     */
    private void onSeekChangedListener(final ViewHolder holder, final Message message) {
        if (holder.seekBarPlayer != null) {
            holder.seekBarPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    try {
                        // Pager swipe is turned off for the drag so the horizontal movement goes
                        // to the seek bar. onStopTrackingTouch turns it back on.
                        enabledOrDiabledViewPagerSwipe(false);
                        // The default of PAUSE means "do not resume". It is switched to PLAY only
                        // if the player was actually running when the drag started.
                        seekBar.setTag(R.id.action_tag_play_pause, ACTION_TAG_PAUSE);
                        AudioPlayerManager audioManager = AudioPlayerManager.getInstance(message);
                        if (audioManager.isPlaying()) {
                            onPause(audioManager, holder);
                            seekBar.setTag(R.id.action_tag_play_pause, ACTION_TAG_PLAY);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {

                        enabledOrDiabledViewPagerSwipe(true);
                        int seekPosition = seekBar.getProgress();
                        AudioPlayerManager audioManager = AudioPlayerManager.getInstance(message);
                        audioManager.seekTo(seekPosition);
                        message.setCurrentPlayingPosition(seekPosition);
                        if (seekBar.getTag(R.id.action_tag_play_pause).toString().equalsIgnoreCase(ACTION_TAG_PLAY)) {
                            onPlay(AudioPlayerManager.getInstance(message), holder);
                            seekBar.setTag(R.id.action_tag_play_pause, ACTION_TAG_PAUSE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    private void setProfileImage(ViewHolder holder, Message message) {
    }

    /**
     * The maximum is the stored duration, or 100 when the duration is unknown (0 or less).
     * Progress is the stored playing position, so scrolling back to a row restores where playback
     * stopped.
     */
    private void setSeekBarValues(ViewHolder holder, Message message) {
        if (holder.seekBarPlayer != null) {
            holder.seekBarPlayer.setMax(message.getMessageFile().getDuration() > 0 ? (int) message.getMessageFile().getDuration() : 100);
            holder.seekBarPlayer.setProgress(message.getCurrentPlayingPosition() == 0 ? 0 : message.getCurrentPlayingPosition());
        }
    }

    private void setProfileImageIfAudioFile(ViewHolder holder, Message messageObj) {
        if (messageObj != null && messageObj.getType() == AppConstant.MessageType.TYPE_AUDIO) {
            asyncImageLoader = new AsyncImageLoader(App.getInstance().getApplicationContext());
            asyncImageLoader.displayImage(messageObj.getProfileThumbUrl(), Utility.getValidString(messageObj.getDisplayName()).toString(), holder.photoView);
        } else {
            holder.photoView.setImageDrawable(ContextCompat.getDrawable(mContext, MessageThumbUtility.getThumResIDForFileName(messageObj.getMessageFile().getFileName())));
        }
    }

    /**
     * On each tap, the progress listener is first pointed at this holder, then any other row that
     * was playing is stopped, then this player is toggled. The row is recorded as last played only
     * when playback starts. Pausing leaves the previous record in place.
     */
    private void onPlayPauseClickHandler(final ViewHolder holder, final Message message) {
        holder.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePlayPauseButtonV2(holder, message);
                updatePreviousPlayedItem(message);
                AudioPlayerManager playerManager = AudioPlayerManager.getInstance(message);

                if (playerManager.isPlaying()) {
                    onPause(playerManager, holder);
                } else {
                    onPlay(playerManager, holder);
                    lastPlayedHolder = holder;
                    lastPlayedMessage = message;
                }
            }
        });
    }

    /**
     * The PAUSE tag on the button is what updatePreviousPlayedItem later reads to decide whether
     * this row was playing.
     */
    private void onPlay(AudioPlayerManager playerManager, ViewHolder holder) {
        playerManager.play();
        holder.playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
        holder.playPauseButton.setTag(ACTION_TAG_PAUSE);
    }

    private void onPause(AudioPlayerManager playerManager, ViewHolder holder) {
        playerManager.pause();
        holder.playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        holder.playPauseButton.setTag(ACTION_TAG_PLAY);
    }

    /**
     * Acts only when another message's row was started earlier. It always resets that row's icon
     * to play and pauses its player. If its tag still says PAUSE (it was playing), it also rewinds
     * it to 0 and shows the full duration read again from the local file.
     */
    private void updatePreviousPlayedItem(Message message) {

        if (lastPlayedHolder != null && !TextUtils.equals(message.getMessageId(), lastPlayedMessage.getMessageId())) {
            lastPlayedHolder.playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            if (lastPlayedHolder.playPauseButton.getTag().toString().equalsIgnoreCase(ACTION_TAG_PAUSE)) {
                lastPlayedHolder.seekBarPlayer.setProgress(0);
                lastPlayedHolder.videoIconAndTime.setText(Utility.getDuration(SynomexHelper.getVideoOrAudioDurationV3(App.getInstance().getApplicationContext(), Uri.fromFile(new File(lastPlayedMessage.getMessageFile().getPath())), lastPlayedMessage.getType())));
                AudioPlayerManager.getInstance(lastPlayedMessage).seekTo(0);
                lastPlayedMessage.setCurrentPlayingPosition(0);
            }
            AudioPlayerManager.getInstance(lastPlayedMessage).pause();

        }
    }

    /**
     * Replaces the player's listener so playback updates go to this holder. Progress moves the
     * seek bar, the time label and the stored position together. Start sets the seek bar maximum
     * to the real track length. Finish resets everything to 0 and shows the duration read from the
     * local file. Exceptions are printed and ignored.
     */
    private void handlePlayPauseButtonV2(final ViewHolder viewHolder, final Message message) {
        try {
            AudioPlayerManager playerManager = AudioPlayerManager.getInstance(message);
            if (playerManager != null) {
                playerManager.setListener(new IAudioPlayerDelegate() {
                    @Override
                    public void progressUpdate(int value) {
                        viewHolder.seekBarPlayer.setProgress(value);
                        viewHolder.videoIconAndTime.setText(Utility.getDuration(value));
                        message.setCurrentPlayingPosition(value);

                    }

                    @Override
                    public void onPlayStarted(int currentPlayPosition, int totalSongDuration) {
                        viewHolder.seekBarPlayer.setMax(totalSongDuration);
                        message.setCurrentPlayingPosition(currentPlayPosition);
                    }

                    @Override
                    public void finish(Message messageObj) {
                        viewHolder.seekBarPlayer.setProgress(0);
                        viewHolder.playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                        long duration = SynomexHelper.getVideoOrAudioDurationV2(mContext, Uri.fromFile(new File(messageObj.getMessageFile().getPath())), messageObj.getType());
                        viewHolder.videoIconAndTime.setText(Utility.getDuration(duration));
                        messageObj.setCurrentPlayingPosition(0);

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Prefers the local path over the stored file name, so the thumbnail reflects the file
     * actually on disk. Returns null when the message has no file.
     */
    private String getFileNameFromMessageFile(MessageFile messageFile) {
        if (messageFile != null) {
            return TextUtils.isEmpty(messageFile.getPath()) ? messageFile.getFileName() : messageFile.getPath();
        }
        return null;
    }

    /**
     * A note with an editor name shows "created by" when updatedBy is empty and "last edit by"
     * otherwise, with the name filled in. A post shows the text for its added action. Every other
     * case hides the line, so a recycled holder does not keep stale text.
     */
    private void setNoteUpdateByNameVisibility(MessageAdapterRv.ViewHolder holder, Message message) {
        if (message.getType() == AppConstant.MessageType.TYPE_NOTE && !TextUtils.isEmpty(message.getUpdatedByName())) {
            holder.noteUpdateByName.setVisibility(View.VISIBLE);
            Resources resource = mContext.getResources();
            boolean isNoteCreatedBy = Utility.isEmpty(message.getUpdatedBy());
            int resId = isNoteCreatedBy ? R.string.note_create_by : R.string.note_last_edit_by;
            String value = String.format(resource.getString(resId), message.getUpdatedByName());
            holder.noteUpdateByName.setText(value);
        } else if (message.getType() == AppConstant.MessageType.TYPE_POST) {
            holder.noteUpdateByName.setVisibility(View.VISIBLE);
            String postInfo = getAddedActionMsg(message);
            holder.noteUpdateByName.setText(postInfo);
        } else {
            holder.noteUpdateByName.setVisibility(View.GONE);
        }
    }

    /**
     * The caption row appears only when the file has a non-empty title. Any exception is printed
     * and leaves the caption as it was.
     */
    private void setFileCaption(ViewHolder holder, Message message) {
        try {
            MessageFile messageFile = message.messageFile;
            if (messageFile != null && !Utility.isEmpty(messageFile.getTitle())) {
                holder.fileCaption.setVisibility(View.VISIBLE);
                holder.fileCaption.setText(Utility.getValidString(messageFile.getTitle()));
            } else {
                holder.fileCaption.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 1 selects the post_added_like_xx string and 2 selects post_added_comment_xx. Any
     * other value, including 0, falls back to the created-by string. The updater's name is filled
     * into each of them.
     */
    private String getAddedActionMsg(Message message) {
        Resources resource = mContext.getResources();
        String value = "";
        switch (message.getAddedAction()) {
            case 1:
                value = String.format(resource.getString(R.string.post_added_like_xx), message.getUpdatedByName());
                break;
            case 2:
                value = String.format(resource.getString(R.string.post_added_comment_xx), message.getUpdatedByName());
                break;
            default:
                value = String.format(resource.getString(R.string.post_created_by_xx), message.getUpdatedByName());
                break;
        }

        return value;
    }

    /**
     * Takes the name from the local path and falls back to the stored file name when the path
     * gives an empty name, such as for a file not yet downloaded.
     */
    private String getFileNameFromMessage(Message message) {
        String fileName = FileUtility.getFileName(message.getMessageFile().getPath());
        fileName = TextUtils.isEmpty(fileName) ? message.getMessageFile().getFileName() : fileName;
        return fileName;
    }

    /**
     * The size is the server content size when there is no local path, otherwise the size of the
     * file on disk. Video only gets the camera icon, keeping its duration text. Files get "size ·
     * EXT" or a PDF label, and images get their size. Audio and other types leave the label
     * untouched.
     */
    private void setFileNameAndSize(ViewHolder holder, Message message) {
        String fileName = getFileNameFromMessage(message);
        holder.fileName.setText(TextUtils.isEmpty(fileName) ? "" : fileName);
        long size = TextUtils.isEmpty(message.getMessageFile().getPath()) ? message.getMessageFile().getContentSize() : FileUtility.getFileSize(message.getMessageFile().getPath());
        switch (message.getType()) {
            case AppConstant.MessageType.TYPE_VIDEO:
                holder.videoIconAndTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera_video, 0, 0, 0);
                break;
            case AppConstant.MessageType.TYPE_FILE:
                // The PDF preview is hidden first so a recycled holder does not keep an earlier
                // file's preview. loadPdfThumbnail hands pdfViewer to AsyncPdfViewer.
                setPdfViewVisibility(holder, false);
                String fileExtension = FileUtility.getExtension(fileName);
                holder.videoIconAndTime.setVisibility(View.VISIBLE);
                // A PDF label is used only on Lollipop or later, when the file exists locally and
                // its extension is "pdf" in any case. Anything else gets the plain size and
                // extension label.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && FileUtility.isFileExist(message.getMessageFile().getPath()) && !TextUtils.isEmpty(fileExtension) && fileExtension.toLowerCase().equalsIgnoreCase("pdf")) {
                    loadPdfThumbnail(holder, message, size, fileExtension);
                } else {
                    holder.videoIconAndTime.setText(String.format("%s %s %s", FileUtility.readableFileSize(size), Utility.getCenterDotLabel(), fileExtension.toUpperCase()));
                }
                holder.videoIconAndTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case AppConstant.MessageType.TYPE_IMAGE:
                holder.videoIconAndTime.setVisibility(View.VISIBLE);
                holder.videoIconAndTime.setText(FileUtility.readableFileSize(size));
                holder.videoIconAndTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            default:
                break;
        }

    }

    /**
     * A page count of -1 means unknown and leaves out the page part. Otherwise the label leads
     * with the count, using "pages" above 1 and "page" for 1 or 0, followed by the size and the
     * upper-cased extension. The preview is then loaded asynchronously. Exceptions, including
     * SecurityException, are printed and the label text is kept.
     */
    public void loadPdfThumbnail(ViewHolder holder, Message message, long size, String fileExtension) {
        try {
            int pages = message.getMessageFile().getNumOfPages();
            if (pages != -1) {
                holder.videoIconAndTime.setText(String.format("%s " + (pages > 1 ? " pages" : " page") + " %s %s %s %s", String.valueOf(pages), Utility.getCenterDotLabel(), FileUtility.readableFileSize(size), Utility.getCenterDotLabel(), fileExtension.toUpperCase()));
            } else {
                holder.videoIconAndTime.setText(String.format("%s %s %s", FileUtility.readableFileSize(size), Utility.getCenterDotLabel(), fileExtension.toUpperCase()));
            }

            AsyncPdfViewer.loadPdfViewerBitmapImage(holder.pdfViewer, holder.videoIconAndTime, message);

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layouts without the via_email view are skipped. Otherwise the bubble's minimum width is set
     * in pixels from the dp value below, so the email marker and the time fit inside the bubble.
     */
    private void setMessageViaEmailView(MessageAdapterRv.ViewHolder holder, boolean isMail, boolean isSender) {
        if (holder.msgViaEmail == null)
            return;

        int minWidthDp = isSender ? (isMail ? 135 : 80) : (isMail ? 126 : 60);
        /*
        if sender and sending via mail, width = 135
        if sender and not sending via mail, width = 80
        if receiver and received via mail, width = 126
        if receiver and not recevied via mail, width = 60
        */

        holder.chatMsgLayout.setMinimumWidth(Utility.getPixelDimenstionToDp(mContext, minWidthDp));
        holder.msgViaEmail.setVisibility(isMail ? View.VISIBLE : View.GONE);
    }


    /**
     * Messages with an action type above 0 get a clickable span text with link handling. Notes and
     * posts show their first 200 characters as HTML. Other text is rendered as HTML, or with the
     * current search query highlighted when one is set.
     */
    private void setMessageContentToView(MessageAdapterRv.ViewHolder holder, Message message) {
        String textMsg = "";

        textMsg = Utility.getValidString(message.getMessageText().getMsgData()).toString();


        holder.messageContent.setMovementMethod(null);// This is used to remove the Link Movement
        if (message.getActionTypeID() > 0) {
            holder.messageContent.setText(Utility.getClickableSpannableString(mContext, message));
            holder.messageContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            if (message.isNoteType() || message.isPostType()) {
                holder.messageContent.setText(Utility.fromHtml(Utility.truncate(textMsg, 200)));
            } else {
                if (TextUtils.isEmpty(searchedText)) {
                    Utility.setTextViewHTML(mContext, holder.messageContent, textMsg);
                } else {
                    Utility.highlitText(searchedText, textMsg, holder.messageContent);
                }

            }
        }
    }

    /**
     * When disabled, the play button is also hidden, so audio that has not been uploaded or
     * downloaded cannot be started. Holders without player views are skipped.
     */
    private void setAudioPlayerEnanbledOrDisabled(ViewHolder holder, boolean isEnabled) {
        if (holder.playPauseButton != null) {
            holder.playPauseButton.setEnabled(isEnabled);
            holder.playPauseButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        }
        if (holder.seekBarPlayer != null) {
            holder.seekBarPlayer.setEnabled(isEnabled);
        }
    }


    /**
     * Sent media runs through five states. Uploaded but missing locally, it acts like a received
     * file and offers a download. Uploaded and present, the controls are hidden and the player
     * enabled. Uploading, the progress wheel is shown. Not uploaded with no error, the upload
     * starts right away. Not uploaded after an error, the upload button is shown for a retry. The
     * Uploader listener is then pointed at this holder.
     */
    private void handleHideAndShowUploadControl(final ViewHolder holder, final Message _message) {
        boolean fileUploaded = _message.getMessageFile().getUploadDate() > 0;
        boolean isUploadError = _message.getMessageFile().getLastUploadError() > 0;
        final Uploader uploader = Uploader.getInstance(_message);
        if (fileUploaded && (!FileUtility.isFileExist(_message.getMessageFile().getPath()))) {
            handleHideAndShowDownloadControlForSender(holder, _message);
            String fileName = getFileNameFromMessage(_message);
            if (_message.getType() == AppConstant.MessageType.TYPE_FILE) {
                // For files in the download state, the label becomes the server content size,
                // followed by the upper-cased extension when the name has one.
                holder.videoIconAndTime.setText(new StringBuilder().append(FileUtility.readableFileSize(_message.getMessageFile().getContentSize())).append(!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(FileUtility.getExtension(fileName)) ? " " + Utility.getCenterDotLabel() + " " + FileUtility.getExtension(fileName).toUpperCase() : "").toString());
            }
        } else {
            // The upload icon is set before the branches. In the uploaded-but-missing case,
            // handleHideAndShowDownloadControlForSender replaces it with the download icon.
            holder.uploadOrDownloadButton.setImageResource(_message.getType() == AppConstant.MessageType.TYPE_FILE ? R.drawable.ic_file_bubble_upload : R.drawable.ic_media_upload);
            if (fileUploaded) {
                holder.progressView.setVisibility(View.GONE);
                holder.uploadOrDownloadButton.setVisibility(View.GONE);
                setAudioPlayerEnanbledOrDisabled(holder, true);
                setVideoPlayButtonVisibility(holder, _message, true);
            } else if (uploader != null && uploader.isRunningTask()) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.uploadOrDownloadButton.setVisibility(View.GONE);
                setAudioPlayerEnanbledOrDisabled(holder, false);
                setVideoPlayButtonVisibility(holder, _message, false);
            } else if (!isUploadError && !fileUploaded) {
                processToUploadFile(holder, _message);
                setAudioPlayerEnanbledOrDisabled(holder, false);
                setVideoPlayButtonVisibility(holder, _message, false);
            } else {
                holder.progressView.setVisibility(View.GONE);
                holder.uploadOrDownloadButton.setVisibility(View.VISIBLE);
                setAudioPlayerEnanbledOrDisabled(holder, false);
                setVideoPlayButtonVisibility(holder, _message, false);
            }
        }

        if (uploader != null) {
            uploader.setListener(new IFileProgressUpdateDelegate() {
                @Override
                public void progressUpdate(int progress) {
                    holder.progressBar.setProgress(progress);
                }

                @Override
                public void finish(Message messageObj, com.synomex.model.Error error) {
                    // Copies the upload result into the bound message and sets the download finish
                    // date to now, since the sender already has the file locally. Media files then
                    // have their duration read from the file, and other files have their name and
                    // size label refreshed.
                    if (_message.getMessageFile() != null) {
                        _message.getMessageFile().setLastUploadError(messageObj.getMessageFile().getLastUploadError());
                        _message.getMessageFile().setUploadDate(messageObj.getMessageFile().getUploadDate());
                        _message.getMessageFile().setDownloadFinishDate(SynomexHelper.getCurrentDateTimeInMS());
                        Uri fileUri = Uri.fromFile(new File(_message.getMessageFile().getPath()));
                        String mimeType = FileUtility.getMimeType(fileUri);
                        if (FileUtility.isVideoFile(mimeType) || FileUtility.isAudioFile(mimeType)) {
                            _message.getMessageFile().setDuration(SynomexHelper.getVideoOrAudioDurationV2(mContext, fileUri, _message.getType()));
                            holder.videoIconAndTime.setText(Utility.getDuration(_message.getMessageFile().getDuration()));
                        } else {
                            setFileNameAndSize(holder, _message);
                        }
                    }
                    holder.progressView.setVisibility(View.GONE);
                    // On error the upload button stays visible for a retry, and the player remains
                    // disabled.
                    holder.uploadOrDownloadButton.setVisibility(error != null ? View.VISIBLE : View.GONE);
                    setAudioPlayerEnanbledOrDisabled(holder, error == null);
                    setVideoPlayButtonVisibility(holder, _message, error == null);
                }
            });
        }
    }

    /**
     * File-bucket messages and already-downloaded files skip the download UI and enable the
     * player. Otherwise the progress wheel shows while a download is running, and the download
     * button shows when none is. The Downloader listener is then pointed at this holder.
     */
    private void handleHideAndShowDownloadControl(final ViewHolder holder, final Message message) {
        boolean isMediaFileDownloaded = message.getMessageFile().getDownloadFinishDate() > 0;
        boolean isFailedToDownload = message.getMessageFile().getDownloadAbortAttempt() > 0;
        final Downloader downloader = Downloader.getInstance(message);
        if (!isMediaFileDownloaded && !isFileBucketMessage(message)) {
            if (downloader != null && downloader.isRunningTask()) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
                setAudioPlayerEnanbledOrDisabled(holder, false);
                setVideoPlayButtonVisibility(holder, message, false);

            } else {
                holder.progressView.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                setAudioPlayerEnanbledOrDisabled(holder, false);
                setVideoPlayButtonVisibility(holder, message, false);
            }
        } else {
            holder.progressView.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.GONE);
            setAudioPlayerEnanbledOrDisabled(holder, true);
            setVideoPlayButtonVisibility(holder, message, true);
        }

        if (downloader != null) {
            downloader.setListener(new IFileProgressUpdateDelegate() {
                @Override
                public void progressUpdate(int progress) {
                    LogUtility.printDebugMessage("DownloadTask:: Progress : " + progress);
                    holder.progressBar.setProgress(progress);

                }

                @Override
                public void finish(Message messageObj, com.synomex.model.Error error) {
                    try {
                        // On success, the local path and download fields are copied from the
                        // finished message, so later binds and taps see the file as downloaded.
                        if (error == null) {
                            message.getMessageFile().setPath(messageObj.getMessageFile().getPath());
                            message.getMessageFile().setDownloadAbortAttempt(messageObj.getMessageFile().getDownloadAbortAttempt());
                            message.getMessageFile().setDownloadFinishDate(messageObj.getMessageFile().getDownloadFinishDate());
                            message.getMessageFile().setLastDownloadError(messageObj.getMessageFile().getLastDownloadError());

                            Uri fileUri = Uri.fromFile(new File(message.getMessageFile().getPath()));
                            String mimeType = FileUtility.getMimeType(fileUri);
                            if (FileUtility.isVideoFile(mimeType) || FileUtility.isAudioFile(mimeType)) {
                                message.getMessageFile().setDuration(SynomexHelper.getVideoOrAudioDurationV2(mContext, fileUri, message.getType()));
                                holder.videoIconAndTime.setText(Utility.getDuration(message.getMessageFile().getDuration()));
                            } else {
                                setFileNameAndSize(holder, message);
                            }
                        } else {
                            // On failure, the abort count is one more than the finished message's
                            // count (2 becomes 3), and the last error is copied. Both count as
                            // failed attempts for later logic.
                            message.getMessageFile().setDownloadAbortAttempt(messageObj.getMessageFile().getDownloadAbortAttempt() + 1);
                            message.getMessageFile().setLastDownloadError(messageObj.getMessageFile().getLastDownloadError());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.progressView.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(error != null ? View.VISIBLE : View.GONE);
                    setAudioPlayerEnanbledOrDisabled(holder, error == null);
                    setVideoPlayButtonVisibility(holder, message, error == null);
                    // presenter is the one most recently created by loadImages for any image row.
                    // It stays null until an image row has been bound, and then no reload happens
                    // here.
                    if (presenter != null && mContext != null && message != null) {
                        if (message.getType() == AppConstant.MessageType.TYPE_IMAGE || message.getType() == AppConstant.MessageType.TYPE_VIDEO)
                            presenter.loadChatImages(holder.photoView, message, getImageSize());

                    }
                }
            });
        }
    }

    /**
     * The same decision and callbacks as handleHideAndShowDownloadControl, applied to the sender
     * layout's shared uploadOrDownloadButton, which is switched to the download icon first. It is
     * used when an uploaded file no longer exists locally.
     */
    private void handleHideAndShowDownloadControlForSender(final ViewHolder holder, final Message message) {
        boolean isMediaFileDownloaded = message.getMessageFile().getDownloadFinishDate() > 0;
        boolean isFailedToDownload = message.getMessageFile().getDownloadAbortAttempt() > 0;
        final Downloader downloader = Downloader.getInstance(message);
        int downloadImage = message.getType() == AppConstant.MessageType.TYPE_FILE ? R.drawable.ic_file_bubble_download : R.drawable.ic_media_download;
        holder.uploadOrDownloadButton.setImageResource(downloadImage);
        if (!isMediaFileDownloaded && !isFileBucketMessage(message)) {
            if (downloader != null && downloader.isRunningTask()) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.uploadOrDownloadButton.setVisibility(View.GONE);
                setAudioPlayerEnanbledOrDisabled(holder, false);
                setVideoPlayButtonVisibility(holder, message, false);

            } else {
                holder.progressView.setVisibility(View.GONE);
                holder.uploadOrDownloadButton.setVisibility(View.VISIBLE);
                setAudioPlayerEnanbledOrDisabled(holder, false);
                setVideoPlayButtonVisibility(holder, message, false);
            }
        } else {
            holder.progressView.setVisibility(View.GONE);
            holder.uploadOrDownloadButton.setVisibility(View.GONE);
            setAudioPlayerEnanbledOrDisabled(holder, true);
            setVideoPlayButtonVisibility(holder, message, true);
        }

        if (downloader != null) {
            downloader.setListener(new IFileProgressUpdateDelegate() {
                @Override
                public void progressUpdate(int progress) {
                    LogUtility.printDebugMessage("DownloadTask:: Progress : " + progress);
                    holder.progressBar.setProgress(progress);
                }

                @Override
                public void finish(Message messageObj, com.synomex.model.Error error) {
                    try {
                        if (error == null) {
                            message.getMessageFile().setPath(messageObj.getMessageFile().getPath());
                            message.getMessageFile().setDownloadAbortAttempt(messageObj.getMessageFile().getDownloadAbortAttempt());
                            message.getMessageFile().setDownloadFinishDate(messageObj.getMessageFile().getDownloadFinishDate());
                            message.getMessageFile().setLastDownloadError(messageObj.getMessageFile().getLastDownloadError());

                            Uri fileUri = Uri.fromFile(new File(message.getMessageFile().getPath()));
                            String mimeType = FileUtility.getMimeType(fileUri);
                            if (FileUtility.isVideoFile(mimeType) || FileUtility.isAudioFile(mimeType)) {
                                message.getMessageFile().setDuration(SynomexHelper.getVideoOrAudioDurationV2(mContext, fileUri, message.getType()));
                                holder.videoIconAndTime.setText(Utility.getDuration(message.getMessageFile().getDuration()));
                            } else {
                                setFileNameAndSize(holder, message);
                            }
                        } else {
                            message.getMessageFile().setDownloadAbortAttempt(messageObj.getMessageFile().getDownloadAbortAttempt() + 1);
                            message.getMessageFile().setLastDownloadError(messageObj.getMessageFile().getLastDownloadError());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.progressView.setVisibility(View.GONE);
                    holder.uploadOrDownloadButton.setVisibility(error != null ? View.VISIBLE : View.GONE);
                    setAudioPlayerEnanbledOrDisabled(holder, error == null);
                    setVideoPlayButtonVisibility(holder, message, error == null);
                    if (presenter != null && mContext != null && message != null) {
                        if (message.getType() == AppConstant.MessageType.TYPE_IMAGE || message.getType() == AppConstant.MessageType.TYPE_VIDEO)
                            presenter.loadChatImages(holder.photoView, message, getImageSize());
                    }
                }
            });
        }
    }

    /**
     * Downloaded media opens full screen, but with isForAudio false, so audio is played only
     * through the inline player. Media not yet downloaded goes through the permission-checked
     * download path. Exceptions are printed and ignored.
     */
    protected void performActionOnReceiverRowItem(ViewHolder holder, Message message) {
        try {
            if (message.getMessageFile() != null && message.getMessageFile().getDownloadFinishDate() > 0) {
                launchFullMediaView(mContext, message, false);
            } else {
                performActionOnDownloadButton(holder, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets displayName on the message itself before opening it: "You" for the current user, and a
     * looked-up name in personal chats. Video opens a chooser for the local file. Images open
     * UserProfileActivity with a photo bundle. Audio opens only when isForAudio is true. Files
     * open in the in-app viewer. Missing local files show an alert, and other types do nothing.
     * Images and files need context to be an Activity.
     */
    public static void launchFullMediaView(Context context, Message message, boolean isForAudio) {
        if (Utility.isCurrentUser(message.sender))
            message.displayName = Utility.getResString(R.string.label_you);
        else if (message.getChatType() == Message.CHAT_TYPE_PERSONAL)
            message.displayName = User.getDisplayName(context, message.sender);


        int type = message.getType();
        String fileName = "";
        switch (type) {
            case AppConstant.MessageType.TYPE_VIDEO:
                if (!FileUtility.isFileExist(message.getMessageFile().getPath())) {
                    Utility.showAlertMessage(context, R.string.alert_media_file_does_not_exist);
                    return;
                }
                fileName = message.getMessageFile().getPath();
                Utility.showChooseVideoMediaIntent(context, fileName);

                break;
            case AppConstant.MessageType.TYPE_IMAGE:
                String userId = RecentChatMessage.decideUser(message.sender, message.target, message.chatType);
                // The photo viewer's time is the server date, or the sort date when the server
                // date is 0 or less.
                long eventTime = message.getServerReceivedDate() <= 0 ? message.getSortDate() : message.getServerReceivedDate();
                Bundle bundle = UserProfilePhotoFragment.createProfilePhotoBundleData(message.getMessageFile().getPath(), userId, message.displayName, null, null, message.chatType == Message.CHAT_TYPE_GROUP, false, message.getMessageFile().getMediaId(), eventTime, message.getMessageFile().getTitle());
                UserProfileActivity.launchUserProfileActivity((Activity) context, bundle);
                break;
            case AppConstant.MessageType.TYPE_AUDIO:
                if (isForAudio) {
                    if (!FileUtility.isFileExist(message.getMessageFile().getPath())) {
                        Utility.showAlertMessage(context, R.string.alert_media_file_does_not_exist);
                        return;
                    }
                    fileName = message.getMessageFile().getPath();
                    Utility.showChooseVideoMediaIntent(context, fileName);
                }
                break;
            case AppConstant.MessageType.TYPE_FILE:
                if (!FileUtility.isFileExist(message.getMessageFile().getPath())) {
                    Utility.showAlertMessage(context, R.string.alert_media_file_does_not_exist);
                    return;
                }
                fileName = message.getMessageFile().getPath();
                Utility.showPdfFileInApp((Activity) context, fileName, FileUtility.getExtension(fileName));
                break;
        }
    }

    /**
     * Callers outside the inline player use this overload, which also opens audio files.
     */
    public static void launchFullMediaView(Context context, Message message) {
        launchFullMediaView(context, message, true);
    }

    /**
     * Does nothing until the upload has finished. After that, a missing local copy starts a
     * download, and an existing one opens the media.
     */
    protected void performActionOnSenderRowItem(ViewHolder holder, Message message) {
        if (message.getMessageFile().getUploadDate() > 0) {
            if (!FileUtility.isFileExist(message.getMessageFile().getPath())) {
                performActionOnDownloadButton(holder, message);
            } else {
                launchFullMediaView(mContext, message, false);
            }
        }
    }

    /**
     * Checks run in this order: no network shows a message; a downloaded file that has vanished
     * shows an alert; an already-uploaded file is downloaded again; only then does the upload
     * start. This one button therefore works as both upload retry and re-download.
     */
    protected void performActionOnUploadButton(final ViewHolder holder, Message message) {
        if (!Utility.isNetworkAvailable(App.getInstance().getApplicationContext())) {
            Utility.showMessage(App.getInstance().getApplicationContext(), R.string.network_connection_not_available);
            return;
        } else if (message.getMessageFile().getDownloadFinishDate() > 0 && !FileUtility.isFileExist(message.getMessageFile().getPath())) {
            Utility.showAlertMessage(mContext, R.string.alert_media_file_does_not_exist);
            return;
        } else if (message.getMessageFile().getUploadDate() > 0) {
            performActionOnDownloadButton(holder, message);
            return;
        }
        processToUploadFile(holder, message);
    }


    /**
     * Starts only when no upload for this message is already running, so repeated binds and taps
     * never start a second one. The wheel is reset to 0 and shown before the upload begins.
     */
    private void processToUploadFile(final ViewHolder holder, final Message message) {
        try {
            Uploader uploader = Uploader.getInstance(message);
            if (uploader != null && !uploader.isRunningTask()) {
                holder.progressBar.setProgress(0);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.uploadOrDownloadButton.setVisibility(View.GONE);
                uploader.startUpload();
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage("MessageAdapter", e);
            e.printStackTrace();
        }
    }

    /**
     * Receiver rows hide their downloadButton. Sender rows have only uploadOrDownloadButton, so
     * the wheel spins and that button is hidden instead. A download that is already running is
     * left alone.
     */
    private void startToDownloadFile(final ViewHolder holder, final Message message) {
        try {
            Downloader downloader = Downloader.getInstance(message);
            if (downloader != null && !downloader.isRunningTask()) {
                holder.progressBar.setProgress(0);
                holder.progressView.setVisibility(View.VISIBLE);
                if (holder.downloadButton != null) {
                    holder.downloadButton.setVisibility(View.GONE);
                } else if (holder.uploadOrDownloadButton != null) {
                    holder.progressBar.spin();
                    holder.uploadOrDownloadButton.setVisibility(View.GONE);
                }
                downloader.startDownload();
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage("MessageAdapter", e);
            e.printStackTrace();
        }
    }

    /**
     * The download runs only after TedPermission reports that both storage permissions are
     * granted, and only when the network is available. File-bucket messages open a web page
     * through downloadDriveTypeFile, and others use the Downloader. Denial does nothing.
     */
    protected void performActionOnDownloadButton(final ViewHolder holder, final Message message) {
        new TedPermission(mContext).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                if (!Utility.isNetworkAvailable(App.getInstance().getApplicationContext())) {
                    Utility.showMessage(App.getInstance().getApplicationContext(), R.string.network_connection_not_available);
                    return;
                }
                if (isFileBucketMessage(message)) {
                    downloadDriveTypeFile(message);
                } else {
                    startToDownloadFile(holder, message);
                }
            }

            @Override
            public void onPermissionDenied(ArrayList<String> arrayList) {

            }
        }).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).check();
    }

    /**
     * A message counts as a file-bucket message when ChatManager maps its bucket type to a
     * non-empty drive type name.
     */
    private boolean isFileBucketMessage(Message message) {
        String driveType = ChatManager.getInstance(mContext).getDriveTypeByFileBucket(message.getFileBucketType());
        return !TextUtils.isEmpty(driveType);
    }

    /**
     * Appends to the end and rebinds every row.
     */
    public void addListItem(List<Message> listMessage) {
        messages.addAll(listMessage);
        notifyDataSetChanged();
    }

    /**
     * -1 is RecyclerView.NO_POSITION, returned for holders no longer in the list, and is ignored.
     * Out-of-range positions throw inside the try and are printed.
     */
    public void removeItem(int adapterPosition) {
        if (adapterPosition != -1) {
            try {
                messages.remove(adapterPosition);
                notifyItemRemoved(adapterPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addListItem(Message message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    /**
     * The inserted notification is followed by a full data-set change, so every row is rebound,
     * including their date headers.
     */
    public void addListItem(Message message, int position) {
        messages.add(position, message);
        notifyItemInserted(position);
        notifyDataSetChanged();
    }

    /**
     * The new messages are appended, and then the whole list is sorted by Message's natural
     * ordering, which decides where they end up.
     */
    public void addListItemsToTop(List<Message> listMessage) {
        messages.addAll(listMessage);
        Collections.sort(messages);
        notifyDataSetChanged();
    }

    /**
     * The range notification covers positions 0 to listMessage.size() - 1. It is accurate only
     * when sorting leaves every new message in front of the existing ones, as when loading an
     * older page.
     */
    public void addListItemsToTopV2(List<Message> listMessage) {
        messages.addAll(0, listMessage);
        Collections.sort(messages);
        notifyItemRangeInserted(0, listMessage.size());
    }

    /**
     * Returns the first row's sortDate, or 0 for a missing or empty list.
     */
    public long getTopMostSortDate() {
        long topMostTime = 0;
        if (messages != null && !messages.isEmpty()) {
            topMostTime = messages.get(0).sortDate;
        }
        return topMostTime;
    }

    /**
     * indexOf matches by equals. The result is -1 for a null message, an empty list, or a message
     * not in the list.
     */
    public long getPositionForMessage(Message m) {
        return (m != null && messages.size() != 0) ? messages.indexOf(m) : -1;
    }

    public List<Message> getAllMessages() {
        return messages;
    }

    /**
     * The position is taken before removal so the right row is animated out. Audio is stopped for
     * the message even when it was not in the list.
     */
    public void deleteMessage(Message message) {
        if (getItemCount() > 0) {
            if (messages.contains(message)) {
                int position = (int) getPositionForMessage(message);
                messages.remove(message);
                notifyItemRemoved(position);
            }
        }
        stopPlayingDeletedFile(message);
    }


    /**
     * Sorts the message list.
     */
    public void reOrderMessageList() {
        // Sorts without notifying the RecyclerView, so the caller must refresh the rows
        // afterwards.
        Collections.sort(messages);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /**
     * A new presenter is created on every bind of an image or video row. It replaces the
     * adapter-wide field that download callbacks later reuse.
     */
    private void loadImages(final ViewHolder holder, final Message message, final int imageSize) {
        presenter = new AsyncImagePresenter(holder.photoView, imageSize);
        presenter.loadChatImages(holder.photoView, message, imageSize);
    }


    /**
     * Reads image_size_250 as a dimension and passes it through Utility.convertDpToPixel. The
     * result is the size used to load chat image thumbnails.
     */
    private int getImageSize() {
        return (int) Utility.convertDpToPixel(mContext.getResources().getDimension(R.dimen.image_size_250), mContext);
    }

    /**
     * Acts only while a download is running. It cancels the download, resets and hides the wheel,
     * and shows whichever download button this holder layout has.
     */
    private void cancelDownloadMediaTask(final ViewHolder holder, final Message message) {
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Downloader downloader = Downloader.getInstance(message);
                if (downloader != null && downloader.isRunningTask()) {
                    downloader.cancelDownload();
                    holder.progressBar.setProgress(0);
                    holder.progressView.setVisibility(View.GONE);

                    if (holder.downloadButton != null) {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                    }
                    if (holder.uploadOrDownloadButton != null) {
                        holder.uploadOrDownloadButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Uploaded files make the cancel button stop a download instead. Otherwise it cancels a
     * running upload and saves a nonzero lastUploadError, so the next bind shows the upload button
     * instead of restarting the upload.
     */
    private void cancelUploadMediaTask(final ViewHolder holder, final Message message) {
        boolean fileUploaded = message.getMessageFile().getUploadDate() > 0;
        if (fileUploaded) {
            cancelDownloadMediaTask(holder, message);
        } else {
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uploader uploader = Uploader.getInstance(message);
                    if (uploader != null && uploader.isRunningTask()) {
                        uploader.cancelUpload();

                        holder.progressBar.setProgress(0);
                        holder.progressView.setVisibility(View.GONE);
                        holder.uploadOrDownloadButton.setVisibility(View.VISIBLE);
                        if (message.getMessageFile() != null) {
                            message.getMessageFile().setLastUploadError(2003);
                            message.getMessageFile().update(App.getInstance().getApplicationContext());
                        }
                    }

                }
            });
        }
    }

    /**
     * With a delegate, group messages qualify when the server has neither received nor synced them
     * and they are over 60 000 ms old. Personal messages must also lack delivery and read dates.
     * Example: all dates 0 and created 90 s ago gives true, while 30 s gives false. Without a
     * delegate, only the two server dates are checked and there is no age limit.
     */
    public boolean canShowResendButton(Message message) {
        if (iMessageDelegate != null) {
            if (iMessageDelegate.isGroup()) {
                return message.getServerReceivedDate() == 0 &&
                        message.getSyncDateTime() == 0 && (System.currentTimeMillis() - message.getCreationDateTime()) > (60 * 1000);
            } else {
                return message.getDeliveryDate() == 0 && message.getReadDate() == 0
                        && message.getServerReceivedDate() == 0 && message.getSyncDateTime() == 0
                        && (System.currentTimeMillis() - message.getCreationDateTime()) > (60 * 1000);
            }
        }
        return message.getServerReceivedDate() == 0 && message.getSyncDateTime() == 0;
    }

    /**
     * The resend button works only when a delegate is set and the network is available. Every row
     * is then rebound so the message's new state is shown.
     */
    public void resendMessage(final ViewHolder holder, final Message message, int position) {
        holder.resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iMessageDelegate != null) {
                    if (Utility.isNetworkAvailable(mContext)) {
                        iMessageDelegate.resend(message);
                        MessageAdapterRv.this.notifyDataSetChanged();
                    } else {
                        Utility.showMessage(mContext, R.string.network_connection_not_available);
                    }
                }

            }
        });
    }

    /**
     * Compares the calendar day and year in the default time zone with the previous row. Example:
     * the previous row at 23:50 on day 100 and this one at 00:10 on day 101 gives true. Row 0 is
     * compared with time 0, so it starts a section unless it falls on that same local day.
     */
    public boolean isNewDateSection(int position) {
        long currentMsgTimeStamp = ((Message) getItem(position)).getSortDate();
        long prevMsgTimeStamp = position - 1 >= 0 ? ((Message) getItem(position - 1)).getSortDate() : 0L;
        Calendar objCurrent = Calendar.getInstance();
        objCurrent.setTimeInMillis(currentMsgTimeStamp);
        Calendar objPrevious = Calendar.getInstance();
        objPrevious.setTimeInMillis(prevMsgTimeStamp);
        return objCurrent.get(Calendar.DAY_OF_YEAR) != objPrevious.get(Calendar.DAY_OF_YEAR) || objCurrent.get(Calendar.YEAR) != objPrevious.get(Calendar.YEAR);
    }

    /**
     * Holders whose layouts have no date header, such as section rows, are skipped.
     */
    protected void bindSectionHeader(ViewHolder holder, String title, boolean isNewDateSection) {
        if (holder == null)
            return;
        if (holder.dateSectionHeader == null)
            return;
        if (isNewDateSection) {
            holder.dateSectionHeader.setText(title);
            holder.dateSectionHeader.setVisibility(View.VISIBLE);
        } else {
            holder.dateSectionHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Scans forward from the row after position for the next row that starts a new day. If that
     * row is directly below position, the pinned header is being pushed up. Example: rows 5 to 7 share a day and
     * row 8 starts a new one, so position 7 gives PUSHED_UP and position 5 gives VISIBLE. The cost
     * grows with the distance to the next section.
     */
    public int getPinnedHeaderState(int position) {
        // A negative position or an empty list hides the pinned header.
        if (position < 0 || getItemCount() == 0) {
            return PINNED_HEADER_GONE;
        }

        int realPosition = position;
        int nextSectionPosition = -1;
        for (int i = realPosition + 1; i < getItemCount(); i++) {
            if (isNewDateSection(i)) {
                nextSectionPosition = i;
                break;
            }
        }
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    /**
     * Shows the section date of the message at the given position in the pinned header view.
     *
     * @param header
     * @param position
     * @param alpha
     */
    public void configurePinnedHeader(View header, int position, int alpha) {
        // Writes the section date of the given row into the header, which must be a TextView. It
        // returns early when the list holds null at that position.
        String title = null;
        final Message message = (Message) getItem(position);
        if (message == null || header == null)
            return;
        title = getSectionDateFormat(message);
        TextView tvDate = (TextView) header;
        tvDate.setText(title);
        tvDate.setVisibility(View.VISIBLE);
    }

    /**
     * An empty or null search id never matches, so rows are only highlighted after setSearchMsgId
     * sets a real id.
     */
    private boolean isSearchMessageFound(Message message) {

        if (TextUtils.isEmpty(searchMsgId))
            return false;
        if (searchMsgId.equals(message.getMessageId())) {
            return true;
        }
        return false;
    }

    public void setRepliedMessageId(String repliedMessageId) {
        this.repliedMessageId = repliedMessageId;
    }

    private boolean isRepliedMessageFound(Message message) {
        if (TextUtils.isEmpty(repliedMessageId))
            return false;
        if (repliedMessageId.equals(message.getMessageId())) {
            return true;
        }
        return false;
    }

    /**
     * A matching row is tinted faintly, and after 1000 ms the theme's activatedBackgroundIndicator
     * is restored on that same view, even if it has been recycled by then. The search match
     * flashes on every bind, while the replied match flashes only once. Other rows get the theme
     * background right away.
     */
    private void setHighlightColorForRootView(final View view, Message message) {
        if (view != null) {
            if (isSearchMessageFound(message) || isRepliedMessageFound(message)) {

                view.findViewById(R.id.chatRootLayout).setBackgroundColor(0x10000000);

                view.findViewById(R.id.chatRootLayout).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TypedValue value = new TypedValue();
                            mContext.getTheme().resolveAttribute(android.R.attr.activatedBackgroundIndicator, value, true);
                            view.findViewById(R.id.chatRootLayout).setBackgroundResource(value.resourceId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);

                // Setting this to null makes the reply flash happen once. Later binds of the
                // quoted message no longer match it.
                repliedMessageId = null;

            } else {
                TypedValue value = new TypedValue();
                mContext.getTheme().resolveAttribute(android.R.attr.activatedBackgroundIndicator, value, true);
                view.findViewById(R.id.chatRootLayout).setBackgroundResource(value.resourceId);
            }

        }
    }

    /**
     * The thumbnail and the type icon are always shown or hidden together.
     */
    private void setReplyMsgUiVisibilityByType(ViewHolder holder, boolean isVisible) {
        holder.imageReplyMsgContent.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        holder.fileTypeIcon.setVisibility(!isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Looks up the quoted message by its id, stored under the map-app key. Its sender must be
     * non-null. The quoted name is "You" for the user's own messages, or otherwise the display
     * name or username. Text types quote their text. Media types show a label, an icon and a
     * thumbnail loaded at image_size_50. The name and the left bar use the theme's primary color,
     * unless IntegrationManager supplies a header color.
     */
    private void setMessageReplyContent(ViewHolder holder, Message message) {

        if (holder != null) {
            Message messageObj = Message.getMessageForMessageID(message.getMapAppMessageKey());

            if (messageObj != null) {
                String displayName = "";
                if (messageObj != null && messageObj.getSender().equals(new SynomexPref(App.getInstance().getApplicationContext()).getUserId()))
                    displayName = Utility.getResString(R.string.label_you);
                else
                    displayName = TextUtils.isEmpty(messageObj.displayName) ? TextUtils.isEmpty(messageObj.senderUsername) ? "" : messageObj.senderUsername : messageObj.displayName;
                holder.nameTextView.setText(displayName);

                if (messageObj.isTextType() || messageObj.isNoteType() || messageObj.isPostType() || messageObj.isReplyTextType()) {
                    String msgContent = Utility.getValidString(messageObj.getMessageText().getMsgData()).toString();
                    holder.msgReplyContentTextView.setText(msgContent);
                    setReplyMsgUiVisibilityByType(holder, false);
                } else if (messageObj.isImageType() || messageObj.isVideoType()) {
                    setReplyMsgUiVisibilityByType(holder, true);
                    String msgContent = messageObj.isImageType() ? "Image" : "Video";
                    holder.msgReplyContentTextView.setText(msgContent);
                    holder.fileTypeIcon.setImageResource(messageObj.isImageType() ? R.drawable.ic_photo_camera_gray_24dp : R.drawable.ic_videocam_black_24dp);

                    AsyncImagePresenter presenter = new AsyncImagePresenter(holder.imageReplyMsgContent, (int) Utility.convertDpToPixel(mContext.getResources().getDimension(R.dimen.image_size_50), mContext));
                    presenter.loadChatImages(holder.imageReplyMsgContent, messageObj, (int) Utility.convertDpToPixel(mContext.getResources().getDimension(R.dimen.image_size_50), mContext));
                } else if (messageObj.isFileType() || messageObj.isAudioType()) {
                    setReplyMsgUiVisibilityByType(holder, true);
                    String msgContent = messageObj.isAudioType() ? "Audio" : "File";
                    holder.msgReplyContentTextView.setText(msgContent);
                    holder.fileTypeIcon.setImageResource(messageObj.isAudioType() ? R.drawable.ic_audio_thumb : R.drawable.default_thumb);
                    holder.imageReplyMsgContent.setImageResource(MessageThumbUtility.getThumResIDForFileName(getFileNameFromMessageFile(messageObj.getMessageFile())));
                }

                holder.nameTextView.setTypeface(TypefaceUtils.getRobotoMediumTypeface(mContext));
                holder.msgReplyContentTextView.setTypeface(TypefaceUtils.getRobotoRegularTypeface(mContext));

                holder.nameTextView.setTextColor(ThemeUtils.getPrimaryColor(AuthenticatedUser.currentUser()));
                holder.leftLine.setBackgroundColor(ThemeUtils.getPrimaryColor(AuthenticatedUser.currentUser()));

                if (!TextUtils.isEmpty(IntegrationManager.appHeaderColor)) {
                    holder.nameTextView.setTextColor(Color.parseColor(IntegrationManager.appHeaderColor));
                    holder.leftLine.setBackgroundColor(Color.parseColor(IntegrationManager.appHeaderColor));
                }
            }

        }
    }

    public interface HasMorePagesListener {

        void mayHaveMorePages();

        void noMorePages();
    }

    /**
     * Does not remove any rows. On the Filter's worker thread it lowercases the query into
     * searchedText and returns the same list. publishResults then rebinds every row so matches are
     * highlighted by setMessageContentToView.
     */
    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence arg0) {
            FilterResults filterResults = new FilterResults();
            searchedText = arg0.toString().toLowerCase();
            filterResults.values = messages;
            filterResults.count = messages.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence arg0, FilterResults results) {
            // results.values is the adapter's own list, so this cast works only when the list
            // passed to the constructor is an ArrayList.
            messages = (ArrayList<Message>) results.values;
            if (results.count > 0) {
                MessageAdapterRv.this.notifyDataSetChanged();
            } else {
                MessageAdapterRv.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * The constructor looks up only the views that exist in the layout for its view type, so
     * fields belonging to other types stay null. That is why many adapter helpers null-check
     * holder fields. The holder is also the row's click and long-click listener for multi-select.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        //  All Type of View Holder Or Avalable Element
        TextView userName, messageContent, displayName, messageTime, videoIconAndTime, fileName, deliveredStatus, noteUpdateByName, fileCaption;
        ImageButton resendButton;
        ImageButton playPauseButton;
        SeekBar seekBarPlayer;
        FrameLayout photoFrameLayout;
        ImageView profile_pic, photoView, downloadButton, uploadOrDownloadButton, cancelButton, videoPlayBtn, pdfViewer, likeEmoji, likeIconIV;
        LinearLayout contactNameOrPhoneNumberLayoutId, chatMsgLayout;
        RelativeLayout chatRowItemLayout;
        TextView msgViaEmail;
        ProgressWheel progressBar;
        View progressView, seperator;
        ReactionLayout reactionLayout;
        PostOrNoteView postOrNoteView;
        MapAppView mapAppView;
        TextView dateSectionHeader;
        TextView nameTextView;
        TextView msgReplyContentTextView;
        ImageView imageReplyMsgContent;
        View leftLine;
        MessageFileStatusChangedReceiver fileStatusChangedReceiver;
        Message message;
        View messageReplyLayout;
        ImageView fileTypeIcon;
        /**
         * Created on the thread that builds the holder, which is the UI thread in
         * onCreateViewHolder. The status receiver posts here, and any message reloads the photo on
         * the AsyncImagePresenter thread pool for the holder's message field.
         */
        final Handler uiHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                int imageSize = (int) Utility.convertDpToPixel(App.getInstance().getApplicationContext().getResources().getDimension(R.dimen.image_size), App.getInstance().getApplicationContext());
                AsyncImagePresenter presenter = new AsyncImagePresenter(photoView, imageSize);
                presenter.executeOnExecutor(AsyncImagePresenter.THREAD_POOL_EXECUTOR, new Message[]{message});
                int caseStatus = msg.what;

            }
        };

        /**
         * Text, post and reply holders add a new PostOrNoteView and MapAppView to chatLayout once,
         * here, since the constructor runs once per holder. Binding then only switches their
         * visibility.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case CHAT_MESSAGE_SENDER_VIEW_TYPE:
                case CHAT_POST_MESSAGE_SENDER_VIEW_TYPE:
                case CHAT_MESSAGE_REPLY_SENDER_VIEW_TYPE:
                    this.messageContent = (TextView) itemView.findViewById(R.id.chatContent);
                    this.messageTime = (TextView) itemView.findViewById(R.id.dateTimeChatScreen);
                    reactionLayout = (ReactionLayout) itemView.findViewById(R.id.reactionView);
                    likeEmoji = (ImageView) itemView.findViewById(R.id.likeEmoji);
                    seperator = itemView.findViewById(R.id.seperator);
                    resendButton = (ImageButton) itemView.findViewById(R.id.resend_button);
                    chatMsgLayout = itemView.findViewById(R.id.chatLayout);
                    msgViaEmail = itemView.findViewById(R.id.via_email);
                    postOrNoteView = new PostOrNoteView(mContext);
                    mapAppView = new MapAppView(mContext);
                    chatMsgLayout.addView(postOrNoteView);
                    chatMsgLayout.addView(mapAppView);
                    noteUpdateByName = (TextView) itemView.findViewById(R.id.noteUpdateByName);
                    dateSectionHeader = (TextView) itemView.findViewById(R.id.txtSectionHeaderDate);
                    nameTextView = (TextView) itemView.findViewById(R.id.textview_name);
                    msgReplyContentTextView = (TextView) itemView.findViewById(R.id.textview_message_reply_content);
                    imageReplyMsgContent = (ImageView) itemView.findViewById(R.id.image_message_content);
                    fileTypeIcon = (ImageView) itemView.findViewById(R.id.fileTypeIcon);
                    leftLine = itemView.findViewById(R.id.left_line);
                    messageReplyLayout = itemView.findViewById(R.id.message_reply_layout);
                    setTextTypeFace(mContext);
                    onClickListeners(this.itemView);
                    itemView.setTag(this);
                    break;

                case CHAT_MESSAGE_RECEIVER_VIEW_TYPE:
                case CHAT_POST_MESSAGE_RECEIVER_VIEW_TYPE:
                case CHAT_MESSAGE_REPLY_RECEIVER_VIEW_TYPE: {
                    contactNameOrPhoneNumberLayoutId = (LinearLayout) itemView.findViewById(R.id.contactNameOrPhoneNumberLayoutId);
                    displayName = (TextView) itemView.findViewById(R.id.displayName);
                    messageContent = (TextView) itemView.findViewById(R.id.chatContent);
                    messageTime = (TextView) itemView.findViewById(R.id.dateTimeChatScreen);
                    reactionLayout = (ReactionLayout) itemView.findViewById(R.id.reactionView);
                    seperator = itemView.findViewById(R.id.seperator);
                    chatMsgLayout = itemView.findViewById(R.id.chatLayout);
                    msgViaEmail = itemView.findViewById(R.id.via_email);
                    likeEmoji = (ImageView) itemView.findViewById(R.id.likeEmoji);
                    profile_pic = (ImageView) itemView.findViewById(R.id.profile_pic);
                    postOrNoteView = new PostOrNoteView(mContext);
                    mapAppView = new MapAppView(mContext);
                    chatMsgLayout.addView(postOrNoteView);
                    chatMsgLayout.addView(mapAppView);
                    noteUpdateByName = (TextView) itemView.findViewById(R.id.noteUpdateByName);
                    dateSectionHeader = (TextView) itemView.findViewById(R.id.txtSectionHeaderDate);
                    nameTextView = (TextView) itemView.findViewById(R.id.textview_name);
                    msgReplyContentTextView = (TextView) itemView.findViewById(R.id.textview_message_reply_content);
                    imageReplyMsgContent = (ImageView) itemView.findViewById(R.id.image_message_content);
                    fileTypeIcon = (ImageView) itemView.findViewById(R.id.fileTypeIcon);
                    leftLine = itemView.findViewById(R.id.left_line);
                    messageReplyLayout = itemView.findViewById(R.id.message_reply_layout);
                    setTextTypeFace(mContext);
                    // Clicklistener
                    onClickListeners(this.itemView);
                    itemView.setTag(this);
                    break;
                }
                case CHAT_IMAGE_SENDER_VIEW_TYPE: {
                    this.messageTime = (TextView) itemView.findViewById(R.id.dateTimeChatScreen);
                    this.deliveredStatus = (TextView) itemView.findViewById(R.id.deliveredStatus);
                    this.photoView = (ImageView) itemView.findViewById(R.id.photo_view);
                    this.progressView = itemView.findViewById(R.id.progress_bar_view);
                    // The wheel and cancel button are looked up inside the progress container, so
                    // progressView must be present in every media layout.
                    this.progressBar = (ProgressWheel) progressView.findViewById(R.id.progressBar);
                    this.cancelButton = (ImageView) progressView.findViewById(R.id.cancelButton);
                    this.uploadOrDownloadButton = (ImageView) itemView.findViewById(R.id.uploadOrDownload_button);
                    this.photoFrameLayout = (FrameLayout) itemView.findViewById(R.id.upload_photo_layout);
                    this.videoIconAndTime = (TextView) itemView.findViewById(R.id.videoIconAndTime);
                    this.fileName = (TextView) itemView.findViewById(R.id.file_name);
                    this.fileCaption = (TextView) itemView.findViewById(R.id.file_caption);
                    dateSectionHeader = (TextView) itemView.findViewById(R.id.txtSectionHeaderDate);
                    this.videoPlayBtn = (ImageView) itemView.findViewById(R.id.video_play_button);
                    // Set Type Face
                    setTextTypeFace(mContext);
                    // Clicklistener
                    onClickListeners(this.itemView);
                    itemView.setTag(this);
                    break;
                }

                case CHAT_IMAGE_RECEIVER_VIEW_TYPE: {
                    contactNameOrPhoneNumberLayoutId = (LinearLayout) itemView.findViewById(R.id.contactNameOrPhoneNumberLayoutId);
                    displayName = (TextView) itemView.findViewById(R.id.displayName);
                    this.userName = (TextView) itemView.findViewById(R.id.userName);
                    this.messageTime = (TextView) itemView.findViewById(R.id.dateTimeChatScreen);
                    this.photoView = (ImageView) itemView.findViewById(R.id.photo_view);
                    this.downloadButton = (ImageView) itemView.findViewById(R.id.download_button);
                    this.progressView = itemView.findViewById(R.id.progress_bar_view);
                    this.progressBar = (ProgressWheel) progressView.findViewById(R.id.progressBar);
                    this.cancelButton = (ImageView) progressView.findViewById(R.id.cancelButton);
                    this.photoFrameLayout = (FrameLayout) itemView.findViewById(R.id.download_photo_layout);
                    this.videoIconAndTime = (TextView) itemView.findViewById(R.id.videoIconAndTime);
                    this.fileName = (TextView) itemView.findViewById(R.id.file_name);
                    this.fileCaption = (TextView) itemView.findViewById(R.id.file_caption);
                    dateSectionHeader = (TextView) itemView.findViewById(R.id.txtSectionHeaderDate);
                    this.videoPlayBtn = (ImageView) itemView.findViewById(R.id.video_play_button);
                    // Set Type Face
                    setTextTypeFace(mContext);
                    // Clicklistener
                    onClickListeners(this.itemView);

                    itemView.setTag(this);
                    break;
                }
                case MAP_SENDER_VIEW_TYPE: {
                    this.messageTime = (TextView) itemView.findViewById(R.id.dateTimeChatScreen);
                    this.deliveredStatus = (TextView) itemView.findViewById(R.id.deliveredStatus);
                    this.photoView = (ImageView) itemView.findViewById(R.id.photo_view);
                    dateSectionHeader = (TextView) itemView.findViewById(R.id.txtSectionHeaderDate);
                    // Clicklistener
                    onClickListeners(this.itemView);
                    itemView.setTag(this);
                    break;
                }

                case MAP_RECEIVER_VIEW_TYPE: {
                    this.messageTime = (TextView) itemView.findViewById(R.id.dateTimeChatScreen);
                    this.deliveredStatus = (TextView) itemView.findViewById(R.id.deliveredStatus);
                    this.photoView = (ImageView) itemView.findViewById(R.id.photo_view);
                    dateSectionHeader = (TextView) itemView.findViewById(R.id.txtSectionHeaderDate);
                    onClickListeners(this.itemView);
                    itemView.setTag(this);
                    break;
                }
                // Section rows register no click listeners, so they cannot be selected.
                case SECTION_VIEW_TYPE: {
                    this.messageContent = (TextView) itemView.findViewById(R.id.section_text);
                    itemView.setTag(this);
                    break;
                }

                case CHAT_FILE_SENDER_VIEW_TYPE: {
                    this.messageTime = (TextView) itemView.findViewById(R.id.dateTimeChatScreen);
                    this.deliveredStatus = (TextView) itemView.findViewById(R.id.deliveredStatus);
                    this.photoView = (ImageView) itemView.findViewById(R.id.photo_view);
                    this.progressView = itemView.findViewById(R.id.progress_bar_view);
                    this.progressBar = (ProgressWheel) progressView.findViewById(R.id.progressBar);
                    this.cancelButton = (ImageView) progressView.findViewById(R.id.cancelButton);
                    this.uploadOrDownloadButton = (ImageView) itemView.findViewById(R.id.uploadOrDownload_button);
                    this.photoFrameLayout = (FrameLayout) itemView.findViewById(R.id.upload_photo_layout);
                    this.videoIconAndTime = (TextView) itemView.findViewById(R.id.videoIconAndTime);
                    this.fileName = (TextView) itemView.findViewById(R.id.file_name);
                    dateSectionHeader = (TextView) itemView.findViewById(R.id.txtSectionHeaderDate);
                    this.pdfViewer = (ImageView) itemView.findViewById(R.id.pdfViewer);
                    // Set Type Face
                    setTextTypeFace(mContext);
                    // Clicklistener
                    onClickListeners(this.itemView);
                    itemView.setTag(this);
                    break;
                }

                case CHAT_FILE_RECEIVER_VIEW_TYPE: {
                    contactNameOrPhoneNumberLayoutId = (LinearLayout) itemView.findViewById(R.id.contactNameOrPhoneNumberLayoutId);
                    displayName = (TextView) itemView.findViewById(R.id.displayName);
                    this.userName = (TextView) itemView.findViewById(R.id.userName);
                    this.messageTime = (TextView) itemView.findViewById(R.id.dateTimeChatScreen);
                    this.photoView = (ImageView) itemView.findViewById(R.id.photo_view);
                    this.downloadButton = (ImageView) itemView.findViewById(R.id.download_button);
                    this.progressView = itemView.findViewById(R.id.progress_bar_view);
                    this.progressBar = (ProgressWheel) progressView.findViewById(R.id.progressBar);
                    this.cancelButton = (ImageView) progressView.findViewById(R.id.cancelButton);
                    this.photoFrameLayout = (FrameLayout) itemView.findViewById(R.id.download_photo_layout);
                    this.videoIconAndTime = (TextView) itemView.findViewById(R.id.videoIconAndTime);
                    this.fileName = (TextView) itemView.findViewById(R.id.file_name);
                    dateSectionHeader = (TextView) itemView.findViewById(R.id.txtSectionHeaderDate);
                    this.pdfViewer = (ImageView) itemView.findViewById(R.id.pdfViewer);
                    // Set Type Face
                    setTextTypeFace(mContext);
                    // Clicklistener
                    onClickListeners(this.itemView);
                    itemView.setTag(this);
                    break;
                }
                case CHAT_AUD_SENDER_VIEW_TYPE:
                    this.messageTime = (TextView) itemView.findViewById(R.id.dateTimeChatScreen);
                    this.deliveredStatus = (TextView) itemView.findViewById(R.id.deliveredStatus);
                    this.photoView = (ImageView) itemView.findViewById(R.id.photo_view);
                    this.progressView = itemView.findViewById(R.id.progress_bar_view);
                    this.progressBar = (ProgressWheel) progressView.findViewById(R.id.progressBar);
                    this.cancelButton = (ImageView) progressView.findViewById(R.id.cancelButton);
                    this.uploadOrDownloadButton = (ImageView) itemView.findViewById(R.id.uploadOrDownload_button);
                    this.photoFrameLayout = (FrameLayout) itemView.findViewById(R.id.upload_photo_layout);
                    this.videoIconAndTime = (TextView) itemView.findViewById(R.id.videoIconAndTime);
                    this.fileName = (TextView) itemView.findViewById(R.id.file_name);
                    this.playPauseButton = (ImageButton) itemView.findViewById(R.id.playPauseButton);
                    this.seekBarPlayer = (SeekBar) itemView.findViewById(R.id.seekBarPlayer);
                    // Starts as PLAY so a new row counts as not playing when
                    // updatePreviousPlayedItem checks it.
                    playPauseButton.setTag(ACTION_TAG_PLAY);
                    dateSectionHeader = (TextView) itemView.findViewById(R.id.txtSectionHeaderDate);
                    // Set Type Face
                    setTextTypeFace(mContext);
                    // Clicklistener
                    onClickListeners(this.itemView);
                    itemView.setTag(this);
                    break;
                case CHAT_AUD_RECEIVER_VIEW_TYPE: {
                    contactNameOrPhoneNumberLayoutId = (LinearLayout) itemView.findViewById(R.id.contactNameOrPhoneNumberLayoutId);
                    displayName = (TextView) itemView.findViewById(R.id.displayName);
                    this.userName = (TextView) itemView.findViewById(R.id.userName);
                    this.messageTime = (TextView) itemView.findViewById(R.id.dateTimeChatScreen);
                    this.photoView = (ImageView) itemView.findViewById(R.id.photo_view);
                    this.downloadButton = (ImageView) itemView.findViewById(R.id.download_button);
                    this.progressView = itemView.findViewById(R.id.progress_bar_view);
                    this.progressBar = (ProgressWheel) progressView.findViewById(R.id.progressBar);
                    this.cancelButton = (ImageView) progressView.findViewById(R.id.cancelButton);
                    this.photoFrameLayout = (FrameLayout) itemView.findViewById(R.id.download_photo_layout);
                    this.videoIconAndTime = (TextView) itemView.findViewById(R.id.videoIconAndTime);
                    this.fileName = (TextView) itemView.findViewById(R.id.file_name);
                    // Set Type Face
                    setTextTypeFace(mContext);
                    // Set PlayPause Button
                    this.playPauseButton = (ImageButton) itemView.findViewById(R.id.playPauseButton);
                    this.seekBarPlayer = (SeekBar) itemView.findViewById(R.id.seekBarPlayer);
                    playPauseButton.setTag(ACTION_TAG_PLAY);
                    dateSectionHeader = (TextView) itemView.findViewById(R.id.txtSectionHeaderDate);

                    // Clicklistener
                    onClickListeners(this.itemView);

                    itemView.setTag(this);
                    break;
                }

                case SECTION_UNREAD_COUNT_VIEW_TYPE:
                    this.messageContent = (TextView) itemView.findViewById(R.id.section_text);
                    itemView.setTag(this);
                    break;

                default:
                    break;
            }

        }

        /**
         * The row receives taps and long presses for selection. In selection mode, a tap on the
         * message text is passed to the row unless text is selected (a selection bound of -1 means
         * none). A long press on the text starts selection the same way, and it is consumed
         * whenever selection mode is off and a listener exists.
         */
        private void onClickListeners(View itemView) {
            // Click Listners
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            if (messageContent != null) {
                messageContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View textView) {
                        if (isSelectionStarted) {
                            TextView messageContent = (TextView) textView;
                            if (messageContent.getSelectionStart() == -1 || messageContent.getSelectionEnd() == -1) {
                                itemView.performClick();
                            }
                        }
                    }
                });

                messageContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View textView) {
                        if (!isSelectionStarted && multiChoiceListener != null) {
                            TextView messageContent = (TextView) textView;
                            // while text is selected, leave the long click to the text selection handling
                            if (messageContent.getSelectionStart() == -1 || messageContent.getSelectionEnd() == -1)
                                itemView.performLongClick();
                            return true;
                        }
                        return false;

                    }
                });
            }
            // Tapping the quoted bubble reports this row's message and adapter position to the
            // listener.
            if (messageReplyLayout != null) {
                messageReplyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (multiChoiceListener != null) {
                            multiChoiceListener.onReplyBubbleClick((Message) getItem(getAdapterPosition()), getAdapterPosition());
                        }
                    }
                });
            }
        }

        /**
         * Taps act only in selection mode with an active ActionMode. The selection is toggled, and
         * the layout position is reported as both position and id.
         */
        @Override
        public void onClick(View v) {
            // Row Click Action
            if (isSelectionStarted && multiChoiceListener != null && mChoiceActionMode != null) {
                boolean value = addOrDeleteSelectedItem(itemView, getLayoutPosition());
                multiChoiceListener.onItemCheckedStateChanged(mChoiceActionMode, getLayoutPosition(), getLayoutPosition(), value);
            }

        }

        /**
         * Toggles the entry for the layout position and returns the new checked state. A layout
         * without chatRootLayout stores nothing and returns false.
         */
        private boolean addOrDeleteSelectedItem(View viewItem, int layoutPosition) {
            View rootView = viewItem.findViewById(R.id.chatRootLayout);
            if (rootView != null) {
                if (sparseBooleanArray.get(layoutPosition, false)) {
                    sparseBooleanArray.delete(layoutPosition);
                    rootView.setSelected(false);
                    setSelectedRowBackground(rootView, false);
                    return false;
                } else {
                    sparseBooleanArray.put(layoutPosition, true);
                    rootView.setSelected(true);
                    setSelectedRowBackground(rootView, true);
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            if (!isSelectionStarted && multiChoiceListener != null) {
                mChoiceActionMode = v.startActionMode(multiChoiceListener);
                isSelectionStarted = true;
                if (multiChoiceListener != null && mChoiceActionMode != null) {
                    boolean value = addOrDeleteSelectedItem(itemView, getLayoutPosition());
                    multiChoiceListener.onItemCheckedStateChanged(mChoiceActionMode, getLayoutPosition(), getLayoutPosition(), value);
                }
                return true;
            }
            return false;
        }

        /**
         * Applies the medium Roboto face to each label that exists in this layout. Null fields are
         * skipped.
         */
        public void setTextTypeFace(Context mContext) {
            setTypeFace(mContext, this.displayName);
            setTypeFace(mContext, this.userName);
            setTypeFace(mContext, this.fileName);
            setTypeFace(mContext, this.videoIconAndTime);
            setTypeFace(mContext, this.msgViaEmail);
            setTypeFace(mContext, this.noteUpdateByName);
            setTypeFace(mContext, this.fileCaption);
        }

        private void setTypeFace(Context mContext, TextView textView) {
            if (textView != null)
                textView.setTypeface(TypefaceUtils.getRobotoMediumTypeface(mContext));
        }

        /**
         * Registers on the application context, so it outlives the activity until
         * unRegisterRecieverForMediaFileStatus is called. Pair every register with an unregister.
         */
        public void registerRecieverForMediaFileStatus() {
            fileStatusChangedReceiver = new MessageFileStatusChangedReceiver(uiHandler);
            IntentFilter fileStatusChangedFilter = new IntentFilter();
            fileStatusChangedFilter.addAction("${applicationId}.ACTION_REMOTE_MEDIA_COPY_STATUS");
            App.getInstance().getApplicationContext().registerReceiver(fileStatusChangedReceiver, fileStatusChangedFilter);
        }

        public void unRegisterRecieverForMediaFileStatus() {
            if (fileStatusChangedReceiver != null)
                App.getInstance().getApplicationContext().unregisterReceiver(fileStatusChangedReceiver);
        }

        /**
         * Post, note and map-app messages hide reactions. All other types let ReactionLayout bind
         * the reactions together with the separator.
         */
        public void bindReactionView(Message message) {
            if (reactionLayout != null) {
                int msgType = message.getType();
                switch (msgType) {
                    case AppConstant.MessageType.TYPE_POST:
                    case AppConstant.MessageType.TYPE_NOTE:
                    case AppConstant.MessageType.TYPE_MAP_APP:
                        reactionLayout.setVisibility(View.GONE);
                        break;
                    default:
                        reactionLayout.bindView(message, seperator);
                        break;
                }
            }
        }

        /**
         * Hides the like emoji. Only text, post and reply holders call this, and they are the ones
         * that look up likeEmoji.
         */
        public void showLikeEmoji(Message message) {
            likeEmoji.setVisibility(View.GONE);

        }


        /**
         * Resets the optional bottom views first, so a recycled holder shows none until its type
         * turns one on.
         */
        private void hideAllBottomView() {
            if (this.mapAppView != null)
                this.mapAppView.setVisibility(View.GONE);
            if (this.postOrNoteView != null)
                this.postOrNoteView.setVisibility(View.GONE);
            if (this.seperator != null)
                this.seperator.setVisibility(View.GONE);
        }

        /**
         * Only post, note and map-app messages show a bottom view. Every other type keeps the
         * views hidden by hideAllBottomView.
         */
        public void bindViewByMessageType(Message message) {
            hideAllBottomView();
            switch (message.getType()) {


                case AppConstant.MessageType.TYPE_POST:
                case AppConstant.MessageType.TYPE_NOTE: {
                    bindPostOrNoteView(message);
                    break;
                }
                case AppConstant.MessageType.TYPE_MAP_APP: {
                    bindMapAppView(message);
                    break;
                }
                default: {
                    break;
                }
            }

        }

        /**
         * Map-app messages let the body wrap and show the map view under a separator. Any other
         * message hides both.
         */
        public void bindMapAppView(Message message) {
            if (mapAppView != null) {
                if (message.isMapAppType()) {
                    messageContent.setSingleLine(false);
                    seperator.setVisibility(View.VISIBLE);
                    mapAppView.setVisibility(View.VISIBLE);
                    mapAppView.bindView(message);
                } else {
                    seperator.setVisibility(View.GONE);
                    mapAppView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Notes and posts are clamped to two ellipsized, non-scrolling lines with link handling
         * removed, and the full content appears in postOrNoteView. onBindViewHolder removes this
         * clamp before the next bind.
         */
        public void bindPostOrNoteView(Message message) {
            if (postOrNoteView != null) {
                if (message.isNoteType() || message.isPostType()) {
                    messageContent.setSingleLine(false);
                    messageContent.setEllipsize(TextUtils.TruncateAt.END);
                    messageContent.setMaxLines(2);
                    messageContent.setLines(2);
                    messageContent.setVerticalScrollBarEnabled(false);
                    messageContent.setMovementMethod(null);
                    seperator.setVisibility(View.VISIBLE);
                    postOrNoteView.setVisibility(View.VISIBLE);
                    postOrNoteView.bindView(message);
                } else {
                    seperator.setVisibility(View.GONE);
                    postOrNoteView.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Extends the ActionMode callback used by ViewHolder.onLongClick. It also receives check
     * changes, with the layout position passed as both position and id, and taps on reply bubbles.
     */
    public interface MultiChoiceListener extends ActionMode.Callback {

        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);

        public void onReplyBubbleClick(Message message, int position);
    }

    /**
     * Stops and removes the player only while it is playing. Exceptions are printed and ignored.
     */
    public void stopPlayingDeletedFile(Message message) {
        try {
            if (AudioPlayerManager.getInstance(message).isPlaying()) {
                AudioPlayerManager.getInstance(message).stop();
                AudioPlayerManager.getInstance(message).remove(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rewinds the last started row to 0, shows its full duration read from the local file, resets
     * its icon and tag to play, and pauses its player. Nothing happens if no row was ever started.
     */
    public void resetCurrentPlaying() {
        try {
            if (lastPlayedHolder != null && lastPlayedMessage != null) {
                lastPlayedHolder.seekBarPlayer.setProgress(0);
                lastPlayedHolder.videoIconAndTime.setText(Utility.getDuration(SynomexHelper.getVideoOrAudioDurationV3(App.getInstance().getApplicationContext(), Uri.fromFile(new File(lastPlayedMessage.getMessageFile().getPath())), lastPlayedMessage.getType())));
                lastPlayedHolder.playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                AudioPlayerManager playerManager = AudioPlayerManager.getInstance(lastPlayedMessage);

                lastPlayedHolder.playPauseButton.setTag(ACTION_TAG_PLAY);
                lastPlayedMessage.setCurrentPlayingPosition(0);
                playerManager.seekTo(0);
                playerManager.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the last started player without resetting that row's controls. Exceptions are printed
     * and ignored.
     */
    public void stopCurrentPlayingAudioFile() {
        try {
            Message message = lastPlayedMessage;
            if (message != null) {
                AudioPlayerManager playerManager = AudioPlayerManager.getInstance(message);
                playerManager.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears only the map. Rows keep their selected look until they are rebound, so callers should
     * notify afterwards.
     */
    public void removeAllSelection() {
        this.sparseBooleanArray.clear();
    }




    private void setPdfViewVisibility(ViewHolder holder, boolean isVisible) {
        if (holder.pdfViewer != null)
            holder.pdfViewer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Parses the embedded table of drive types on every call. Bucket types 1, 2 and 3 pick the
     * three keys used below, build a URL from the file's media id, and open it in WebActivity with
     * a label. Any other bucket type does nothing. mContext must be an Activity. Parse and other
     * errors are printed.
     */
    private void downloadDriveTypeFile(Message message) {
        try {
            JSONObject jsonObject = new JSONObject("{\"googledrive\":{\"_id\":\"5593e50dbf730202e5aaf4eb\",\"label\":\"Google Drive\",\"viewLink\":\"https://drive.google.com/file/d\",\"oauthUrl\":\"authGoogleDrive\"},\"onedrive\":{\"_id\":\"5593e83cbf730202e5aaf4fb\",\"label\":\"OneDrive\",\"viewLink\":\"https://onedrive.live.com/redir?resid=\",\"oauthUrl\":\"authOneDrive\"},\"dropbox\":{\"_id\":\"55a68a08a83f80f6b6d5c925\",\"label\":\"Dropbox\",\"viewLink\":\"https://www.dropbox.com/home/\",\"oauthUrl\":\"authDropbox\"},\"nomadesk\":{\"_id\":\"56bd918cefd226110debf17f\",\"label\":\"Nomadesk\",\"viewLink\":\"https://mynomadesk.com\",\"validateApi\":\"validateNomadeskApiKey\"}}");
            switch (message.getFileBucketType()) {
                case 1:
                    String url = getDriveTypeUrlForDownload(jsonObject, message.getMessageFile().getMediaId(), "googledrive");
                    WebActivity.loadWebPageForURL(url, "Google Drive", (Activity) mContext);
                    break;
                case 2:
                    url = getDriveTypeUrlForDownload(jsonObject, message.getMessageFile().getMediaId(), "onedrive");
                    WebActivity.loadWebPageForURL(url, "OneDrive", (Activity) mContext);
                    break;
                case 3:
                    url = getDriveTypeUrlForDownload(jsonObject, message.getMessageFile().getMediaId(), "dropbox");
                    WebActivity.loadWebPageForURL(url, "Dropbox", (Activity) mContext);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the entry's viewLink with the id appended: "/" + id + "/view" for the googledrive
     * key, and the plain id for the other two keys. Example: an id "abc" under onedrive gives
     * viewLink + "abc". A missing entry gives an empty string.
     */
    private String getDriveTypeUrlForDownload(JSONObject jsonObject, String id, String type) throws JSONException {
        JSONObject jsonObject1 = (JSONObject) Utility.getJsonObjectValue(jsonObject, type);
        String viewLink = "";
        if (jsonObject1 != null) {
            viewLink = (String) Utility.getJsonObjectValue(jsonObject1, "viewLink");
            if (viewLink != null) {
                if (type.equals("googledrive")) {
                    viewLink = viewLink + "/" + id + "/view";
                } else if (type.equals("onedrive")) {
                    viewLink = viewLink + id;
                } else if (type.equals("dropbox")) {
                    viewLink = viewLink + id;
                }
            }
        }
        return viewLink;
    }

}
