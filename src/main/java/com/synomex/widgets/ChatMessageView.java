/*
 * Shows a search-result row for a chat message with the sender or group name, timestamp and
 * plain-text message. Tapping the row asks the hosting GlobalSearchActivity to open a dialog for
 * the bound result. Static helpers resolve sender and target display names. For the signed-in user
 * they fall back to that user's name, then phone. For a group target they use the stored group
 * name.
 */
package com.synomex.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synomex.App;
import com.synomex.GlobalSearchActivity;
import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Message;
import com.synomex.model.SearchResult;
import com.synomex.model.User;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

public class ChatMessageView extends ItemView {
    RelativeLayout relativeLayout;
    TextView displayTextView, messageTextView,timeTextView;
    ImageView icon;
    AsyncImageLoader asyncImageLoader;
    SearchResult searchResult;

    public ChatMessageView(Context context) {
        super(context);
        inflate(context);
    }

    @Override
    public void bindData(Object object) {
         // The data must be a SearchResult. It is stored first because getChatMessageText and the
         // click listener both read the field, not a parameter.
         searchResult = (SearchResult) object;
        setOnClickListener(searchResult.getSource().getChatTargetId());
        messageTextView.setText(getChatMessageText());
        timeTextView.setText(SynomexHelper.convertSimpleDayFormatForRecentActivity(searchResult.getSource().getCreatedDate()));
        // A user's name takes precedence over the group name. With neither, the name view keeps
        // its earlier text.
        if(searchResult.getSource().getUserInfo()!= null) {
            displayTextView.setText(String.format("%s", searchResult.getSource().getUserInfo().getName()));
            String url=searchResult.getSource().getUserInfo().getProfileThumbURL();
        }else if(searchResult.getSource().getGroup() != null){
            displayTextView.setText(String.format("%s", searchResult.getSource().getGroup().name));
            String url=searchResult.getSource().getGroup().groupProfileThumbURL;
            boolean isType=searchResult.getSource().getGroup().isPublic;
        }

    }

    @Override
    public void initView(View view) {
        relativeLayout = (RelativeLayout)view.findViewById(R.id.chatMessageArchiveLayout);
        displayTextView = (TextView)view.findViewById(R.id.displayName);
        messageTextView = (TextView)view.findViewById(R.id.lastChatMessage);
        timeTextView=(TextView)view.findViewById(R.id.timestamp);
        icon=(ImageView)findViewById(R.id.profilePic);
        // Fonts and alpha are set once here rather than on each bind. The Roboto faces on the
        // message and time views are then replaced by Typeface.DEFAULT below.
        displayTextView.setTypeface(TypefaceUtils.getRobotoMediumTypeface(getContext()));
        messageTextView.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getContext()));
        timeTextView.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getContext()));
        displayTextView.setAlpha(0.5f);
        messageTextView.setAlpha(0.87f);
        messageTextView.setTypeface(Typeface.DEFAULT);
        timeTextView.setAlpha(0.5f);
        timeTextView.setTypeface(Typeface.DEFAULT);
    }

    private void inflate(Context context) {
        View view = inflate(context, R.layout.search_row_item);
        initView(view);
        asyncImageLoader=new AsyncImageLoader(context);
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Pushes the focused-selected state set into the background drawable while focused and the
        // empty set otherwise, so the row is highlighted under focus. The layout needs a
        // background for this.
        relativeLayout.getBackground().setState(gainFocus ? ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET : EMPTY_STATE_SET);
    }

    private void setOnClickListener(final String target) {
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GlobalSearchActivity)getContext()).showMessageDialogFragment(searchResult);
            }
        });
    }

    /**
     * Null or empty text becomes empty. Other text is parsed as HTML and its plain text is
     * truncated. For a group result, "<b>Hi</b>" comes out as "Sender : Hi", where Sender is the
     * looked-up display name of the sender ID.
     */
    private String getChatMessageText() {
        String messageText = searchResult.getSource().getMessageText();
        if (TextUtils.isEmpty(messageText)) {
            messageText = "";
        }
        messageText=Utility.truncate(messageText.length() == 0 ? "" : Utility.fromHtml(messageText).toString());
        // In group chats, prefix the text with the sender's name
        if (searchResult.getSource().getGroup() != null) {
            messageText = String.format("%s : %s", User.getDisplayName(App.getInstance().getApplicationContext(), Utility.getValidString(searchResult.getSource().getSenderUserID()).toString()), messageText);
        }
        return messageText;
    }

    /**
     * Looks up the sender's display name. Only when the sender is the signed-in user does an empty
     * result fall back to that user's name and then phone. Other senders get the lookup result
     * unchanged.
     */
    public static String getSenderName(Message message) {
        String name = User.getDisplayName(App.getInstance().getApplicationContext(), message.sender);
        if (Utility.isCurrentUser(message.sender)) {
            if (TextUtils.isEmpty(name)) {
                name = AuthenticatedUser.currentUser().getName();
            }
            if (TextUtils.isEmpty(name))
                name = AuthenticatedUser.currentUser().getPhone();
        }
        return name;
    }

    /**
     * Uses the same fallback as getSenderName when the target is the signed-in user, and that
     * check runs first. Otherwise, for a known group, the stored group name is used, and an empty
     * one becomes "".
     */
    public static String getTargetName(Message message) {
        String name = User.getDisplayName(App.getInstance().getApplicationContext(), message.target);
        if (Utility.isCurrentUser(message.target)) {
            if (TextUtils.isEmpty(name))
                name = AuthenticatedUser.currentUser().getName();
            if (TextUtils.isEmpty(name))
                name = AuthenticatedUser.currentUser().getPhone();
        } else if (Group.isGroupExist(message.target)) {
            name = Group.getGroupNameFromDB(App.getInstance().getApplicationContext(), message.target);
            if (TextUtils.isEmpty(name)) name = "";
        }
        return name;
    }

}
