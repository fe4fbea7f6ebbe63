/*
 * Feeds a RecyclerView with posts or notes. Position 0 has two special cases: a null entry, added
 * by addListItem whenever the list is non-empty, marks a header row that shows the count, and a
 * message with id -1 marks an empty-state card. Every other position is a message row.
 * onCreateViewHolder inflates the layout for each type, and onBindViewHolder dispatches on the
 * holder class. Message rows show the date, name, truncated HTML text, avatar and reaction and
 * comment counts read from DAOs. Taps go either to the registered ItemClickListener or to the
 * shared ChatManager's emoji popup.
 */
package com.synomex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.dao.PostCommentDAO;
import com.synomex.dao.ReactionDAO;
import com.synomex.fragment.NewPostOrNoteMessageFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.service.ChatManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

import java.util.ArrayList;

public class PostNoteRecyclerViewAdapter extends RecyclerView.Adapter<PostNoteRecyclerViewAdapter.BaseRecycleViewHolder> {

    public static final String TAG = PostNoteRecyclerViewAdapter.class.getSimpleName();
    /**
     * May hold a null header placeholder at index 0, so any caller reading entries must allow for
     * null there.
     */
    public ArrayList<Message> mDataset;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_EMPTY = 3;
    private Context context;
    private AsyncImageLoader asyncImageLoader;
    private ItemClickListener itemClickListener;
    /**
     * Chooses the header label, "Posts" when true and "Notes" when false.
     */
    private boolean isPost = false;
    private ChatManager chatManager;

    public PostNoteRecyclerViewAdapter(Context context, boolean isPost) {
        this.context = context;
        mDataset = new ArrayList<Message>();
        chatManager = ChatManager.getInstance(context);
        asyncImageLoader = new AsyncImageLoader(context);
        this.isPost = isPost;

    }

    @Override
    public BaseRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final BaseRecycleViewHolder viewHodler;
        switch (viewType) {
            case TYPE_ITEM:
                viewHodler = new Holder(inflater.inflate(R.layout.post_note_list_item, parent, false));
                break;
            case TYPE_HEADER:
                viewHodler = new HeaderHolder(inflater.inflate(R.layout.tv_post_header, parent, false));
                break;
            case TYPE_EMPTY:
                viewHodler = new EmptyCardviewHolder(inflater.inflate(R.layout.empty_card_view, parent, false));
                break;
            // Any unknown view type falls back to the ordinary message row layout.
            default:
                viewHodler = new Holder(inflater.inflate(R.layout.post_note_list_item, parent, false));
                break;
        }
        return viewHodler;
    }

    @Override
    public void onBindViewHolder(BaseRecycleViewHolder holder, int position) {
        // Header rows bind without a position because they only show the row count.
        if (holder instanceof HeaderHolder) {
            HeaderHolder viewHolder = (HeaderHolder) holder;
            viewHolder.bindView();
        } else if (holder instanceof Holder) {
            Holder viewHolder = (Holder) holder;
            viewHolder.bindView(position);
        } else if (holder instanceof EmptyCardviewHolder) {
            EmptyCardviewHolder viewHolder = (EmptyCardviewHolder) holder;
            viewHolder.bindView(position);
        }
    }

    private String getMessageData(Message mMsg) {
        // A message with no text yields an empty string, so truncation and HTML parsing always
        // receive a string.
        if (mMsg.getMessageText() != null) {
            return Utility.getValidString(mMsg.getMessageText().getMsgData()).toString();
        } else {
            return "";
        }
    }

    /**
     * The message is always appended at the end whatever pos is; pos is only passed to
     * notifyItemInserted, and notifyDataSetChanged then rebinds every row.
     */
    public void addItem(Message msg, int pos) {
        mDataset.add(msg);
        notifyItemInserted(pos);
        notifyDataSetChanged();
    }

    private void addHeaderItem() {
        // The header is added only when there is at least one entry. For example, three messages
        // become four entries and the header reads "Posts 3". An empty list gets no header and a
        // count of zero.
        if (mDataset != null && mDataset.size() > 0) {
            mDataset.add(0, null);
        }
    }

    /**
     * Replaces the whole contents, then re-adds the header placeholder in front of the copied
     * messages.
     */
    public void addListItem(ArrayList<Message> list) {
        mDataset.clear();
        mDataset.addAll(list);
        addHeaderItem();
        notifyDataSetChanged();
    }

    /**
     * Empties the data without sending any change notification to the RecyclerView.
     */
    public void deleteAllItem() {
        mDataset.clear();
    }

    /**
     * Rows after the removed position shift down by one. Removing index 0 also removes the header
     * placeholder.
     */
    public void deleteItem(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Returns -1 for a null message or an empty list; otherwise indexOf compares with equals and
     * also gives -1 when nothing matches.
     */
    public long getPositionForMessage(Message msg) {
        if (msg == null || mDataset.size() == 0) {
            return -1;
        }
        return mDataset.indexOf(msg);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public Message getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Keeps RecyclerView's default, which reports no stable ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The null check comes first so getId is never called on the header placeholder. Only
        // position 0 can be a header or empty card; a message with id -1 anywhere else binds as a
        // normal row.
        if (position == 0 && mDataset.get(position) == null) {
            return TYPE_HEADER;
        } else if (position == 0 && mDataset.get(position).getId() == -1) {
            return TYPE_EMPTY;
        } else {
            return TYPE_ITEM;
        }
    }

    public class HeaderHolder extends BaseRecycleViewHolder {
        TextView tvTotalPost;

        public HeaderHolder(View itemView) {
            super(itemView);
            tvTotalPost = (TextView) itemView.findViewById(R.id.tv_header);
            // Bold is applied on top of the regular Roboto typeface.
            tvTotalPost.setTypeface(TypefaceUtils.getRobotoRegularTypeface(context), Typeface.BOLD);

        }

        /**
         * The count excludes the placeholder: with five entries the label is "Posts 4", or "Notes
         * 4" when isPost is false.
         */
        public void bindView() {
            // The header row itself is not counted
            tvTotalPost.setText(String.format(isPost ? "Posts %s" : "Notes %s", getItemCount() - 1));
        }
    }

    public class Holder extends BaseRecycleViewHolder implements View.OnClickListener {

        View rootview;
        ImageView profileIcon;
        TextView tvMessage;
        TextView tvTime;
        TextView tvName;
        TextView tvEmojiCount;
        TextView tvCommentCount;
        TextView tvLike;
        TextView tvComment;
        TextView tvNoteEdit;

        public Holder(View itemView) {
            super(itemView);
            this.rootview = itemView;
            profileIcon = (ImageView) itemView.findViewById(R.id.profile_pic_img_view);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_message);
            tvTime = (TextView) itemView.findViewById(R.id.msg_time_text_view);
            tvName = (TextView) itemView.findViewById(R.id.profile_name_text_view);
            tvEmojiCount = (TextView) itemView.findViewById(R.id.tvEmojiCount);
            tvCommentCount = (TextView) itemView.findViewById(R.id.tvCommentCount);
            tvLike = (TextView) itemView.findViewById(R.id.tvLike);
            tvComment = (TextView) itemView.findViewById(R.id.tvComment);
            tvNoteEdit = (TextView) itemView.findViewById(R.id.tvNoteEdit);

            tvMessage.setTypeface(TypefaceUtils.getRobotoRegularTypeface(context));
            tvName.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
            tvTime.setTypeface(TypefaceUtils.getRobotoRegularTypeface(context));
            tvLike.setTypeface(TypefaceUtils.getRobotoRegularTypeface(context));
            tvComment.setTypeface(TypefaceUtils.getRobotoRegularTypeface(context));
            tvEmojiCount.setTypeface(TypefaceUtils.getRobotoRegularTypeface(context));
            tvCommentCount.setTypeface(TypefaceUtils.getRobotoRegularTypeface(context));

            tvLike.setOnClickListener(this);
            tvComment.setOnClickListener(this);
            // A tap anywhere on the row reports the position at tap time through
            // itemClickListener. setOnItemClickListener must have been called first, because the
            // field is used without a check.
            rootview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(getPosition(), view);
                }
            });

        }

        public void bindView(int position) {
            final Message message = mDataset.get(position);
            // Both dates are formatted; the server-received date is preferred and the sort date is
            // used only when the former formats to an empty string.
            String sortDateText = SynomexHelper.convertSimpleDayFormat(message.getSortDate());
            String serverDateText = SynomexHelper.convertSimpleDayFormat(message.getServerReceivedDate());
            String dateText = TextUtils.isEmpty(serverDateText) ? sortDateText : serverDateText;
            tvTime.setText(dateText);
            tvName.setText(Utility.getValidString(message.getDisplayName()));
            // The text is truncated with a limit of 200 before being parsed as HTML.
            tvMessage.setText(Utility.fromHtml(Utility.truncate(getMessageData(message), 200)));

            String profileURL = null;
            // For the signed-in user's own messages, the avatar comes from AuthenticatedUser
            // instead of the URL stored on the message.
            if (Utility.isCurrentUser(message.sender)) {
                profileURL = AuthenticatedUser.currentUser().getProfileThumbURL();
            } else {
                profileURL = message.getProfileThumbUrl();
            }
            asyncImageLoader.displayImage(profileURL, tvName.getText().toString(), profileIcon);
            // Notes show only the edit action, while posts show the like and comment actions
            // instead.
            tvNoteEdit.setVisibility(message.isPostType() ? View.GONE : View.VISIBLE);

            tvLike.setVisibility(message.isPostType() ? View.VISIBLE : View.GONE);
            tvComment.setVisibility(message.isPostType() ? View.VISIBLE : View.GONE);

            // The tag carries this row's message to onClick, which reads it back for the emoji
            // popup.
            tvLike.setTag(message);

            // Counts are read from the DAOs on every bind. Each count view is hidden when its
            // value is zero.
            int totalCountOfReaction = ReactionDAO.getTotalCountOfReaction(message.messageId);
            int totalCountOfComment = PostCommentDAO.getTotalCountOfComment(message.messageId);
            tvEmojiCount.setText(String.format("%s", totalCountOfReaction));
            tvCommentCount.setText(String.format("%s", totalCountOfComment));

            tvEmojiCount.setVisibility(totalCountOfReaction > 0 ? View.VISIBLE : View.GONE);
            tvCommentCount.setVisibility(totalCountOfComment > 0 ? View.VISIBLE : View.GONE);

            // A fresh listener is set on each bind so it captures this row's message rather than
            // one from an earlier bind of a recycled holder.
            tvNoteEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    LogUtility.saveEventClickInfo(TAG + ", onClick(), Note edit");
                    UserCommunicationActivity.openPostOrNoteWindow((Activity) context, message, false);
                }
            });
        }


        @Override
        public void onClick(View view) {
            // Routing depends on which child view was tapped.
            switch (view.getId()) {
                case R.id.tvLike:
                    LogUtility.saveEventClickInfo(TAG + ", onClick(), Like view");
                    chatManager.showEmojiPopupDialog(rootview, (Message) view.getTag());
                    break;

                case R.id.tvComment:
                    LogUtility.saveEventClickInfo(TAG + ", onClick(), comment view");
                    // The flag on the shared ChatManager is set before falling into the item
                    // click, so it is already set when the listener runs.
                    chatManager.canOpenKeypad = true;
                    // falls through to the item click
                case R.id.tvNoteEdit:
                    itemClickListener.onItemClick(getPosition(), view);
                    break;

            }
        }
    }


    public class EmptyCardviewHolder extends BaseRecycleViewHolder {

        private TextView tvPostOrNote;
        private ImageView icon;
        private TextView buttonNew;

        public EmptyCardviewHolder(View itemView) {
            super(itemView);
            tvPostOrNote = (TextView) itemView.findViewById(R.id.tv_no_post_or_note);
            tvPostOrNote.setTypeface(TypefaceUtils.getRobotoRegularTypeface(context));
            icon = (ImageView) itemView.findViewById(R.id.im_post_or_note);
            buttonNew = (TextView) itemView.findViewById(R.id.buttonNew);
        }

        public void bindView(int position) {
            // Built from a placeholder message at position 0, whose post type and user info choose
            // the texts, icon and button.
            final Message message = getItem(position);
            int resID = 0;
            if (message.isPostType()) {
                resID = R.string.no_post_available;
            } else {
                resID = R.string.no_note_available;
            }
            // The start index equals the formatted length minus the name length, so the clickable
            // span covers the last nameText.length() characters. For example, with 30 characters
            // and the name "Ana" the span covers 27 to 30. This selects the name only when the
            // format string places it last.
            String nameText = Utility.getValidString(message.getUserInfo().name).toString();
            String noPostNoteText = String.format(context.getResources().getString(resID), nameText);
            tvPostOrNote.setText(getSpannableString(noPostNoteText, noPostNoteText.length() - nameText.length()));
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            tvPostOrNote.setMovementMethod(LinkMovementMethod.getInstance());
            icon.setImageResource(message.isPostType() ? R.drawable.ic_msg_post_big : R.drawable.ic_msg_note_big);
            buttonNew.setText(Utility.getUnderlineSpanString(context.getResources().getString(message.isPostType() ? R.string.title_new_post : R.string.title_new_note)));
            buttonNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the new-post or new-note window for the user the empty card refers to.
                    Utility.launchPostOrNoteWindow((Activity) context, message.getUserInfo(), message.isPostType() ? NewPostOrNoteMessageFragment.NEW_POST : NewPostOrNoteMessageFragment.NEW_NOTE);
                }
            });
        }

        /**
         * The span runs from startIndex to the end of the text. Exclusive-exclusive flags keep
         * text inserted at either edge outside the span. Tapping the span casts context to
         * UserCommunicationActivity and switches it to fragment 0.
         */
        public SpannableString getSpannableString(final String text, final int startIndex) {
            SpannableString spannableString = new SpannableString(text);
            int endIndex = text.length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    ((UserCommunicationActivity) context).switchFragment(0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Removes the underline a ClickableSpan draws by default while keeping its
                    // other link styling.
                    ds.setUnderlineText(false);
                }

            };
            spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }


    /**
     * Receives the adapter position and the tapped view for row, comment and edit taps.
     */
    public interface ItemClickListener {
        public void onItemClick(int position, View view);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Common base type so onCreateViewHolder and onBindViewHolder can handle all three row kinds
     * through one signature.
     */
    public class BaseRecycleViewHolder extends RecyclerView.ViewHolder {
        public BaseRecycleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
