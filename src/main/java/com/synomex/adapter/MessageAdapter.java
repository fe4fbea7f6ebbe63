/*
 * Shows a chat conversation as list rows. Each message maps to one of twelve row view types,
 * chosen by its message type and by whether the signed-in user sent it. getView then inflates or
 * reuses a row and fills its ViewHolder. Media rows wire taps to the Uploader, Downloader and
 * AudioPlayerManager instances for their message, and those callbacks write results back into the
 * message's MessageFile so a later bind shows the new state. Audio rows share one playback record,
 * lastPlayedHolder and lastPlayedMessage, so starting one clip resets the one played before it.
 * Date headers, both inline and pinned, come from comparing each message's sort date with the sort
 * date of the item above it.
 */
package com.synomex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synomex.App;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.UserProfileActivity;
import com.synomex.WebActivity;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.backgroundtask.AsyncImagePresenter;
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
import com.synomex.utils.FileUtility;
import com.synomex.utils.LogUtility;
import com.synomex.utils.MessageThumbUtility;
import com.synomex.utils.SynomexHelper;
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
 * BaseAdapter implementation for chat screen to list messages
 * 
 */

public class MessageAdapter extends BaseAdapter implements Filterable {

	/**
	 * States that getPinnedHeaderState returns for the floating date header above the list.
	 */
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * Row view type ids. The recycler keeps one pool per id, so the ids must stay within 0 to
	 * TOTAL_VIEW_ITEM_COUNT - 1 and each id must always map to the same layout.
	 */
	private static final int CHAT_MESSAGE_SENDER_VIEW_TYPE = 0;
	private static final int CHAT_MESSAGE_RECEIVER_VIEW_TYPE = 1;
	private static final int CHAT_IMAGE_SENDER_VIEW_TYPE = 2;
	private static final int CHAT_IMAGE_RECEIVER_VIEW_TYPE = 3;
	private static final int MAP_SENDER_VIEW_TYPE = 4;
	private static final int MAP_RECEIVER_VIEW_TYPE = 5;
	private static final int SECTION_VIEW_TYPE = 6;
	private static final int CHAT_FILE_SENDER_VIEW_TYPE = 7;
	private static final int CHAT_FILE_RECEIVER_VIEW_TYPE = 8;
	private static final int CHAT_AUD_SENDER_VIEW_TYPE = 9;
	private static final int CHAT_AUD_RECEIVER_VIEW_TYPE = 10;
	private static final int SECTION_UNREAD_COUNT_VIEW_TYPE = 11;
	/**
	 * Must equal the number of distinct ids above, which run from 0 to 11.
	 */
	private static final int TOTAL_VIEW_ITEM_COUNT = 12;
	/**
	 * Tag values stored on playPauseButton, and on the seek bar under R.id.action_tag_play_pause.
	 * Each records which action the next tap or the end of a drag should perform.
	 */
	public static final String ACTION_TAG_PLAY = "play";
	public static final String ACTION_TAG_PAUSE = "pause";

	private Context mContext;
	private LayoutInflater inflater;
	private List<Message> messages;
	/**
	 * Holder and message of the audio row most recently started from its play button.
	 * updatePreviousPlayedItem, resetCurrentPlaying and stopCurrentPlayingAudioFile read them.
	 */
	private ViewHolder lastPlayedHolder = null;
	private Message lastPlayedMessage = null;
	private IMessageResendDelegate iMessageDelegate;
	/**
	 * Replaced on every loadImages call, so it is the presenter of the most recently bound image
	 * row. The download finish callbacks reuse it to reload a finished image.
	 */
	private AsyncImagePresenter presenter;
	private AsyncImageLoader asyncImageLoader;

	/**
	 * Lower-cased text set by ArrayFilter. When it is non-empty, plain text messages are drawn
	 * with that text highlighted instead of as HTML.
	 */
	private String searchedText;

	Filter mFilter;
	/**
	 * Message id whose row setHighlightColorForRootView paints with the search-hit background.
	 */
	private String searchMsgId;

	public void setIMessageDelegate(IMessageResendDelegate iMessageDelegate) {
		this.iMessageDelegate = iMessageDelegate;
	}

	public void setSearchMsgId(String id) {
		this.searchMsgId = id;
	}

	/**
	 * Keeps the caller's list by reference, so addListItem, deleteMessage and sorting change the
	 * caller's list as well.
	 */
	public MessageAdapter(Context mContext, List<Message> messages) {
		this.mContext = mContext;
		this.messages = messages;
		this.inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list shows nothing instead of failing.
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return TOTAL_VIEW_ITEM_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// The sender test uses TextUtils.equals, which also treats two null ids as equal. For
		// example, a TYPE_IMAGE message from another user returns CHAT_IMAGE_RECEIVER_VIEW_TYPE
		// (3). An activity message returns SECTION_VIEW_TYPE for either side. A new SynomexPref is
		// built on every call.
		Message msg = (Message) getItem(position);
		SynomexPref pref = new SynomexPref(mContext);
		int viewType = msg.getType();
		boolean isCurrentUserSender = TextUtils.equals(msg.getSender(),
				pref.getUserId());

		if (!isCurrentUserSender) {
			switch (viewType) {
			case AppConstant.MessageType.TYPE_MESSAGE:
			case AppConstant.MessageType.TYPE_POST:
			case AppConstant.MessageType.TYPE_NOTE:
			case AppConstant.MessageType.TYPE_MAP_APP:
				return CHAT_MESSAGE_RECEIVER_VIEW_TYPE;
			case AppConstant.MessageType.TYPE_IMAGE:
			case AppConstant.MessageType.TYPE_VIDEO:
				return CHAT_IMAGE_RECEIVER_VIEW_TYPE;
			case AppConstant.MessageType.TYPE_LOCATION:
				return MAP_RECEIVER_VIEW_TYPE;
			case AppConstant.MessageType.TYPE_ACTIVTY:
				return SECTION_VIEW_TYPE;
			case AppConstant.MessageType.TYPE_FILE:
				return CHAT_FILE_RECEIVER_VIEW_TYPE;
			case AppConstant.MessageType.TYPE_AUDIO:
				return CHAT_AUD_RECEIVER_VIEW_TYPE;
			}
		} else {
			switch (viewType) {
			case AppConstant.MessageType.TYPE_MESSAGE:
			case AppConstant.MessageType.TYPE_POST:
			case AppConstant.MessageType.TYPE_NOTE:
			case AppConstant.MessageType.TYPE_MAP_APP:
				return CHAT_MESSAGE_SENDER_VIEW_TYPE;
			case AppConstant.MessageType.TYPE_IMAGE:
			case AppConstant.MessageType.TYPE_VIDEO:
				return CHAT_IMAGE_SENDER_VIEW_TYPE;
			case AppConstant.MessageType.TYPE_LOCATION:
				return MAP_SENDER_VIEW_TYPE;
			case AppConstant.MessageType.TYPE_ACTIVTY:
				return SECTION_VIEW_TYPE;
			case AppConstant.MessageType.TYPE_FILE:
				return CHAT_FILE_SENDER_VIEW_TYPE;
			case AppConstant.MessageType.TYPE_AUDIO:
				return CHAT_AUD_SENDER_VIEW_TYPE;
			}
		}

		// Reached only when the message type matched none of the cases above. An unmatched message
		// without an unread count gets -1, which no case in getView handles, so getView returns
		// convertView unchanged.
		if (msg.hasUnreadCount)
			return SECTION_UNREAD_COUNT_VIEW_TYPE;
		return -1;
	}

	/**
	 * The server received date wins whenever its formatted form is non-empty; otherwise the local
	 * sort date is used.
	 */
	public String getSectionDateFormat(Message message) {
		String date = SynomexHelper.convertSimpleDayFormatSectionDate(message
				.getSortDate());
		String sdate = SynomexHelper
				.convertSimpleDayFormatSectionDate(message
						.getServerReceivedDate());
		if (!TextUtils.isEmpty(sdate))
			date = sdate;
		return date;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Formats both timestamps up front. Sender rows show the send time, and receiver rows show
		// the server time.
		Message msg = messages.get(position);
		String sendDate = SynomexHelper.calculateDateTime(msg.getSortDate());
		String serverReceivedDate = SynomexHelper
				.calculateDateTime(msg.getServerReceivedDate());
		// Falls back to the send time for received rows that have no server timestamp yet.
		if (serverReceivedDate == null || serverReceivedDate.isEmpty())
			serverReceivedDate = sendDate;
		String sectionDate = getSectionDateFormat(msg);
		ViewHolder holder = null;
		View v = convertView;
		int type = getItemViewType(position);
		int imageSize = getImageSize();
		switch (type) {
		case CHAT_MESSAGE_SENDER_VIEW_TYPE:
			if (v == null) {
				// With a null root, the attach flag has no effect and inflate returns the new row
				// itself.
				v = inflater.inflate(
						com.synomex.R.layout.chat_message_row_sender, null,
						true);
				holder = new ViewHolder();

				// layout direction 2 shows the sender's rows on the left
				if (AuthenticatedUser.currentUser().getChatLayoutDirection() == 2) {
					// The receiver layout replaces the view inflated just above. Every holder
					// field below is then looked up in that layout, and the row gets the blue
					// bubble.
					v = inflater
							.inflate(com.synomex.R.layout.chat_message_row_receiver, null, true);
					holder.chatRowItemLayout = (RelativeLayout) v.findViewById(com.synomex.R.id.chatRowItemLayout);
					holder.chatRowItemLayout.setBackgroundResource(com.synomex.R.drawable.bubble_blue);
				}
				holder.messageContent = (TextView) v
						.findViewById(R.id.chatContent);
				holder.messageTime = (TextView) v
						.findViewById(com.synomex.R.id.dateTimeChatScreen);
				holder.reactionLayout = (ReactionLayout) v
						.findViewById(com.synomex.R.id.reactionView);
				holder.likeEmoji = (ImageView) v.findViewById(R.id.likeEmoji);
				holder.seperator = v.findViewById(R.id.seperator);
				holder.resendButton = (ImageButton) v
						.findViewById(com.synomex.R.id.resend_button);
				holder.chatMsgLayout = (LinearLayout) v
						.findViewById(com.synomex.R.id.chatLayout);
				holder.msgViaEmail = (TextView) v
						.findViewById(com.synomex.R.id.via_email);
				// These two bottom views are created in code and appended once per new row.
				// bindViewByMessageType only toggles their visibility on later binds.
				holder.postOrNoteView = new PostOrNoteView(mContext);
				holder.mapAppView = new MapAppView(mContext);
				holder.chatMsgLayout.addView(holder.postOrNoteView);
				holder.chatMsgLayout.addView(holder.mapAppView);
				holder.noteUpdateByName = (TextView) v.findViewById(R.id.noteUpdateByName);
				// Sets typefaces only on the fields this layout filled, since setTextTypeFace
				// checks each one for null.
				holder.setTextTypeFace(mContext);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// Passing isSender true selects the larger sender minimum widths in
			// setMessageViaEmailView.
			setMessageViaEmailView(holder, msg.isMail(), true);
			setMessageContentToView(holder, msg);
			setNoteUpdateByNameVisibility(holder, msg);

			holder.messageTime.setText(sendDate);
			// The status icon (sent, delivered and so on, as chosen by SynomexHelper) is drawn to
			// the left of the time.
			int statusResID = SynomexHelper.getMessageStatusResID(msg);
			Drawable img = mContext.getResources().getDrawable(statusResID);
			holder.messageTime.setCompoundDrawablesWithIntrinsicBounds(img,
					null, null, null);
			// Clears the two-line limit and ellipsis that bindPostOrNoteView may have left on a
			// recycled row. This must run before bindViewByMessageType, which applies them again
			// for notes and posts.
			holder.messageContent.setMaxLines(Integer.MAX_VALUE);
			holder.messageContent.setMinLines(0);
			holder.messageContent.setEllipsize(null);
			holder.bindViewByMessageType(msg);
			holder.bindReactionView(msg);
			holder.showLikeEmoji(msg);
			setHighlightColorForRootView(v, msg);
			break;
		case CHAT_IMAGE_SENDER_VIEW_TYPE:
			if (v == null) {
				v = inflater
						.inflate(
								com.synomex.R.layout.chat_image_row_sender,
								null, true);
				holder = new ViewHolder();
				// Direction 2 swaps in the left-aligned sender layout and discards the view
				// inflated above.
				if (AuthenticatedUser.currentUser().getChatLayoutDirection() == 2) {
					v = inflater
							.inflate(com.synomex.R.layout.chat_image_row_sender_lft, null, true);
				}
				holder.messageTime = (TextView) v
						.findViewById(com.synomex.R.id.dateTimeChatScreen);
				holder.deliveredStatus = (TextView) v
						.findViewById(com.synomex.R.id.deliveredStatus);
				holder.photoView = (ImageView) v
						.findViewById(com.synomex.R.id.photo_view);
				holder.progressView = v
						.findViewById(com.synomex.R.id.progress_bar_view);
				holder.progressBar = (ProgressWheel) holder.progressView
						.findViewById(com.synomex.R.id.progressBar);
				holder.cancelButton = (ImageView) holder.progressView
						.findViewById(com.synomex.R.id.cancelButton);
				holder.uploadOrDownloadButton = (ImageView) v
						.findViewById(com.synomex.R.id.uploadOrDownload_button);
				holder.photoFrameLayout = (FrameLayout) v
						.findViewById(com.synomex.R.id.upload_photo_layout);
				holder.videoIconAndTime = (TextView) v
						.findViewById(com.synomex.R.id.videoIconAndTime);
				holder.fileName = (TextView) v
						.findViewById(com.synomex.R.id.file_name);
				holder.fileCaption = (TextView) v
						.findViewById(com.synomex.R.id.file_caption);
				holder.setTextTypeFace(mContext);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.messageTime.setText(sendDate);
			int statusId = SynomexHelper.getMessageStatusResID(msg);
			Drawable statusImg = mContext.getResources()
					.getDrawable(statusId);
			holder.deliveredStatus.setCompoundDrawablesWithIntrinsicBounds(null,
					null, statusImg, null);
			holder.deliveredStatus.setVisibility(View.VISIBLE);
			// The duration badge is shown only for video. setFileNameAndSize runs afterwards and,
			// for images, makes the badge visible and overwrites it with the file size.
			holder.videoIconAndTime
					.setVisibility((msg.getType() == AppConstant.MessageType.TYPE_VIDEO) ? View.VISIBLE
							: View.GONE);
			holder.videoIconAndTime.setText(Utility.getDuration(msg
					.getMessageFile().getDuration()));
			setFileNameAndSize(holder, msg);
			setFileCaption(holder, msg);

			handleHideAndShowUploadControl(holder, msg);
			// Listeners capture this final copy because holder is reassigned inside the method.
			final ViewHolder innerHolder = holder;
			holder.uploadOrDownloadButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							performActionOnUploadButton(innerHolder, msg);
						}
					});
			holder.photoFrameLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							performActionOnSenderRowItem(innerHolder, msg);
						}
					});
			// Binds the cancel button after the upload state so the cancel action matches it: an
			// uploaded file cancels a download, otherwise it cancels the upload.
			cancelUploadMediaTask(holder, msg);
			// Creates a new presenter for this row, and the presenter field now points at it.
			loadImages(holder, msg, imageSize);
			break;

		case CHAT_IMAGE_RECEIVER_VIEW_TYPE:
			if (v == null) {
				v = inflater
						.inflate(
								com.synomex.R.layout.chat_image_row_receiver,
								null, true);
				holder = new ViewHolder();
				holder.displayName = (TextView) v
						.findViewById(com.synomex.R.id.displayName);
				holder.userName = (TextView) v
						.findViewById(com.synomex.R.id.userName);
				holder.messageTime = (TextView) v
						.findViewById(com.synomex.R.id.dateTimeChatScreen);
				holder.photoView = (ImageView) v
						.findViewById(com.synomex.R.id.photo_view);
				holder.downloadButton = (ImageView) v
						.findViewById(com.synomex.R.id.download_button);
				holder.progressView = v
						.findViewById(com.synomex.R.id.progress_bar_view);
				holder.progressBar = (ProgressWheel) holder.progressView
						.findViewById(com.synomex.R.id.progressBar);
				holder.cancelButton = (ImageView) holder.progressView
						.findViewById(com.synomex.R.id.cancelButton);
				holder.photoFrameLayout = (FrameLayout) v
						.findViewById(com.synomex.R.id.download_photo_layout);
				holder.videoIconAndTime = (TextView) v
						.findViewById(com.synomex.R.id.videoIconAndTime);
				holder.fileName = (TextView) v
						.findViewById(com.synomex.R.id.file_name);
				holder.fileCaption = (TextView) v
						.findViewById(com.synomex.R.id.file_caption);
				holder.setTextTypeFace(mContext);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.messageTime.setText(serverReceivedDate);
			holder.userName.setVisibility(View.GONE);
			// Uses the display name, then the sender username, then an empty string.
			holder.displayName.setText(TextUtils.isEmpty(msg.displayName) ? (TextUtils.isEmpty(msg.senderUsername)?"":msg.senderUsername) : msg.displayName);
			// Sender names appear only in chats that are not personal, where the sender is already
			// known.
			holder.displayName.setVisibility((msg.chatType == Message.CHAT_TYPE_PERSONAL) ? View.GONE : View.VISIBLE);
			holder.videoIconAndTime
					.setVisibility((msg.getType() == AppConstant.MessageType.TYPE_VIDEO) ? View.VISIBLE
							: View.GONE);
			holder.videoIconAndTime.setText(Utility.getDuration(msg
					.getMessageFile().getDuration()));
			setFileNameAndSize(holder, msg);
			setFileCaption(holder, msg);

			// Chooses between the progress wheel and the download button from the file's download
			// state.
			handleHideAndShowDownloadControl(holder, msg);
			final ViewHolder holder1 = holder;
			holder.downloadButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							performActionOnDownloadButton(holder1, msg);
						}
					});
			holder.photoFrameLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							performActionOnReceiverRowItem(holder1, msg);
						}
					});

			cancelDownloadMediaTask(holder, msg);
			loadImages(holder, msg, imageSize);
			break;
		case CHAT_MESSAGE_RECEIVER_VIEW_TYPE:
			if (v == null) {
				v = inflater
						.inflate(
								com.synomex.R.layout.chat_message_row_receiver,
								null, true);
				holder = new ViewHolder();
				holder.displayName = (TextView) v
						.findViewById(com.synomex.R.id.displayName);
				holder.messageContent = (TextView) v
						.findViewById(com.synomex.R.id.chatContent);
				holder.messageTime = (TextView) v
						.findViewById(com.synomex.R.id.dateTimeChatScreen);
				holder.reactionLayout = (ReactionLayout) v
						.findViewById(com.synomex.R.id.reactionView);
				holder.seperator = v.findViewById(R.id.seperator);
				holder.chatMsgLayout = (LinearLayout) v
						.findViewById(com.synomex.R.id.chatLayout);
				holder.msgViaEmail = (TextView) v
						.findViewById(com.synomex.R.id.via_email);
				holder.likeEmoji = (ImageView) v.findViewById(R.id.likeEmoji);
				holder.postOrNoteView = new PostOrNoteView(mContext);
				holder.mapAppView = new MapAppView(mContext);
				holder.chatMsgLayout.addView(holder.postOrNoteView);
				holder.chatMsgLayout.addView(holder.mapAppView);
				holder.noteUpdateByName = (TextView) v.findViewById(R.id.noteUpdateByName);
				holder.setTextTypeFace(mContext);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			setMessageViaEmailView(holder, msg.isMail(), false);
			setMessageContentToView(holder, msg);
			setNoteUpdateByNameVisibility(holder, msg);

			holder.messageTime.setText(serverReceivedDate);
			holder.displayName.setText(TextUtils.isEmpty(msg.displayName) ? (TextUtils.isEmpty(msg.senderUsername)?"":msg.senderUsername) : msg.displayName);
			holder.displayName.setVisibility((msg.chatType == Message.CHAT_TYPE_PERSONAL) ? View.GONE : View.VISIBLE);
			holder.messageContent.setMaxLines(Integer.MAX_VALUE);
			holder.messageContent.setMinLines(0);
			holder.messageContent.setEllipsize(null);

			// bind view if message is of action type
			holder.bindViewByMessageType(msg);

			holder.bindReactionView(msg);
			holder.showLikeEmoji(msg);
			setHighlightColorForRootView(v, msg);
			break;
		case CHAT_FILE_SENDER_VIEW_TYPE:
			if (v == null) {
				v = inflater
						.inflate(
								com.synomex.R.layout.chat_file_row_sender,
								null, true);
				holder = new ViewHolder();
				if (AuthenticatedUser.currentUser().getChatLayoutDirection() == 2) {
					v = inflater.inflate(com.synomex.R.layout.chat_file_row_sender_lft, null, true);
				}

				holder.messageTime = (TextView) v
						.findViewById(com.synomex.R.id.dateTimeChatScreen);
				holder.deliveredStatus = (TextView) v
						.findViewById(com.synomex.R.id.deliveredStatus);
				holder.photoView = (ImageView) v
						.findViewById(com.synomex.R.id.photo_view);
				holder.progressView = v
						.findViewById(com.synomex.R.id.progress_bar_view);
				holder.progressBar = (ProgressWheel) holder.progressView
						.findViewById(com.synomex.R.id.progressBar);
				holder.cancelButton = (ImageView) holder.progressView
						.findViewById(com.synomex.R.id.cancelButton);
				holder.uploadOrDownloadButton = (ImageView) v
						.findViewById(com.synomex.R.id.uploadOrDownload_button);
				holder.photoFrameLayout = (FrameLayout) v
						.findViewById(com.synomex.R.id.upload_photo_layout);
				holder.videoIconAndTime = (TextView) v
						.findViewById(com.synomex.R.id.videoIconAndTime);
				holder.fileName = (TextView) v
						.findViewById(com.synomex.R.id.file_name);
				holder.setTextTypeFace(mContext);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.messageTime.setText(sendDate);
			int fileStatusResID = SynomexHelper.getMessageStatusResID(msg);
			Drawable imgStatus = mContext.getResources()
					.getDrawable(fileStatusResID);
			holder.deliveredStatus.setCompoundDrawablesWithIntrinsicBounds(null,
					null, imgStatus, null);
			holder.deliveredStatus.setVisibility(View.VISIBLE);
			holder.videoIconAndTime
					.setVisibility((msg.getType() == AppConstant.MessageType.TYPE_VIDEO || msg
							.getType() == AppConstant.MessageType.TYPE_AUDIO) ? View.VISIBLE
							: View.GONE);
			holder.videoIconAndTime.setText(Utility.getDuration(msg
					.getMessageFile().getDuration()));
			setFileNameAndSize(holder, msg);

			handleHideAndShowUploadControl(holder, msg);
			final ViewHolder holderOne = holder;
			holder.uploadOrDownloadButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							performActionOnUploadButton(holderOne, msg);
						}
					});
			holder.photoFrameLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							performActionOnSenderRowItem(holderOne, msg);
						}
					});
			cancelUploadMediaTask(holder, msg);

			// Picks the thumbnail from the local path when one exists, otherwise from the stored
			// file name.
			holder.photoView
					.setImageResource(MessageThumbUtility
							.getThumResIDForFileName(getFileNameFromMessageFile(msg
									.getMessageFile())));
			break;

		case CHAT_FILE_RECEIVER_VIEW_TYPE:
			if (v == null) {
				v = inflater
						.inflate(
								com.synomex.R.layout.chat_file_row_receiver,
								null, true);
				holder = new ViewHolder();
				holder.displayName = (TextView) v
						.findViewById(com.synomex.R.id.displayName);
				holder.userName = (TextView) v
						.findViewById(com.synomex.R.id.userName);
				holder.messageTime = (TextView) v
						.findViewById(com.synomex.R.id.dateTimeChatScreen);
				holder.photoView = (ImageView) v
						.findViewById(com.synomex.R.id.photo_view);
				holder.downloadButton = (ImageView) v
						.findViewById(com.synomex.R.id.download_button);
				holder.progressView = v
						.findViewById(com.synomex.R.id.progress_bar_view);
				holder.progressBar = (ProgressWheel) holder.progressView
						.findViewById(com.synomex.R.id.progressBar);
				holder.cancelButton = (ImageView) holder.progressView
						.findViewById(com.synomex.R.id.cancelButton);
				holder.photoFrameLayout = (FrameLayout) v
						.findViewById(com.synomex.R.id.download_photo_layout);
				holder.videoIconAndTime = (TextView) v
						.findViewById(com.synomex.R.id.videoIconAndTime);
				holder.fileName = (TextView) v
						.findViewById(com.synomex.R.id.file_name);
				holder.setTextTypeFace(mContext);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.messageTime.setText(serverReceivedDate);
			holder.userName.setVisibility(View.GONE);
			holder.displayName.setText(TextUtils.isEmpty(msg.displayName) ? (TextUtils.isEmpty(msg.senderUsername)?"":msg.senderUsername) : msg.displayName);
			holder.displayName.setVisibility((msg.chatType == Message.CHAT_TYPE_PERSONAL) ? View.GONE : View.VISIBLE);
			holder.videoIconAndTime
					.setVisibility((msg.getType() == AppConstant.MessageType.TYPE_VIDEO || msg
							.getType() == AppConstant.MessageType.TYPE_AUDIO) ? View.VISIBLE
							: View.GONE);
			holder.videoIconAndTime.setText(Utility.getDuration(msg
					.getMessageFile().getDuration()));
			setFileNameAndSize(holder, msg);

			handleHideAndShowDownloadControl(holder, msg);
			final ViewHolder holderTwo = holder;
			holder.downloadButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							performActionOnDownloadButton(holderTwo, msg);
						}
					});
			holder.photoFrameLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							performActionOnReceiverRowItem(holderTwo, msg);
						}
					});

			cancelDownloadMediaTask(holder, msg);

			// Receiver file rows always take the thumbnail from the stored file name, even after a
			// download has set a path.
			holder.photoView.setImageResource(MessageThumbUtility
					.getThumResIDForFileName(msg.getMessageFile().getFileName()));

			break;
		case MAP_SENDER_VIEW_TYPE:
			if (v == null) {
				v = inflater.inflate(
						com.synomex.R.layout.chat_map_row_sender, null,
						true);
				holder = new ViewHolder();
				holder.messageTime = (TextView) v
						.findViewById(com.synomex.R.id.dateTimeChatScreen);
				holder.deliveredStatus = (TextView) v
						.findViewById(com.synomex.R.id.deliveredStatus);
				holder.photoView = (ImageView) v
						.findViewById(com.synomex.R.id.photo_view);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.messageTime.setText(sendDate);
			holder.deliveredStatus.setVisibility(View.VISIBLE);
			// Location rows show a fixed map drawable and render no coordinates.
			holder.photoView.setImageResource(R.drawable.map);
			break;
		case MAP_RECEIVER_VIEW_TYPE:
			if (v == null) {
				v = inflater.inflate(
						com.synomex.R.layout.chat_map_row_receiver, null,
						true);
				holder = new ViewHolder();
				holder.messageTime = (TextView) v
						.findViewById(com.synomex.R.id.dateTimeChatScreen);
				holder.deliveredStatus = (TextView) v
						.findViewById(com.synomex.R.id.deliveredStatus);
				holder.photoView = (ImageView) v
						.findViewById(com.synomex.R.id.photo_view);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.messageTime.setText(sendDate);
			// Received location rows hide the delivery status, while sender rows show it.
			holder.deliveredStatus.setVisibility(View.GONE);
			holder.photoView.setImageResource(R.drawable.map);
			break;
		case SECTION_VIEW_TYPE:
			if (v == null) {
				v = inflater
						.inflate(com.synomex.R.layout.chat_section_row_view,
								null, true);
				holder = new ViewHolder();
				holder.messageContent = (TextView) v
						.findViewById(com.synomex.R.id.section_text);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// When there is no message text, the recycled row keeps its previous text.
			if (msg.getMessageText() != null)
				holder.messageContent.setText(msg.getMessageText().getMsgData());
			break;

		case CHAT_AUD_RECEIVER_VIEW_TYPE:
			if (v == null) {
				v = inflater.inflate(
						com.synomex.R.layout.chat_audio_file_row_receiver, null, true);
				holder = new ViewHolder();
				holder.displayName = (TextView) v
						.findViewById(com.synomex.R.id.displayName);
				holder.userName = (TextView) v
						.findViewById(com.synomex.R.id.userName);
				holder.messageTime = (TextView) v
						.findViewById(com.synomex.R.id.dateTimeChatScreen);
				holder.photoView = (ImageView) v
						.findViewById(com.synomex.R.id.photo_view);
				holder.downloadButton = (ImageView) v
						.findViewById(com.synomex.R.id.download_button);
				holder.progressView = v
						.findViewById(com.synomex.R.id.progress_bar_view);
				holder.progressBar = (ProgressWheel) holder.progressView
						.findViewById(com.synomex.R.id.progressBar);
				holder.cancelButton = (ImageView) holder.progressView
						.findViewById(com.synomex.R.id.cancelButton);
				holder.photoFrameLayout = (FrameLayout) v
						.findViewById(com.synomex.R.id.download_photo_layout);
				holder.videoIconAndTime = (TextView) v
						.findViewById(com.synomex.R.id.videoIconAndTime);
				holder.fileName = (TextView) v
						.findViewById(com.synomex.R.id.file_name);
				holder.setTextTypeFace(mContext);

				holder.playPauseButton = (ImageButton) v.findViewById(com.synomex.R.id.playPauseButton);
				holder.seekBarPlayer = (SeekBar) v.findViewById(com.synomex.R.id.seekBarPlayer);

				// A new audio row starts in the state where the next tap plays.
				holder.playPauseButton.setTag(ACTION_TAG_PLAY);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.messageTime.setText(serverReceivedDate);
			holder.userName.setVisibility(View.GONE);
			holder.displayName.setText(TextUtils.isEmpty(msg.displayName) ? (TextUtils.isEmpty(msg.senderUsername)?"":msg.senderUsername) : msg.displayName);
			holder.displayName.setVisibility((msg.chatType == Message.CHAT_TYPE_PERSONAL) ? View.GONE : View.VISIBLE);
			holder.videoIconAndTime
					.setVisibility((msg.getType() == AppConstant.MessageType.TYPE_VIDEO || msg
							.getType() == AppConstant.MessageType.TYPE_AUDIO) ? View.VISIBLE
							: View.GONE);

			// downloaded: show duration or play position, otherwise the file size
			if (msg.getMessageFile().getDownloadFinishDate() > 0) {
				holder.videoIconAndTime
				.setText(msg.getCurrentPlayingPosition() == 0 ? (Utility
						.getDuration(msg.getMessageFile().getDuration())) : (Utility.getDuration(msg.getCurrentPlayingPosition())));
			} else {
				// Before the download finishes, the badge shows a size: the server content size
				// when no local file exists, otherwise the size of the partial or local file.
				if (TextUtils.isEmpty(msg.getMessageFile().getPath())) {
					holder.videoIconAndTime
							.setText(FileUtility
									.readableFileSize(msg.getMessageFile()
											.getContentSize()));
				} else {
					holder.videoIconAndTime.setText(FileUtility
							.readableFileSize(FileUtility.getFileSize(msg
									.getMessageFile().getPath())));
				}

			}

			// Restores the seek bar from the position stored on the message, so a rebound row
			// resumes where playback left off.
			setSeekBarValues(holder, msg);
			setFileNameAndSize(holder, msg);

			handleHideAndShowDownloadControl(holder, msg);
			final ViewHolder holderAudioReceiver = holder;
			holder.downloadButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							performActionOnDownloadButton(holderAudioReceiver, msg);
						}
					});
			holder.photoFrameLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							performActionOnReceiverRowItem(holderAudioReceiver, msg);
						}
					});

			cancelDownloadMediaTask(holder, msg);

			holder.photoView.setImageDrawable(mContext.getResources().getDrawable(
					MessageThumbUtility.getThumResIDForFileName(msg
							.getMessageFile().getFileName())));

			// Both audio listeners are rebound on every getView so they capture the message now
			// shown in this row.
			onPlayPauseClickHandler(holder, msg);
			onSeekChangedListener(holder, msg);

			break;
		case CHAT_AUD_SENDER_VIEW_TYPE:
			if (v == null) {
				v = inflater
						.inflate(
								 com.synomex.R.layout.chat_audio_file_row_sender,
								null, true);
				holder = new ViewHolder();
				if (AuthenticatedUser.currentUser().getChatLayoutDirection() == 2) {
					v = inflater
							.inflate(com.synomex.R.layout.chat_audio_file_row_sender_lft, null, true);
				}
				holder.messageTime = (TextView) v
						.findViewById(com.synomex.R.id.dateTimeChatScreen);
				holder.deliveredStatus = (TextView) v
						.findViewById(com.synomex.R.id.deliveredStatus);
				holder.photoView = (ImageView) v
						.findViewById(com.synomex.R.id.photo_view);
				holder.progressView = v
						.findViewById(com.synomex.R.id.progress_bar_view);
				holder.progressBar = (ProgressWheel) holder.progressView
						.findViewById(com.synomex.R.id.progressBar);
				holder.cancelButton = (ImageView) holder.progressView
						.findViewById(com.synomex.R.id.cancelButton);
				holder.uploadOrDownloadButton = (ImageView) v
						.findViewById(com.synomex.R.id.uploadOrDownload_button);
				holder.photoFrameLayout = (FrameLayout) v
						.findViewById(com.synomex.R.id.upload_photo_layout);
				holder.videoIconAndTime = (TextView) v
						.findViewById(com.synomex.R.id.videoIconAndTime);
				holder.fileName = (TextView) v
						.findViewById(com.synomex.R.id.file_name);

				holder.playPauseButton = (ImageButton) v.findViewById(com.synomex.R.id.playPauseButton);
				holder.seekBarPlayer = (SeekBar) v.findViewById(com.synomex.R.id.seekBarPlayer);

				holder.playPauseButton.setTag(ACTION_TAG_PLAY);
				holder.setTextTypeFace(mContext);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.messageTime.setText(sendDate);
			int statusAudId = SynomexHelper.getMessageStatusResID(msg);
			Drawable statusImage = mContext.getResources()
					.getDrawable(statusAudId);
			holder.messageTime.setCompoundDrawablesWithIntrinsicBounds(statusImage,
					null, null, null);
			holder.videoIconAndTime
					.setVisibility((msg.getType() == AppConstant.MessageType.TYPE_VIDEO || msg
							.getType() == AppConstant.MessageType.TYPE_AUDIO) ? View.VISIBLE
							: View.GONE);

			// Shows the stored playing position once playback has moved, otherwise the full
			// duration. For example, position 0 with a duration of 65000 shows the duration text.
			holder.videoIconAndTime.setText(msg
					.getCurrentPlayingPosition() == 0 ? (Utility
					.getDuration(msg.getMessageFile().getDuration()))
					: (Utility.getDuration(msg.getCurrentPlayingPosition())));
			setSeekBarValues(holder, msg);
			setFileNameAndSize(holder, msg);

			handleHideAndShowUploadControl(holder, msg);
			final ViewHolder holderAudio = holder;
			holder.uploadOrDownloadButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							performActionOnUploadButton(holderAudio, msg);
						}
					});
			holder.photoFrameLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							performActionOnSenderRowItem(holderAudio, msg);
						}
					});
			cancelUploadMediaTask(holder, msg);

			holder.photoView.setImageDrawable(mContext.getResources().getDrawable(
									MessageThumbUtility.getThumResIDForFileName(getFileNameFromMessageFile(msg.getMessageFile()))
							));

			onPlayPauseClickHandler(holder, msg);
			onSeekChangedListener(holder, msg);
			break;

		case SECTION_UNREAD_COUNT_VIEW_TYPE:
			if (v == null) {
				v = inflater
						.inflate(com.synomex.R.layout.chat_unread_count_row_view,
								null, true);
				holder = new ViewHolder();
				holder.messageContent = (TextView) v
						.findViewById(com.synomex.R.id.section_text);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// The typeface is set on every bind, not only when the row is created.
			holder.messageContent.setTypeface(TypefaceUtils
					.getRobotoMediumTypeface(mContext));
			if (msg.getMessageText() != null)
				holder.messageContent.setText(msg.getMessageText().getMsgData());
			break;
		}

		// Runs for every row type. bindSectionHeader does nothing when the layout has no
		// txtSectionHeaderDate view.
		bindSectionHeader(v, sectionDate, isNewDateSection(position));

		return v;
	}

	/**
	 * Turns horizontal paging on or off only when the adapter's context is
	 * UserCommunicationActivity. This keeps a seek bar drag from swiping the pager, and any
	 * failure is only printed.
	 */
	private void enabledOrDiabledViewPagerSwipe(boolean enabled){
		try {
			if(mContext instanceof  UserCommunicationActivity)
				((UserCommunicationActivity) mContext).getViewPager().setEnabledSwipe(enabled);
		}catch (Exception e){
			e.printStackTrace();
		}
	}



	/**
	 * The seek bar tag records whether to resume playback when the drag ends. Trace: if playing at
	 * touch, the tag goes to pause, the clip pauses and the tag flips to play; on release the clip
	 * seeks, sees play, resumes, and the tag returns to pause. If not playing, the tag stays pause
	 * and release only seeks.
	 */
	private void onSeekChangedListener(final ViewHolder holder, final Message message){

		if(holder.seekBarPlayer != null) {
			holder.seekBarPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					try {
					enabledOrDiabledViewPagerSwipe(false);
					seekBar.setTag(R.id.action_tag_play_pause, ACTION_TAG_PAUSE);
					AudioPlayerManager audioPlayer = AudioPlayerManager
							.getInstance(message);
					if (audioPlayer.isPlaying()) {
						onPause(audioPlayer, holder);
						seekBar.setTag(R.id.action_tag_play_pause, ACTION_TAG_PLAY);
					}
					}catch (Exception e){e.printStackTrace();}
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					try {
					enabledOrDiabledViewPagerSwipe(true);
					int seekPos = seekBar.getProgress();
					AudioPlayerManager audioPlayer = AudioPlayerManager
							.getInstance(message);
					audioPlayer.seekTo(seekPos);
					message.setCurrentPlayingPosition(seekPos);

					// onStartTrackingTouch always sets this tag before onStopTrackingTouch can
					// read it.
					String actionTag = seekBar.getTag(R.id.action_tag_play_pause).toString();

					if (actionTag.equalsIgnoreCase(ACTION_TAG_PLAY)) {
						onPlay(AudioPlayerManager.getInstance(message),  holder);
						seekBar.setTag(R.id.action_tag_play_pause, ACTION_TAG_PAUSE);
					}
					}catch (Exception e){e.printStackTrace();}
				}
			});
		}
	}

	/**
	 * Audio messages show the sender's profile thumbnail, with the display name passed to the
	 * loader. Other messages show the type icon chosen from the stored file name.
	 */
	private void setProfileImageIfAudioFile(ViewHolder holder, Message message) {
		if (message != null && message.getType() == AppConstant.MessageType.TYPE_AUDIO) {
			this.asyncImageLoader = new AsyncImageLoader(
					App.getInstance().getApplicationContext());
			asyncImageLoader.displayImage(message.getProfileThumbUrl(),
					Utility.getValidString(message.getDisplayName()).toString(),
					holder.photoView);
		}else{
			holder.photoView.setImageDrawable(mContext.getResources().getDrawable(
					MessageThumbUtility.getThumResIDForFileName(message.getMessageFile().getFileName())));
		}
	}

	/**
	 * On a tap, the progress listener is attached first and the previously played row is reset
	 * second. Only then is the player toggled, so the old clip is paused before the new one
	 * starts.
	 */
	private void onPlayPauseClickHandler(final ViewHolder holder, final Message message){
		holder.playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// attach progress listener, reset the previously played item, then toggle playback
				handlePlayPauseButtonV2(holder, message);
				updatePreviousPlayedItem(message);
				AudioPlayerManager audioPlayer = AudioPlayerManager.getInstance(message);
				if(audioPlayer.isPlaying()){
					onPause(audioPlayer, holder);
				} else {
					onPlay(audioPlayer, holder);
					// Only a start is recorded. A pause leaves the previous record in place.
					lastPlayedHolder = holder;
					lastPlayedMessage = message;
				}
			}
		});
	}

	/**
	 * The max is the file duration, or 100 when the duration is unknown (0 or negative). The
	 * progress is the stored position, so a clip with no duration and position 0 gets max 100 and
	 * progress 0.
	 */
	private void setSeekBarValues(final ViewHolder holder, Message message) {
		if(holder.seekBarPlayer != null) {
			holder.seekBarPlayer
					.setMax(message
							.getMessageFile().getDuration() > 0 ? (int) message
							.getMessageFile().getDuration() : 100);
			holder.seekBarPlayer
					.setProgress(message.getCurrentPlayingPosition() == 0 ? 0
							: message.getCurrentPlayingPosition());
		}
	}



	/**
	 * Keeps the icon and the tag in step. updatePreviousPlayedItem reads the tag to tell whether
	 * this row was playing.
	 */
	private void onPlay(final AudioPlayerManager audioPlayer, final ViewHolder holder){
		audioPlayer.play();
		holder.playPauseButton.setImageResource(com.synomex.R.drawable.ic_pause_black_24dp);
		holder.playPauseButton.setTag(ACTION_TAG_PAUSE);
	}

	private void onPause(final AudioPlayerManager audioPlayer, final ViewHolder holder){
		audioPlayer.pause();
		holder.playPauseButton.setImageResource(com.synomex.R.drawable.ic_play_arrow_black_24dp);
		holder.playPauseButton.setTag(ACTION_TAG_PLAY);
	}

	/**
	 * Acts only when a different message is tapped. It shows the play icon on the old row; if that
	 * row's tag says it was playing, it also rewinds its seek bar, label, player and stored
	 * position to 0. It then pauses the old player.
	 */
	private void updatePreviousPlayedItem(Message msg){
		if (lastPlayedHolder != null && msg.getMessageId() != lastPlayedMessage.getMessageId()) {
			lastPlayedHolder.playPauseButton.setImageResource(com.synomex.R.drawable.ic_play_arrow_black_24dp);
			if (lastPlayedHolder.playPauseButton.getTag().toString().equalsIgnoreCase(ACTION_TAG_PAUSE)) {
				lastPlayedHolder.seekBarPlayer.setProgress(0);
				lastPlayedHolder.videoIconAndTime
						.setText(Utility.getDuration(SynomexHelper.getVideoOrAudioDurationV3(
								App.getInstance()
										.getApplicationContext(), Uri
										.fromFile(new File(lastPlayedMessage
												.getMessageFile().getPath())),
								lastPlayedMessage.getType())));

				AudioPlayerManager.getInstance(lastPlayedMessage).seekTo(0);
				lastPlayedMessage.setCurrentPlayingPosition(0);
			}
			AudioPlayerManager.getInstance(lastPlayedMessage).pause();
		}
	}

	/**
	 * Registers this row as the player's listener. Progress is written to the seek bar, to the
	 * label and back into the message, so a rebind can restore it. On finish, everything is reset
	 * to 0 and the label shows the full duration read again from the file.
	 */
	private void handlePlayPauseButtonV2(final ViewHolder holder, final Message message) {
		try {

			AudioPlayerManager audioPlayer = AudioPlayerManager.getInstance(message);
			if (audioPlayer != null) {

				audioPlayer.setListener(new IAudioPlayerDelegate() {
					@Override
					public void progressUpdate(int progress) {
						holder.seekBarPlayer.setProgress(progress);
						holder.videoIconAndTime.setText(Utility
						.getDuration(progress));
						message.setCurrentPlayingPosition(progress);
					}

					@Override
					public void onPlayStarted(int duration, int total) {
						holder.seekBarPlayer.setMax(total);
						message.setCurrentPlayingPosition(duration);
					}

					@Override
					public void finish(Message message) {
						holder.seekBarPlayer.setProgress(0);
						holder.playPauseButton
								.setImageResource(com.synomex.R.drawable.ic_play_arrow_black_24dp);

						long durationInMillis = SynomexHelper.getVideoOrAudioDurationV2(
								mContext, Uri.fromFile(new File(message
												.getMessageFile().getPath())),
										message.getType());

						holder.videoIconAndTime.setText(Utility
								.getDuration(durationInMillis));

						message.setCurrentPlayingPosition(0);
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Prefers the local path over the stored name, and returns null when there is no file.
	 */
	private String getFileNameFromMessageFile(MessageFile messageFile) {
		if (messageFile != null) {
			if (TextUtils.isEmpty(messageFile.getPath())) {
				return messageFile.getFileName();
			} else {
				return messageFile.getPath();
			}
		}
		return null;
	}

	/**
	 * A note with an updater name says "created by" when updatedBy is empty, otherwise "last
	 * edited by". A post always shows the text for its added action. Every other type hides the
	 * line.
	 */
	private void setNoteUpdateByNameVisibility(ViewHolder holder, Message message) {
		if(message.getType() == AppConstant.MessageType.TYPE_NOTE && !TextUtils.isEmpty(message.getUpdatedByName())) {
			holder.noteUpdateByName.setVisibility(View.VISIBLE);
			String noteText = String.format(mContext.getResources().getString(Utility.isEmpty(message.getUpdatedBy())? R.string.note_create_by : R.string.note_last_edit_by), message.getUpdatedByName());
			holder.noteUpdateByName.setText(noteText);
		} else if(message.getType() == AppConstant.MessageType.TYPE_POST) {
			holder.noteUpdateByName.setVisibility(View.VISIBLE);
			String noteText = getAddedActionMsg(message);
			holder.noteUpdateByName.setText(noteText);
		} else {
			holder.noteUpdateByName.setVisibility(View.GONE);
		}
	}

	/**
	 * The caption is shown only when the file has a non-empty title. Any failure is printed and
	 * leaves the view as it was.
	 */
	private void setFileCaption(ViewHolder holder, Message msg){
		try {
			MessageFile messageFile = msg.messageFile;
			if(messageFile != null && !Utility.isEmpty(messageFile.getTitle())) {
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
	 * Action 1 gives the "liked" text, action 2 the "commented" text, and any other value the
	 * "created" text. All three are filled in with the updater's name.
	 */
	private String getAddedActionMsg(Message msg) {
		String noteText = "";
		Resources res = mContext.getResources();
		int action = msg.getAddedAction();
		switch (action) {
			default:
				noteText = String.format(res.getString(R.string.post_created_by_xx), msg.getUpdatedByName());
				break;

			case 1:
				noteText = String.format(res.getString(R.string.post_added_like_xx), msg.getUpdatedByName());
				break;
			case 2:
				noteText = String.format(res.getString(R.string.post_added_comment_xx), msg.getUpdatedByName());
				break;
		}
		return noteText;
	}

	/**
	 * The name comes from the local path, falling back to the stored name. The size is the server
	 * content size when there is no path, otherwise the size of the file on disk. Video rows get
	 * the camera icon. Image and file rows show the readable size with no icon. Audio badges are
	 * left unchanged.
	 */
	private void setFileNameAndSize(ViewHolder holder, Message msg) {
		String fileName = FileUtility.getFileName(msg.getMessageFile()
				.getPath());
		if (TextUtils.isEmpty(fileName))
			fileName = msg.getMessageFile().getFileName();
		holder.fileName.setText(TextUtils.isEmpty(fileName) ? "" : fileName);

		long fileSize = 0;
		if (TextUtils.isEmpty(msg.getMessageFile().getPath())) {
			fileSize = msg.getMessageFile().getContentSize();
		} else {
			fileSize = FileUtility.getFileSize(msg.getMessageFile().getPath());
		}

		switch (msg.getType()) {
		case AppConstant.MessageType.TYPE_VIDEO:
			holder.videoIconAndTime.setCompoundDrawablesWithIntrinsicBounds(
					com.synomex.R.drawable.ic_camera_video, 0, 0, 0);
			break;
		case AppConstant.MessageType.TYPE_IMAGE:
		case AppConstant.MessageType.TYPE_FILE:
			holder.videoIconAndTime.setVisibility(View.VISIBLE);
			holder.videoIconAndTime.setText(FileUtility
					.readableFileSize(fileSize));
			holder.videoIconAndTime.setCompoundDrawablesWithIntrinsicBounds(
					null, null, null, null);
			break;
		}
	}

	/**
	 * Only message rows have a via-email view. The minimum width in dp is 135 or 80 for a sender
	 * and 126 or 60 for a receiver, with the larger value used when the message came by mail; it
	 * is converted before use.
	 */
	private void setMessageViaEmailView(ViewHolder holder, boolean isMail,
			boolean isSender) {
		if (holder.msgViaEmail == null)
			return;
		int paddingEmail = isSender ? (isMail ? 135 : 80) : (isMail ? 126 : 60);
		int padding = Utility.getPixelDimenstionToDp(mContext, paddingEmail);
		holder.chatMsgLayout.setMinimumWidth(padding);
		holder.msgViaEmail.setVisibility(isMail ? View.VISIBLE
				: View.INVISIBLE);
	}

	/**
	 * The movement method is cleared first so a recycled row keeps no link handling. Branch order
	 * matters: action messages get clickable spans, notes and posts get HTML cut to 200
	 * characters, and plain text becomes HTML or is highlighted when a search is active.
	 */
	private void setMessageContentToView(ViewHolder holder, Message msg) {
		String msgContent = Utility.getValidString(
				msg.getMessageText().getMsgData()).toString();
		holder.messageContent.setMovementMethod(null);

		if (msg.getActionTypeID() > 0) {
			holder.messageContent.setText(Utility.getClickableSpannableString(mContext, msg));
			holder.messageContent.setMovementMethod(LinkMovementMethod.getInstance());
		} else if (msg.isNoteType() || msg.isPostType()) {
			holder.messageContent.setText(Utility.fromHtml(Utility.truncate(msgContent, 200)));
		} else if (TextUtils.isEmpty(searchedText)) {
			Utility.setTextViewHTML(mContext, holder.messageContent,
					msgContent);
		} else {
			Utility.highlitText(searchedText, msgContent,
					holder.messageContent);
		}

	}

	/**
	 * A disabled player also hides its play button. The seek bar only becomes disabled and stays
	 * visible.
	 */
	private void setAudioPlayerEnanbledOrDisabled(final ViewHolder holder,
			boolean isEnabled) {

		 if (holder.playPauseButton != null) {
			 holder.playPauseButton.setEnabled(isEnabled);
			 holder.playPauseButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
		 }

		if (holder.seekBarPlayer != null)
			holder.seekBarPlayer.setEnabled(isEnabled);
	}

	/**
	 * If the file is uploaded but missing locally, the row switches to download controls and shows
	 * the server size. Otherwise, in order: uploaded hides all controls; a running upload shows
	 * progress; a file with no error and no upload starts uploading during bind; anything else
	 * shows the retry button.
	 */
	private void handleHideAndShowUploadControl(final ViewHolder holder,
			final Message message) {
		final boolean isFileUploaded = message.getMessageFile()
				.getUploadDate() > 0;
		final boolean isFileUploadError = message.getMessageFile()
				.getLastUploadError() > 0;
		final Uploader uploader = Uploader.getInstance(message);

		if (isFileUploaded && !FileUtility.isFileExist(message.getMessageFile().getPath()) ) {
			handleHideAndShowDownloadControlForSender(holder, message);
			holder.videoIconAndTime.setText(FileUtility.readableFileSize(message.getMessageFile().getContentSize()));
		} else {
			holder.uploadOrDownloadButton
					.setImageResource(com.synomex.R.drawable.ic_media_upload);
			if (isFileUploaded) {
				holder.progressView.setVisibility(View.GONE);
				holder.uploadOrDownloadButton.setVisibility(View.GONE);
				setAudioPlayerEnanbledOrDisabled(holder, true);
			} else if (uploader != null && uploader.isRunningTask()) {
				holder.progressView.setVisibility(View.VISIBLE);
				holder.uploadOrDownloadButton.setVisibility(View.GONE);
				setAudioPlayerEnanbledOrDisabled(holder, false);
			} else if (!isFileUploadError && !isFileUploaded) {
				processToUploadFile(holder, message);
				setAudioPlayerEnanbledOrDisabled(holder, false);
			} else {
				holder.progressView.setVisibility(View.GONE);
				holder.uploadOrDownloadButton.setVisibility(View.VISIBLE);
				setAudioPlayerEnanbledOrDisabled(holder, false);
			}
		}

		// A new listener replaces the old one on every bind, so progress goes to the holder bound
		// last for this message.
		if (uploader != null) {
			uploader.setListener(new IFileProgressUpdateDelegate() {
				@Override
				public void progressUpdate(int progress) {
					holder.progressBar.setProgress(progress);
				}

				@Override
				public void finish(Message mediaMessage, final com.synomex.model.Error error) {
					if (message.getMessageFile() != null) {
						message.getMessageFile().setLastUploadError(
								mediaMessage.getMessageFile()
										.getLastUploadError());
						message.getMessageFile().setUploadDate(
								mediaMessage.getMessageFile().getUploadDate());
						// Marks the file as available locally once the upload finishes, so sender
						// rows can open and play it like a downloaded file.
						message.getMessageFile().setDownloadFinishDate(
								SynomexHelper.getCurrentDateTimeInMS());

						Uri uri = Uri.fromFile(new File(message
								.getMessageFile().getPath()));
						String mimeType = FileUtility.getMimeType(uri);

						if (FileUtility.isVideoFile(mimeType)
								|| FileUtility.isAudioFile(mimeType)) {
							long durationInMillis = SynomexHelper.getVideoOrAudioDurationV2(
									mContext, uri, message.getType());
							message.getMessageFile().setDuration(
									durationInMillis);
							holder.videoIconAndTime.setText(Utility
									.getDuration(message.getMessageFile().getDuration()));
						}
					}
					holder.progressView.setVisibility(View.GONE);
					holder.uploadOrDownloadButton
							.setVisibility((error != null) ? View.VISIBLE
									: View.GONE);
					setAudioPlayerEnanbledOrDisabled(holder, (error == null));
				}
			});
		}

	}

	/**
	 * A downloaded file or a file held in a bucket hides all controls. A running download shows
	 * progress, and any other state shows the download button.
	 */
	private void handleHideAndShowDownloadControl(final ViewHolder holder,
			final Message message) {
		final boolean isFileDwonloaded = message.getMessageFile()
				.getDownloadFinishDate() > 0;
		final boolean isFileDownloadAbort = message.getMessageFile()
				.getDownloadAbortAttempt() > 0;
		final Downloader downloader = Downloader.getInstance(message);

		if (isFileDwonloaded || isFileBucketMessage(message)) {
			holder.progressView.setVisibility(View.GONE);
			holder.downloadButton.setVisibility(View.GONE);
			setAudioPlayerEnanbledOrDisabled(holder, true);
		} else {
			if (downloader != null && downloader.isRunningTask()) {
				holder.progressView.setVisibility(View.VISIBLE);
				holder.downloadButton.setVisibility(View.GONE);
				setAudioPlayerEnanbledOrDisabled(holder, false);
			} else {
				holder.progressView.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.VISIBLE);
				setAudioPlayerEnanbledOrDisabled(holder, false);
			}
		}

		if (downloader != null) {
			downloader.setListener(new IFileProgressUpdateDelegate() {
				@Override
				public void progressUpdate(int progress) {
					LogUtility.printDebugMessage("DownloadTask:: Progress : "
							+ progress);
					holder.progressBar.setProgress(progress);
				}

				@Override
				public void finish(Message mediaMessage, final com.synomex.model.Error error) {
					try {
						// On error, the abort count becomes the downloader message's count plus
						// one, and the error code is copied.
						if (error != null) {
							message.getMessageFile().setDownloadAbortAttempt(
									mediaMessage.getMessageFile()
											.getDownloadAbortAttempt() + 1);
							message.getMessageFile().setLastDownloadError(
									mediaMessage.getMessageFile()
											.getLastDownloadError());
						} else {
							// On success, the path, counters and finish date are copied from the
							// downloader's message so this message sees the finished download. The
							// duration is then read from the file for audio and video.
							message.getMessageFile().setPath(
									mediaMessage.getMessageFile().getPath());
							message.getMessageFile().setDownloadAbortAttempt(
									mediaMessage.getMessageFile()
											.getDownloadAbortAttempt());
							message.getMessageFile().setDownloadFinishDate(
									mediaMessage.getMessageFile()
											.getDownloadFinishDate());
							message.getMessageFile().setLastDownloadError(
									mediaMessage.getMessageFile()
											.getLastDownloadError());

							Uri uri = Uri.fromFile(new File(message
									.getMessageFile().getPath()));
							String mimeType = FileUtility.getMimeType(uri);

							if (FileUtility.isVideoFile(mimeType)
									|| FileUtility.isAudioFile(mimeType)) {
								long durationInMillis = SynomexHelper.getVideoOrAudioDurationV2(
										mContext, uri, message.getType());
								message.getMessageFile().setDuration(
										durationInMillis);
								holder.videoIconAndTime.setText(Utility
										.getDuration(message.getMessageFile().getDuration()));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					holder.progressView.setVisibility(View.GONE);
					holder.downloadButton
							.setVisibility((error != null) ? View.VISIBLE
									: View.GONE);
					setAudioPlayerEnanbledOrDisabled(holder, (error == null));
					// Finished image downloads are reloaded through the presenter of the image row
					// bound most recently.
					if (presenter != null && mContext != null && message != null && message.getType() == AppConstant.MessageType.TYPE_IMAGE) {
						presenter.loadChatImages(holder.photoView, message,getImageSize());
					}
				}

			});
		}

	}

	/**
	 * Works like handleHideAndShowDownloadControl for sender rows, which have one shared button.
	 * That button is given the download icon before its visibility is set.
	 */
	private void handleHideAndShowDownloadControlForSender(
			final ViewHolder holder, final Message message) {
		final boolean isFileDwonloaded = message.getMessageFile()
				.getDownloadFinishDate() > 0;
		final boolean isFileDownloadAbort = message.getMessageFile()
				.getDownloadAbortAttempt() > 0;
		final Downloader downloader = Downloader.getInstance(message);

		holder.uploadOrDownloadButton
				.setImageResource(com.synomex.R.drawable.ic_media_download);
		if (isFileDwonloaded || isFileBucketMessage(message)) {
			holder.progressView.setVisibility(View.GONE);
			holder.uploadOrDownloadButton.setVisibility(View.GONE);

			setAudioPlayerEnanbledOrDisabled(holder, true);
		} else {
			if (downloader != null && downloader.isRunningTask()) {
				holder.progressView.setVisibility(View.VISIBLE);
				holder.uploadOrDownloadButton.setVisibility(View.GONE);
				setAudioPlayerEnanbledOrDisabled(holder, false);
			} else {
				holder.progressView.setVisibility(View.GONE);
				holder.uploadOrDownloadButton.setVisibility(View.VISIBLE);
				setAudioPlayerEnanbledOrDisabled(holder, false);
			}

		}

		if (downloader != null) {
			downloader.setListener(new IFileProgressUpdateDelegate() {
				@Override
				public void progressUpdate(int progress) {
					LogUtility.printDebugMessage("DownloadTask:: Progress : "
							+ progress);
					holder.progressBar.setProgress(progress);
				}

				@Override
				public void finish(Message mediaMessage, final com.synomex.model.Error error) {
					try {
						if (error != null) {
							message.getMessageFile().setDownloadAbortAttempt(
									mediaMessage.getMessageFile()
											.getDownloadAbortAttempt() + 1);
							message.getMessageFile().setLastDownloadError(
									mediaMessage.getMessageFile()
											.getLastDownloadError());
						} else {
							message.getMessageFile().setPath(
									mediaMessage.getMessageFile().getPath());
							message.getMessageFile().setDownloadAbortAttempt(
									mediaMessage.getMessageFile()
											.getDownloadAbortAttempt());
							message.getMessageFile().setDownloadFinishDate(
									mediaMessage.getMessageFile()
											.getDownloadFinishDate());
							message.getMessageFile().setLastDownloadError(
									mediaMessage.getMessageFile()
											.getLastDownloadError());

							Uri uri = Uri.fromFile(new File(message
									.getMessageFile().getPath()));
							String mimeType = FileUtility.getMimeType(uri);

							if (FileUtility.isVideoFile(mimeType)
									|| FileUtility.isAudioFile(mimeType)) {
								long durationInMillis = SynomexHelper.getVideoOrAudioDurationV2(
										mContext, uri, message.getType());
								message.getMessageFile().setDuration(
										durationInMillis);
								holder.videoIconAndTime.setText(Utility
										.getDuration(message.getMessageFile().getDuration()));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					holder.progressView.setVisibility(View.GONE);
					holder.uploadOrDownloadButton
							.setVisibility((error != null) ? View.VISIBLE
									: View.GONE);
					setAudioPlayerEnanbledOrDisabled(holder, (error == null));
					if (presenter != null && mContext != null && message != null && message.getType() == AppConstant.MessageType.TYPE_IMAGE) {
						presenter.loadChatImages(holder.photoView, message,getImageSize());
					}
				}

			});
		}

	}

	/**
	 * A downloaded file opens in the full view with canPlay false, so audio does not open there.
	 * Otherwise the tap starts the download.
	 */
	protected void performActionOnReceiverRowItem(final ViewHolder holder,
			final Message message) {
		try {
			if (message.getMessageFile() != null
					&& message.getMessageFile().getDownloadFinishDate() > 0) {
				launchFullMediaView(mContext, message, false);
			} else {
				performActionOnDownloadButton(holder, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites message.displayName before opening: "you" for the signed-in sender, or the
	 * looked-up name of the other user in a personal chat. Images open the profile photo screen.
	 * Files and videos open only when the local file exists, and an alert is shown otherwise.
	 */
	public static void launchFullMediaView(Context mContext, Message message,
			boolean canPlay) {
		if (Utility.isCurrentUser(message.sender)) {
			message.displayName = Utility.getResString(R.string.label_you);
		} else if (message.getChatType() == Message.CHAT_TYPE_PERSONAL) {
			message.displayName = User.getDisplayName(mContext,
					message.sender);
		}
		switch (message.getType()) {
		case AppConstant.MessageType.TYPE_IMAGE:
			String userId = RecentChatMessage.decideUser(message.sender,
					message.target, message.chatType);
			Bundle mBundle = UserProfilePhotoFragment
					.createProfilePhotoBundleData(
							message.getMessageFile().getPath(), userId,
							message.displayName, null, null, false, false,message.getMessageFile().getMediaId());
			UserProfileActivity.launchUserProfileActivity((Activity) mContext,
					mBundle);
			break;
		// There is no break when canPlay is true, so audio continues into the file and video
		// branch below.
		case AppConstant.MessageType.TYPE_AUDIO:

			if (!canPlay)
				break;

		case AppConstant.MessageType.TYPE_FILE:
		case AppConstant.MessageType.TYPE_VIDEO:

			if (!FileUtility.isFileExist(message.getMessageFile().getPath())) {
				Utility.showAlertMessage(mContext,
						R.string.alert_media_file_does_not_exist);
				return;
			}
			// Every case that reaches here opens the local file in the app, passing the extension
			// taken from its path.
			Utility.showPdfFileInApp((Activity) mContext, message.getMessageFile().getPath(),
					FileUtility.getExtension(message.getMessageFile().getPath()));
			break;
		}

	}
	
	/**
	 * Callers of this overload get audio opened as well as files and videos.
	 */
	public static void launchFullMediaView(Context mContext, Message message) {
		launchFullMediaView(mContext, message, true);
	}

	/**
	 * If the file is uploaded and missing locally, the tap downloads it. If it is uploaded and
	 * present, the tap opens it. If it is not uploaded, the tap starts or retries the upload.
	 */
	protected void performActionOnSenderRowItem(final ViewHolder holder,
			final Message message) {
		if (message.getMessageFile().getUploadDate() > 0) {
			if (!FileUtility.isFileExist(message.getMessageFile().getPath()))
				performActionOnDownloadButton(holder, message);
			else
				launchFullMediaView(mContext, message, false);
		} else {
			performActionOnUploadButton(holder, message);
		}
	}

	/**
	 * Checks run in order: network first, then a file marked local that has since been deleted.
	 * Only then does an uploaded file go to download and anything else go to upload.
	 */
	protected void performActionOnUploadButton(final ViewHolder holder,
			final Message message) {
		
		if (!Utility.isNetworkAvailable(App.getInstance()
				.getApplicationContext())) {
			Utility.showMessage(App.getInstance().getApplicationContext(),
					R.string.network_connection_not_available);
			return;
		}
		
		if (message.getMessageFile().getDownloadFinishDate() > 0 && !FileUtility.isFileExist(message.getMessageFile().getPath())) {
			Utility.showAlertMessage(mContext, R.string.alert_media_file_does_not_exist);
			return;
		}
		if (message.getMessageFile().getUploadDate() > 0)
			performActionOnDownloadButton(holder, message);
		else {
			processToUploadFile(holder, message);
		}
	}

	/**
	 * Starts only when an uploader exists and is idle, so repeated taps or binds never start a
	 * second upload. Progress is reset to 0 before the wheel is shown.
	 */
	private void processToUploadFile(final ViewHolder holder,
			final Message message) {
		try {
			Uploader uploader = Uploader.getInstance(message);
			if (uploader != null && !uploader.isRunningTask()) {
				holder.progressBar.setProgress(0);
				holder.progressView.setVisibility(View.VISIBLE);
				holder.uploadOrDownloadButton.setVisibility(View.GONE);
				uploader.startUpload();
			}
		}catch (Exception e) {
			LogUtility.printErrorMessage("MessageAdapter", e);
			e.printStackTrace();
		}
	}

	/**
	 * Receiver rows hide downloadButton. Sender rows have only uploadOrDownloadButton, so they
	 * hide that instead and set the wheel spinning.
	 */
	private void startToDownloadFile(final ViewHolder holder,
			final Message message) {
		try {
			Downloader downloader = Downloader.getInstance(message);
			if (downloader != null && !downloader.isRunningTask()) {
				holder.progressBar.setProgress(0);
				holder.progressView.setVisibility(View.VISIBLE);
				if (holder.downloadButton != null)
					holder.downloadButton.setVisibility(View.GONE);
				else if (holder.uploadOrDownloadButton != null) {
					holder.progressBar.spin();
					holder.uploadOrDownloadButton.setVisibility(View.GONE);
				}
				downloader.startDownload();
			}
		}catch (Exception e) {
			LogUtility.printErrorMessage("MessageAdapter", e);
			e.printStackTrace();
		}
	}

	/**
	 * Messages held in a bucket open a web page for the file instead of downloading it.
	 */
	protected void performActionOnDownloadButton(final ViewHolder holder,
			final Message message) {
		if (!Utility.isNetworkAvailable(App.getInstance()
				.getApplicationContext())) {
			Utility.showMessage(App.getInstance().getApplicationContext(),
					R.string.network_connection_not_available);
			return;
		}
		if (isFileBucketMessage(message)) {
			downloadDriveTypeFile(message);
		} else {
			startToDownloadFile(holder, message);
		}
	}

	/**
	 * A message is in a bucket when ChatManager returns a non-empty drive name for its bucket
	 * type.
	 */
	private boolean isFileBucketMessage(final Message message) {
		String bucketName = ChatManager.getInstance(mContext)
				.getDriveTypeByFileBucket(message.getFileBucketType());
		return !TextUtils.isEmpty(bucketName);
	}

	/**
	 * Appends without sorting, unlike addListItemsToTop.
	 */
	public void addListItem(List<Message> list) {
		messages.addAll(list);
		notifyDataSetChanged();
	}

	public void addListItem(Message msg) {
		messages.add(msg);
		notifyDataSetChanged();
	}

	/**
	 * Sorts the whole list by the natural order of Message after inserting, so older pages end up
	 * in place.
	 */
	public void addListItemsToTop(List<Message> list) {
		messages.addAll(0, list);
		Collections.sort(messages);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns 0 for an empty or null list.
	 */
	public long getTopMostSortDate() {
		if (messages != null && !messages.isEmpty()) {
			return messages.get(0).sortDate;
		}
		return 0L;
	}

	/**
	 * Returns -1 for a null message, an empty list, or a message not found by indexOf.
	 */
	public long getPositionForMessage(Message msg) {
		if (msg != null && messages.size() != 0)
			return messages.indexOf(msg);
		return -1l;
	}

	public List<Message> getAllMessages() {
		return messages;
	}

	/**
	 * Playback is stopped even when the message was not in the list.
	 */
	public void deleteMessage(Message msg) {
		if (getCount() > 0 && messages.contains(msg)) {
			messages.remove(msg);
			notifyDataSetChanged();
		}
		stopPlayingDeletedFile(msg);
	}

	/**
	 * Does not notify observers. Callers must call notifyDataSetChanged themselves for the new
	 * order to show.
	 */
	public void reOrderMessageList() {
		Collections.sort(messages);
	}

	/**
	 * Date and unread-count rows cannot be tapped or selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		Message msg = (Message) getItem(position);
		if (msg.type == AppConstant.MessageType.TYPE_ACTIVTY
				|| msg.hasUnreadCount) {
			return false;
		}
		return super.isEnabled(position);
	}

	/**
	 * Creates one filter lazily and reuses it.
	 */
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	/**
	 * Removes no messages. It only records the lower-cased query and hands back the same list, so
	 * every row redraws with highlighting. performFiltering runs on the filter's worker thread and
	 * writes searchedText there.
	 */
	private class ArrayFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			searchedText = constraint.toString().toLowerCase();
			results.values = messages;
			results.count = messages.size();

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The same list is put back, and both notifications force a full redraw whether or not
			// there are results.
			messages = (ArrayList<Message>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
				notifyDataSetInvalidated();
			} else {
				notifyDataSetChanged();
				notifyDataSetInvalidated();
			}
		}

	}

	/**
	 * A new presenter is created for each bind and stored in the presenter field.
	 */
	private void loadImages(ViewHolder holder, Message message, int imageSize) {
		this.presenter = new AsyncImagePresenter(holder.photoView, imageSize);
		presenter.loadChatImages(holder.photoView, message, imageSize);
	}

	/**
	 * Converts the image_size_250 dimension resource with convertDpToPixel to get the target size
	 * for chat images.
	 */
	private int getImageSize() {
		float size = mContext.getResources().getDimension(
				R.dimen.image_size_250);
		return (int) Utility.convertDpToPixel(size, mContext);
	}

	/**
	 * The cancel button acts only while a download is running. It then resets progress and shows
	 * whichever of the two buttons this row has.
	 */
	private void cancelDownloadMediaTask(final ViewHolder holder,
			final Message message) {
		holder.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Downloader downloader = Downloader.getInstance(message);
				if (downloader != null && downloader.isRunningTask()) {
					downloader.cancelDownload();
					holder.progressBar.setProgress(0);
					holder.progressView.setVisibility(View.GONE);
					if (holder.downloadButton != null)
						holder.downloadButton.setVisibility(View.VISIBLE);
					if (holder.uploadOrDownloadButton != null)
						holder.uploadOrDownloadButton
								.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Once the file is uploaded, the cancel button cancels downloads. Before that, it cancels the
	 * running upload and saves error code 2003 on the file.
	 */
	private void cancelUploadMediaTask(final ViewHolder holder,
			final Message message) {
		if (message.getMessageFile().getUploadDate() > 0) {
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
						holder.uploadOrDownloadButton
								.setVisibility(View.VISIBLE);
						if (message.getMessageFile() != null) {
							// error code for an upload cancelled by the user
							message.getMessageFile().setLastUploadError(2003);
							message.getMessageFile().update(
									App.getInstance()
											.getApplicationContext());
						}
					}
				}
			});
		}
	}

	/**
	 * Without a delegate, or in a group chat, resend is allowed only when the message has neither
	 * a server received date nor a sync time. In a personal chat it is refused once delivered or
	 * read, or when the peer's last seen is at or before the sort date. Example: last seen 1000
	 * and sort date 900 with no delivery gives true.
	 */
	public boolean canShowResendButton(Message msg) {
		if (iMessageDelegate == null) {
			if (msg.getServerReceivedDate() != 0
					|| msg.getSyncDateTime() != 0) {
				return false;
			}
		} else if (iMessageDelegate.isGroup()) {
			if (msg.getServerReceivedDate() != 0
					|| msg.getSyncDateTime() != 0) {
				return false;
			}
		} else if (msg.getDeliveryDate() != 0 || msg.getReadDate() != 0) {
			return false;
		} else if (iMessageDelegate.getLastSeen() <= msg.getSortDate()) {
			return false;
		}
		return true;
	}

	/**
	 * The tap resends only when a delegate is set and the network is available; otherwise it shows
	 * a message.
	 */
	public void resendMessage(final ViewHolder holder, final Message msg) {
		holder.resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iMessageDelegate != null) {
					if (Utility.isNetworkAvailable(mContext)) {
						iMessageDelegate.resend(msg);
					} else {
						Utility.showMessage(mContext, R.string.network_connection_not_available);
					}
				}
			}
		});
	}

	/**
	 * Returns true if the item at position falls on a different day than the
	 * previous item, i.e. it starts a new date section.
	 */
	public boolean isNewDateSection(int position) {
		// Compares calendar day and year in the device's default time zone. Position 0 is compared
		// with time 0, so the first row starts a section unless it falls on that same day.
		Message msg = (Message) getItem(position);
		long time1 = msg.getSortDate();
		long time2 = 0;

		int previousPosition = position - 1;

		if (previousPosition >= 0) {
			Message previousMessage = (Message) getItem(previousPosition);
			time2 = previousMessage.getSortDate();
		}

		Calendar msgDate = Calendar.getInstance();
		msgDate.setTimeInMillis(time1);
		Calendar previousMessageDate = Calendar.getInstance();
		previousMessageDate.setTimeInMillis(time2);

		if (msgDate.get(Calendar.DAY_OF_YEAR) != previousMessageDate
				.get(Calendar.DAY_OF_YEAR)
				|| msgDate.get(Calendar.YEAR) != previousMessageDate
						.get(Calendar.YEAR)) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the date only on the first row of each day and hides it on the others, so recycled
	 * rows never keep a stale header.
	 */
	protected void bindSectionHeader(View v, String date, boolean isNewDateSection) {
		if (v == null)
			return;
		TextView txtSectionHeaderDate = (TextView) v
				.findViewById(com.synomex.R.id.txtSectionHeaderDate);
		if (txtSectionHeaderDate == null)
			return;

		if (isNewDateSection) {
			txtSectionHeaderDate.setText(date);
			txtSectionHeaderDate.setVisibility(View.VISIBLE);
		} else {
			txtSectionHeaderDate.setVisibility(View.GONE);
		}
	}

	/**
	 * return pinned item state based on listview first visible item position
	 */
	public int getPinnedHeaderState(int firstVisibleItem) {

		// Scans forward for the next row that starts a new day. Example: with first item 4 and the
		// next section at 5, the result is PUSHED_UP; with the next section at 7, the result is
		// VISIBLE.
		if (firstVisibleItem < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}

		// find the position of next section header
		int nextSectionPosition = -1;
		for (int i = firstVisibleItem + 1; i < getCount(); i++) {
			if (isNewDateSection(i)) {
				nextSectionPosition = i;
				break;
			}
		}
		// no following section header, the pinned header stays visible
		if (nextSectionPosition == -1) {
			return PINNED_HEADER_VISIBLE;
		}

		// pushed up when the next section starts right after the first visible item
		return (firstVisibleItem == nextSectionPosition - 1) ? PINNED_HEADER_PUSHED_UP
				: PINNED_HEADER_VISIBLE;

	}

	/**
	 * update pinned view text with the section date of the first visible item
	 */
	public void configurePinnedHeader(View pinnedView, int firstVisibleItem,
			int alpha) {
		// Fills the pinned header with the date of the first visible item. getItem throws for an
		// out-of-range position, so callers must pass a valid index.
		Message m = (Message) getItem(firstVisibleItem);
		if (m != null && pinnedView != null) {
			TextView txtSectionHeaderDate = (TextView) pinnedView;
			txtSectionHeaderDate.setText(getSectionDateFormat(m));
			txtSectionHeaderDate.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Always false when no search id is set.
	 */
	private boolean isSearchMessageFound(Message message) {
		if (TextUtils.isEmpty(searchMsgId))
			return false;
		return (searchMsgId.equals(message.getMessageId()) ? true : false);
	}

	/**
	 * The matching search hit gets a fixed tint. Every other row gets the theme's
	 * activatedBackgroundIndicator so a recycled row loses the tint.
	 */
	private void setHighlightColorForRootView(View v, Message message) {
		if (v != null) {
			if (isSearchMessageFound(message)) {
				v.findViewById(R.id.chatRootLayout).setBackgroundColor(0x10000000);
			} else {
				TypedValue typedValue = new TypedValue();
				mContext.getTheme().resolveAttribute(
						android.R.attr.activatedBackgroundIndicator,
						typedValue, true);
				v.findViewById(R.id.chatRootLayout).setBackgroundResource(
						typedValue.resourceId);
			}
		}
	}

	/**
	 * Two callbacks that tell a listener whether more pages of messages may follow.
	 */
	public interface HasMorePagesListener {
		void mayHaveMorePages();

		void noMorePages();
	}

	/**
	 * Each layout fills only some of these fields, and the rest stay null. Callers such as
	 * setTextTypeFace and setAudioPlayerEnanbledOrDisabled check for null, but many methods assume
	 * the field exists for their row type.
	 */
	public static class ViewHolder {
		TextView messageTime, messageContent, fileName, displayName, userName,
				msgViaEmail, deliveredStatus, videoIconAndTime, fileCaption, noteUpdateByName;
		ReactionLayout reactionLayout;
		ImageButton playPauseButton;
		ImageView downloadButton, uploadOrDownloadButton, cancelButton,
				photoView ,likeEmoji;
		SeekBar seekBarPlayer;
		View progressView, seperator;
		ProgressWheel progressBar;
		TextView dateSectionHeader;
		ImageButton resendButton;
		LinearLayout chatMsgLayout;
		TextView txtSectionHeaderDate;
		/**
		 * Set by registerRecieverForMediaFileStatus and required by
		 * unRegisterRecieverForMediaFileStatus.
		 */
		MessageFileStatusChangedReceiver fileStatusChangedReceiver;
		FrameLayout photoFrameLayout;
		RelativeLayout chatRowItemLayout;
		PostOrNoteView postOrNoteView;
		MapAppView mapAppView;
		Message message;
		
		public void setTextTypeFace(final Context context) {
			if (this.displayName != null)
				this.displayName.setTypeface(TypefaceUtils
						.getRobotoMediumTypeface(context));
			if (this.userName != null)
				this.userName.setTypeface(TypefaceUtils
						.getRobotoMediumTypeface(context));
			if (this.fileName != null)
				this.fileName.setTypeface(TypefaceUtils
						.getRobotoMediumTypeface(context));
			if (this.videoIconAndTime != null)
				this.videoIconAndTime.setTypeface(TypefaceUtils
						.getRobotoMediumTypeface(context));

			if (this.msgViaEmail != null) {
				this.msgViaEmail.setTypeface(TypefaceUtils
						.getRobotoMediumTypeface(context));
			}
			if (this.noteUpdateByName != null) {
				this.noteUpdateByName.setTypeface(TypefaceUtils
						.getRobotoMediumTypeface(context));
			}
			if (fileCaption != null) {
				fileCaption.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
			}
		}
		
		/**
		 * Registers against the application context, so the receiver lives until
		 * unRegisterRecieverForMediaFileStatus is called.
		 */
		public void registerRecieverForMediaFileStatus(){
			fileStatusChangedReceiver = new MessageFileStatusChangedReceiver(uiHandler);
			IntentFilter filter = new IntentFilter();
			filter.addAction("${applicationId}.ACTION_REMOTE_MEDIA_COPY_STATUS");
			App.getInstance().getApplicationContext().registerReceiver(fileStatusChangedReceiver, filter);
		}
		
		public void unRegisterRecieverForMediaFileStatus(){
			if(fileStatusChangedReceiver != null){
				App.getInstance().getApplicationContext().unregisterReceiver(fileStatusChangedReceiver);
			}
		}
		
		/**
		 * The handler is bound to the looper of the thread that creates the holder. On any message
		 * it loads photoView again for this holder's message field, at the image_size dimension.
		 */
		final Handler uiHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				int imageSize = (int) Utility.convertDpToPixel(App.getInstance().getApplicationContext().getResources().getDimension(R.dimen.image_size), App.getInstance().getApplicationContext());
				AsyncImagePresenter presenter = new AsyncImagePresenter(photoView, imageSize);
				presenter.executeOnExecutor(AsyncImagePresenter.THREAD_POOL_EXECUTOR, message);
			}
		};

		/**
		 * Post, note and map-app messages hide reactions. All other types are bound along with the
		 * separator.
		 */
		public void bindReactionView(Message message) {
			if (reactionLayout != null) {
				int type = message.getType();
				if (type != AppConstant.MessageType.TYPE_POST && 
					type != AppConstant.MessageType.TYPE_NOTE && type != AppConstant.MessageType.TYPE_MAP_APP) {
					reactionLayout.bindView(message, seperator);
				} else {
					reactionLayout.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * The like emoji is always hidden, whatever the message.
		 */
		public void showLikeEmoji(Message message){
			likeEmoji.setVisibility(View.GONE);
		}

		private void hideAllBottomView() {
			if (mapAppView != null) {
				mapAppView.setVisibility(View.GONE);
			}
			if (postOrNoteView != null) {
				postOrNoteView.setVisibility(View.GONE);
			}
			if (seperator != null) {
				seperator.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Hides both bottom views and the separator first, so a recycled row shows at most the one
		 * view matching this message.
		 */
		public void bindViewByMessageType(Message message) {
			hideAllBottomView();
			switch (message.getType()) {
			case AppConstant.MessageType.TYPE_MAP_APP:
				bindMapAppView(message);
				break;
			case AppConstant.MessageType.TYPE_POST:
			case AppConstant.MessageType.TYPE_NOTE:
				bindPostOrNoteView(message);
				break;
			}
		}
		
		/**
		 * Map-app messages allow multi-line text and show the separator and the map view.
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
		 * Notes and posts limit the text to two lines with an ending ellipsis and no links. The
		 * card below then shows the rest of the content.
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
	 * Builds a fixed JSON table of drive entries keyed by name. Bucket type 1 uses the else
	 * branch, 2 and 3 are matched in the switch, and any other type opens nothing. Each match
	 * opens its link in WebActivity.
	 */
	private void downloadDriveTypeFile(final Message message) {
		try {
			JSONObject driveTypeJSON = new JSONObject(
					"{\"googledrive\":"
							+ "{\"_id\":\"5593e50dbf730202e5aaf4eb\",\"label\":\"Google Drive\",\"viewLink\":\"https://drive.google.com/file/d\",\"oauthUrl\":\"authGoogleDrive\"},"
							+ "\"onedrive\":"
							+ "{\"_id\":\"5593e83cbf730202e5aaf4fb\",\"label\":\"OneDrive\",\"viewLink\":\"https://onedrive.live.com/redir?resid=\",\"oauthUrl\":\"authOneDrive\"},"
							+ "\"dropbox\":"
							+ "{\"_id\":\"55a68a08a83f80f6b6d5c925\",\"label\":\"Dropbox\",\"viewLink\":\"https://www.dropbox.com/home/\",\"oauthUrl\":\"authDropbox\"},"
							+ "\"nomadesk\":"
							+ "{\"_id\":\"56bd918cefd226110debf17f\",\"label\":\"Nomadesk\","
							+ "\"viewLink\":\"https://mynomadesk.com\",\"validateApi\":\"validateNomadeskApiKey\"}}");
			int driveType = message.getFileBucketType();
			// bucket types: 1 Google Drive, 2 OneDrive, 3 Dropbox
			if (driveType != 1) {
				String url = "";
				switch (driveType) {
					case 3:
						url = getDriveTypeUrlForDownload(driveTypeJSON,
								message.getMessageFile().getMediaId(), "dropbox");
						WebActivity.loadWebPageForURL(url, "Dropbox",
								(Activity) mContext);
						break;
					case 2:
						url = getDriveTypeUrlForDownload(driveTypeJSON,
								message.getMessageFile().getMediaId(), "onedrive");
						WebActivity.loadWebPageForURL(url, "OneDrive",
								(Activity) mContext);
						break;
				}
			} else {
				String url = getDriveTypeUrlForDownload(driveTypeJSON,
						message.getMessageFile().getMediaId(), "googledrive");
				WebActivity.loadWebPageForURL(url, "Google Drive",
						(Activity) mContext);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the entry named driveTypeName and appends the media id to its viewLink. For the
	 * first key in the table the result is viewLink/id/view; for the second and third keys the id
	 * is appended directly. An unknown name yields an empty string.
	 */
	private String getDriveTypeUrlForDownload(final JSONObject driveTypeJSON,
			final String mediaID, final String driveTypeName) throws JSONException {
		String url = "";
		JSONObject driveJSON = (JSONObject) Utility.getJsonObjectValue(
				driveTypeJSON, driveTypeName);
		if (driveJSON != null) {
			url = (String) Utility.getJsonObjectValue(driveJSON, "viewLink");
			if (url != null) {
				if (driveTypeName.equals("googledrive")) {
					url += "/" + mediaID + "/" + "view";
				} else if (driveTypeName.equals("onedrive")) {
					url += mediaID;
				} else if (driveTypeName.equals("dropbox")) {
					url += mediaID;
				}
			}
		}
		return url;
	}


	/**
	 * Rewinds the last played row's seek bar, label, button and stored position to 0, then seeks
	 * its player to 0 and pauses it. Any failure is printed.
	 */
	public void resetCurrentPlaying(){
		try {
			if(lastPlayedHolder != null && lastPlayedMessage != null) {

				lastPlayedHolder.seekBarPlayer.setProgress(0);
				lastPlayedHolder.videoIconAndTime
						.setText(Utility.getDuration(SynomexHelper.getVideoOrAudioDurationV3(
								App.getInstance()
										.getApplicationContext(), Uri
										.fromFile(new File(lastPlayedMessage
												.getMessageFile().getPath())),
								lastPlayedMessage.getType())));
				lastPlayedHolder.playPauseButton
						.setImageResource(com.synomex.R.drawable.ic_play_arrow_black_24dp);
				AudioPlayerManager audioPlayer = AudioPlayerManager
						.getInstance(lastPlayedMessage);
				lastPlayedHolder.playPauseButton.setTag(ACTION_TAG_PLAY);
				lastPlayedMessage.setCurrentPlayingPosition(0);
				audioPlayer.seekTo(0);
				audioPlayer.pause();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Stops the clip and removes it from the manager only when it is playing.
	 */
	public void stopPlayingDeletedFile(Message msg){
		try {
			if(AudioPlayerManager.getInstance(msg).isPlaying()){
				AudioPlayerManager.getInstance(msg).stop();
				AudioPlayerManager.getInstance(msg).remove(msg);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Stops the player of the last played message, if any. Its row display is left unchanged.
	 */
	public void stopCurrentPlayingAudioFile(){
		try {
			if (lastPlayedMessage != null) {
				AudioPlayerManager audioPlayer = AudioPlayerManager.getInstance(lastPlayedMessage);
				audioPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
