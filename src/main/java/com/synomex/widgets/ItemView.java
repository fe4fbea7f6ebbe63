/*
 * Abstract base for list row views: subclasses inflate a layout into themselves, wire up child
 * views in initView and fill them in bindData. Two helpers support them. One maps a content type
 * string to a drawable id. The other turns a search hit into a Message, so search rows can be
 * handled like chat messages.
 */
package com.synomex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.synomex.R;
import com.synomex.model.Message;
import com.synomex.model.MessageFile;
import com.synomex.model.MessageText;
import com.synomex.model.SearchResult;
import com.synomex.utils.Utility;

/**
 * ItemView.java - Base class for item views
 */
public abstract class ItemView extends RelativeLayout {

	public ItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemView(Context context) {
		super(context);
	}

	public abstract void initView(View view);

	public abstract void bindData(Object data);

	/**
	 * Since attachToRoot is true, the inflated layout is added to this view, and the returned View
	 * is this view itself rather than the layout's root.
	 */
	public View inflate(Context context, int resource) {
		return LayoutInflater.from(context).inflate(resource, this, true);
	}

	/**
	 * The match ignores case, so "inboxmail" and "InboxMail" both give the mail icon. A null or
	 * unknown content type returns -1, which is not a drawable id.
	 */
	public int getResourceId(String contentType) {
		int resId = -1;
		if (contentType == null) {
			return resId;
		}

		if (contentType.equalsIgnoreCase("ChatMessageArchive")) {
			resId = R.drawable.ic_chat_message;
		} else if (contentType.equalsIgnoreCase("ChatMedia")) {
			resId = R.drawable.ic_image;
		} else if (contentType.equalsIgnoreCase("InboxMail")) {
			resId = R.drawable.ic_mail_message;
		}
		return resId;
	}

	/**
	 * The presence of media metadata decides the message kind. Without metadata, a MessageText is
	 * built from the hit id and its text; with metadata, a MessageFile is built. Exactly one of
	 * the two is non-null when passed to createMessageObject.
	 */
	public Message buildMessageObjectFromSearchResult(SearchResult searchResult) {
		SearchResult.Source source = searchResult.getSource();
		SearchResult.MediaMetadata metadata = searchResult.getSource().getMediaMetadata();
		MessageText messageText = null;
		MessageFile messageFile = null;
		if (metadata == null) {
			// Text Message
			messageText = new MessageText(searchResult.getId(), source.getMessageText());
		} else {
			// File Message
			messageFile = new MessageFile();
			// Only the upload date is converted from UTC to local time; the creation date set
			// below is copied unchanged from the source.
			messageFile.setUploadDate(Utility.convertUTCDateToLocalDate(metadata.getUploadDate()));
			messageFile.setFileName(metadata.getFileName());
			messageFile.setContentSize(metadata.getSize());
			messageFile.setMediaId(metadata.getMediaID());
			messageFile.setMessageId(searchResult.getId());
			messageFile.setThumbnail(metadata.getThumbnail());
		}
		Message message = Message.createMessageObject(source.getSenderUserID(), source.getTargetID(),
				source.getContentType(), messageText, messageFile);
		message.setCreationDateTime(source.getCreatedDate());
		message.setChatType(source.getTargetType());
		return message;
	}
}
