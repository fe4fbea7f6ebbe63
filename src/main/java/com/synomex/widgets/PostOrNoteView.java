/*
 * A TextView styled as a tappable row that labels a Message as a post or a note and, on tap, opens
 * the post/note update activity. The sequence is bindView storing the message, then onClick
 * logging the event and routing through openPostWindow or openEditNoteWindow, then getBundle
 * copying the message fields into extras for UpdatePostOrNoteMessageCompActivity. Until bindView
 * has stored a message, a tap is only logged.
 */
package com.synomex.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.UpdatePostOrNoteMessageCompActivity;
import com.synomex.constant.AppConstant;
import com.synomex.fragment.NewPostOrNoteMessageFragment;
import com.synomex.model.Message;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.TypefaceUtils;

public class PostOrNoteView extends TextView implements View.OnClickListener{
	
	/**
	 * Given in dp and converted to pixels in init using the display density.
	 */
	private static final int TEXT_VIEW_PADDING_DIPS = 4;
	private static final int TEXT_VIEW_TEXT_SIZE_SP = 14;
	private Message mPostOrNoteMessage;

	public PostOrNoteView(Context context) {
		this(context, null);
	}

	public PostOrNoteView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The shorter constructors chain into this one, so init runs exactly once whichever
	 * constructor is used.
	 */
	public PostOrNoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_VIEW_TEXT_SIZE_SP);
		setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
		setTextColor(context.getResources().getColor(R.color.color_primary));
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_next, 0);
		setOnClickListener(this);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TypedValue typedValue = new TypedValue();
	    // Resolving the theme attribute with resolveRefs true yields a drawable resource id,
	    // giving the row the theme's standard pressed or selected background.
	    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
	    setBackgroundResource(typedValue.resourceId);
		setFocusable(true);
		setClickable(true);
		setAlpha(0.87f);
		// Example: at density 3.0 this gives 12 px on top, left and bottom, while the right
		// padding is left at 0.
		int px = (int) (TEXT_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
		setPadding(px, px, 0, px);
	}
	
	public void bindView(Message rootMessage) {
		// A null message returns early, leaving any previous message, tag and text in place.
		if(rootMessage == null) return;
		this.mPostOrNoteMessage = rootMessage;
		setTag(rootMessage);
		// Anything that is not a post type gets the note label, whatever its actual type.
		int resId = rootMessage.isPostType() ? R.string.label_post : R.string.label_note;
		String text = getContext().getResources().getString(resId);
		setText(text);
	}
	
	@Override
	public void onClick(View view) {
		// The event string is built and saved even when no message is bound, so every tap leaves a
		// log entry.
		String event = "PostOrNoteView , onClick(), ";
		if(mPostOrNoteMessage == null) {
			event += "mPostOrNoteMessage object is null";
		} else {
			event += getText();
		}
		LogUtility.saveEventClickInfo(event);
		// Only post or note types open a window; any other message type is just logged.
		if(mPostOrNoteMessage != null) {
			if(mPostOrNoteMessage.isPostType()) {
				openPostWindow(view);
			} else if(mPostOrNoteMessage.isNoteType()) {
				openEditNoteWindow(view);
			}
		}
	}

	private void openPostWindow(View view) {
		// Posts go through the same path as notes, and the only difference is the TYPE_NOTE check
		// inside openEditNoteWindow.
		openEditNoteWindow(view);
	}

	private void openEditNoteWindow(View view) {
		// The activity can only be started from an Activity context; with any other context the
		// tap does nothing.
		if(getContext() instanceof Activity) {
			Bundle bundle = getBundle();
			// Only notes get the EDIT_NOTE mode and the edit-visible flag; posts are launched with
			// the base extras alone.
			if(mPostOrNoteMessage.getType() == AppConstant.MessageType.TYPE_NOTE) {
				bundle.putInt("extra_type", NewPostOrNoteMessageFragment.EDIT_NOTE);
				bundle.putBoolean("isEditVisible", true);
			}
			UpdatePostOrNoteMessageCompActivity.startActivity((Activity) getContext(), bundle);
		}
	}

	private Bundle getBundle() {
		String sortDate = SynomexHelper.convertSimpleDayFormat(mPostOrNoteMessage.getSortDate());
		String serverDate = SynomexHelper.convertSimpleDayFormat(mPostOrNoteMessage.getServerReceivedDate());
		// The server received date takes priority whenever its conversion is non-null; otherwise
		// the converted sort date is sent.
		if(serverDate != null) sortDate = serverDate;
		Bundle bundle = new Bundle();
		bundle.putString("extra_message_id", mPostOrNoteMessage.getMessageId());
		bundle.putString("extra_sender_id", mPostOrNoteMessage.getSender());
		bundle.putString("extra_target_id", mPostOrNoteMessage.getTarget());
		bundle.putString("extra_message_content", mPostOrNoteMessage.getMessageText().getMsgData());
		bundle.putInt("extra_message_type", mPostOrNoteMessage.getType());
		bundle.putInt("extra_chat_type", mPostOrNoteMessage.getChatType());
		bundle.putString("extra_message_received_date", sortDate);
		bundle.putLong("extra_message_score", mPostOrNoteMessage.messageScore);
		bundle.putInt("extra_message_added_action", mPostOrNoteMessage.addedAction);
		return bundle;
	}
}
