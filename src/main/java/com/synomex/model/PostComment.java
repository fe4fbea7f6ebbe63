/*
 * Represents one comment on a message stored locally, with its text, sender, creation time and an
 * optional attached UserInfo. save inserts while rowId is -1 and stores the returned id, otherwise
 * it updates, and it logs any DAO error rather than throwing. Comments order by creationTime,
 * earliest first.
 */
package com.synomex.model;

import android.content.Context;

import com.synomex.dao.PostCommentDAO;
import com.synomex.utils.LogUtility;

public class PostComment implements Comparable {

	/**
	 * -1 until the first successful insert.
	 */
	private long rowId = -1;

	private String commentId;

	private String comment;

	private String messageId;
	private String senderId;
	private long creationTime;
	
	private UserInfo userInfo;

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void save(Context context) {
		try {
			PostCommentDAO postCommentDAO = new PostCommentDAO(context, this);
			if (rowId == -1) {
				rowId = postCommentDAO.save();
			} else {
				postCommentDAO.update();
			}
		} catch (Exception e) {
			LogUtility.printErrorMessage(PostCommentDAO.class.getSimpleName(),
					e);
		}
	}
	
	/**
	 * Raw Comparable: a non-null argument that is not a PostComment throws ClassCastException. A
	 * null argument sorts after this comment; otherwise earlier times come first, so 100 against
	 * 200 gives -1.
	 */
	@Override
	public int compareTo(Object another) {
		if (another == null) {
			return -1;
		}
		
		if (creationTime > ((PostComment) another).creationTime) {
            return 1;
        } else if (creationTime < ((PostComment) another).creationTime) {
            return -1;
        } else {
            return 0;
        }
	}

}
