/*
 * A FlowLayout that shows a message's stored reactions as emoji chips, each with its count.
 * bindView rebuilds the children from ReactionDAO for the given message. Tapping a chip attaches
 * that reaction, with the current user's id, to the message and sends it through ChatManager; a
 * long press opens ReactionDialogFragment for the message id. The layout and an optional separator
 * view are made visible only when at least one chip was added.
 */
package com.synomex.widgets;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.synomex.R;
import com.synomex.dao.ReactionDAO;
import com.synomex.emoji.EmojiconTextView;
import com.synomex.fragment.ReactionDialogFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.model.dto.Reaction;
import com.synomex.model.dto.ReactionDetails;
import com.synomex.service.ChatManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.TypefaceUtils;

import java.util.ArrayList;

public class ReactionLayout extends FlowLayout {

	private static final int REACTION_VIEW_PADDING_DIPS = 4;
	private static final int REACTION_VIEW_TEXT_SIZE_SP = 12;
	private static final int TITLE_OFFSET_DIPS = 24;
	/**
	 * This is the last bound message. The chip listeners read this field when they fire, so they
	 * always act on the message bound most recently.
	 */
	private Message mMessage;
	
	public ReactionLayout(Context context) {
		this(context, null);
	}
	public ReactionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
        // The attribute set is not read; init only zeroes the padding.
        setPadding(0, 0, 0, 0);
	}

	private void setSeparatorViewVisibility(View view,boolean isShow) {
		if(view != null) {
			view.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}
	
	public void bindView(final Message rootMessage,View separatorView) {
		// On null the layout and separator are hidden, but earlier children and mMessage are not
		// cleared.
		if(rootMessage == null) {
			setVisibility(View.GONE);
			setSeparatorViewVisibility(separatorView, false);
			return;
		}
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));
		// Clearing first stops a rebind, such as a recycled list row, from stacking chips from an
		// earlier message.
		this.removeAllViews(); 
		mMessage = rootMessage;
		try {
			// Stored reactions are loaded only when the message records added actions or is a
			// post.
			if(rootMessage.getAddedAction() > 0 || rootMessage.isPostType()) {
				ArrayList<Reaction> reactionList = ReactionDAO.getStoredReactionList(getContext(), rootMessage.getMessageId());
				if(reactionList != null) {
					for(Reaction reaction : reactionList) {
						EmojiconTextView reactionView = createReactionView(getContext());
						// A view is created for every reaction, but reactions with a zero count
						// are never added.
						if(reaction.getCount() > 0) {
							reactionView.setTag(reaction);
							// Example: a reaction string R with count 3 is shown as "R  3", with
							// two spaces between them.
							reactionView.setText(String.format("%s  %s", reaction.getReaction(), reaction.getCount()));
							reactionView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Reaction reactionObject = (Reaction) view.getTag();
									ReactionDetails details = new ReactionDetails();
									// The reaction's row id is narrowed to int and paired with the
									// current user's id before being attached to the message.
									details.setReactionId((int) reactionObject.getRowId());
									details.setUserId(AuthenticatedUser.currentUser().getUserId());
									reactionObject.setReactionDetails(details);
									mMessage.setReaction(reactionObject);
									ChatManager.getInstance(getContext()).sendReaction(mMessage);
									String event = "ReactionLayout , onClick(), " + reactionObject.getReactionDetails().getReactionId();
									LogUtility.saveEventClickInfo(event);
								}
							});
							reactionView.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View view) {
									showReactionDialogFragment(mMessage.getMessageId());
									String event = "ReactionLayout , onLongClick()";
									LogUtility.saveEventClickInfo(event);
									// Returning true consumes the long press, so the click
									// listener does not also send a reaction.
									return true;
								}
							});
							addView(reactionView);
						}
					}
					if(reactionList.size() > 0) {
						// "more" view is built but not added to the layout
						EmojiconTextView moreView = createReactionView(getContext());
						moreView.setText("☺️ ");
						moreView.setTag(rootMessage);
						moreView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
					}
				}
			}
		} catch(Exception e) { e.printStackTrace(); }
		// This runs even after an exception in the loop, so whatever chips were added before the
		// failure decide the visibility.
		setVisibility(getChildCount() > 0 ? View.VISIBLE : View.GONE);
		setSeparatorViewVisibility(separatorView, getChildCount() > 0 ? true : false);
	}
	
	private void onLongClick(View view) {
		showReactionDialogFragment(mMessage.getMessageId());
	}
	
	private void showReactionDialogFragment(String messageId) {
		// The cast requires the view to sit in an Activity context; any other context throws
		// ClassCastException.
		FragmentManager mFragmentManager = ((Activity) getContext()).getFragmentManager();
		ReactionDialogFragment reactionDialogFragment = new ReactionDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putString("messageId", messageId);
		reactionDialogFragment.setArguments(arguments);
		reactionDialogFragment.show(mFragmentManager, "dialog");
	}
	
	/**
	 * Code points up to 0xFFFF fit one char; larger ones are turned into a surrogate pair by
	 * Character.toChars.
	 */
	public String newString(int codePoint) {
		if (Character.charCount(codePoint) == 1) {
			return String.valueOf((char) codePoint);
		} else {
			return new String(Character.toChars(codePoint));
		}
	}
	
	private EmojiconTextView createReactionView(Context context) {
		EmojiconTextView textView = new EmojiconTextView(context);
		textView.setGravity(Gravity.CENTER);
		// The emoji glyph size is 16 dp converted to pixels, independent of the 12 sp text size.
		textView.setEmojiconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics()));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, REACTION_VIEW_TEXT_SIZE_SP);
		textView.setTypeface(TypefaceUtils.getRobotoRegularTypeface(context));
		textView.setLayoutParams(new FlowLayout.LayoutParams(8, 8));
		textView.setBackgroundResource(R.drawable.selector_action_like_item);
		textView.setFocusable(true);
		textView.setClickable(true);
		
		// Example: at density 2.0 this gives 8 px vertical padding and 12 px horizontal padding.
		int px = (int) (REACTION_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
		int padding = (int) (6 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, px, padding, px);
		return textView;
	}

}
