/*
 * Holds one search hit (index, type, id, score) together with the message it points at, and
 * carries both across Android components as Parcelables. writeToParcel and CREATOR must handle the
 * same fields in the same order: type, id, indexStr, score, then the nested Source, which follows
 * the same rule for its own fields. Fields that are never written, such as hideSeperator and
 * Source's isDelete, mediaMetadata, userInfo and group, come back at their defaults (false or
 * null) after a round trip. compareTo sorts hits by the Source's createdDate. MediaMetadata is
 * plain data and is not Parcelable.
 */
package com.synomex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class SearchResult implements Parcelable, Comparable {
	String indexStr;
	String type;
	String id;
	double score;
	Source source;

	/**
	 * Flag to show or hide separator view
	 */
	boolean hideSeperator;

	public String getIndex() {
		return indexStr;
	}

	public void setIndex(String idx) {
		indexStr = idx;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	/**
	 * Builds a fresh SearchResult and fills it in exactly the order writeToParcel writes. Adding
	 * or reordering a field on one side without the other shifts every later read.
	 */
	public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {

		@Override
		public SearchResult createFromParcel(Parcel source) {
			SearchResult searchResult = new SearchResult();
			searchResult.type = source.readString();
			searchResult.id = source.readString();
			searchResult.indexStr = source.readString();
			searchResult.score = source.readDouble();
			// Uses Source's class loader so the nested Parcelable class can be resolved when the
			// parcel is read in another component.
			searchResult.source = source.readParcelable(Source.class
					.getClassLoader());
			return searchResult;
		}

		@Override
		public SearchResult[] newArray(int size) {
			return new SearchResult[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(id);
		dest.writeString(indexStr);
		dest.writeDouble(score);
		dest.writeParcelable(source, flags);
	}

	@Override
    public int compareTo(Object another) {
		SearchResult otherSearchResult = (SearchResult) another;
		long thisDate = getSource().getCreatedDate();
		long otherDate = otherSearchResult.getSource().getCreatedDate();
		if (thisDate > otherDate) {// if this date is greater return 1
			return 1;
		} else if (thisDate < otherDate) {// if this date is lesser return -1
			return -1;
		} else { // if both date are same return 0
			return 0;
		}
	}

	/**
	 * Model class for Media Metadata
	 */
	public static class MediaMetadata {
		int mediaType;
		String fileName;
		String uploadDate;
		String thumbnail;
		String mediaID;
		int size;
		boolean isFlaged;

		public boolean isFlaged() {
			return isFlaged;
		}

		public void setFlaged(boolean isFlaged) {
			this.isFlaged = isFlaged;
		}

		public String getMediaID() {
			return mediaID;
		}

		public void setMediaID(String mediaID) {
			this.mediaID = mediaID;
		}

		public int getMediaType() {
			return mediaType;
		}

		public void setMediaType(int mediaType) {
			this.mediaType = mediaType;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getUploadDate() {
			return uploadDate;
		}

		public void setUploadDate(String uploadDate) {
			this.uploadDate = uploadDate;
		}

		public String getThumbnail() {
			return thumbnail;
		}

		public void setThumbnail(String thumbnail) {
			this.thumbnail = thumbnail;
		}

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}
	}

	/**
	 * Model class for Message Source
	 */
	public static class Source implements Parcelable {
		String messageID;
		String targetID;
		String senderUserID;
		String organizationID;
		String messageText;
		String createdBy;
		long createdDate;
		int targetType;
		ArrayList<String> emitUsers;
		boolean isDelete;
		int contentType;
		/**
		 * Not written by writeToParcel, so a Source read from a parcel has a null mediaMetadata.
		 * The same holds for userInfo and group.
		 */
		MediaMetadata mediaMetadata;
		UserInfo userInfo;
		Group group;

		public ArrayList<String> getEmitUsers() {
			return emitUsers;
		}

		public void setEmitUsers(ArrayList<String> emitUsers) {
			this.emitUsers = emitUsers;
		}

		public String getMessageID() {
			return messageID;
		}

		public void setMessageID(String messageID) {
			this.messageID = messageID;
		}

		public String getTargetID() {
			return targetID;
		}

		public void setTargetID(String targetID) {
			this.targetID = targetID;
		}

		public String getSenderUserID() {
			return senderUserID;
		}

		public void setSenderUserID(String senderUserID) {
			this.senderUserID = senderUserID;
		}

		public String getOrganizationID() {
			return organizationID;
		}

		public void setOrganizationID(String organizationID) {
			this.organizationID = organizationID;
		}

		public String getMessageText() {
			return messageText;
		}

		public void setMessageText(String messageText) {
			this.messageText = messageText;
		}

		public String getCreatedBy() {
			return createdBy;
		}

		public void setCreatedBy(String createdBy) {
			this.createdBy = createdBy;
		}

		public long getCreatedDate() {
			return createdDate;
		}

		public void setCreatedDate(long createdDate) {
			this.createdDate = createdDate;
		}

		public int getTargetType() {
			return targetType;
		}

		public void setTargetType(int targetType) {
			this.targetType = targetType;
		}

		public boolean isDelete() {
			return isDelete;
		}

		public void setDelete(boolean isDelete) {
			this.isDelete = isDelete;
		}

		public int getContentType() {
			return contentType;
		}

		public void setContentType(int contentType) {
			this.contentType = contentType;
		}

		public MediaMetadata getMediaMetadata() {
			return mediaMetadata;
		}

		public void setMediaMetadata(MediaMetadata mediaMetadata) {
			this.mediaMetadata = mediaMetadata;
		}

		public UserInfo getUserInfo() {
			return userInfo;
		}

		public void setUserInfo(UserInfo userInfo) {
			this.userInfo = userInfo;
		}

		public Group getGroup() {
			return group;
		}

		public void setGroup(Group group) {
			this.group = group;
		}

		/**
		 * Returns the id of the other party in the chat. If targetID is empty or emitUsers is
		 * null, the result is targetID. With exactly one emit user, the result is targetID when
		 * the current user sent the message, or the sender when the current user is the target.
		 * For example, with sender A, target B and current user B, it returns A. If neither id is
		 * the current user, or the list has zero or several entries, targetID is returned.
		 */
		public String getChatTargetId() {
			String targetUserId = getTargetID();
			if (TextUtils.isEmpty(getTargetID())
					|| getEmitUsers() == null) {
				return targetUserId;
			}
			if (getEmitUsers().size() == 1) {
				if (AuthenticatedUser.currentUser()
						.isAuthenticatedUser(getSenderUserID())) {
					return targetUserId;
				} else if (AuthenticatedUser.currentUser().isAuthenticatedUser(
						targetUserId)) {
					return getSenderUserID();
				}
			} else {
				return getTargetID();
			}
			return targetUserId;
		}

		/**
		 * Reads in the same order Source.writeToParcel writes: six strings, createdDate,
		 * targetType, contentType, then the emitUsers list.
		 */
		public static final Creator<Source> CREATOR = new Creator<Source>() {

			@Override
			public Source createFromParcel(Parcel source) {
				Source sourceItem = new Source();
				sourceItem.messageID = source.readString();
				sourceItem.targetID = source.readString();
				sourceItem.senderUserID = source.readString();
				sourceItem.organizationID = source.readString();
				sourceItem.messageText = source.readString();
				sourceItem.createdBy = source.readString();
				sourceItem.createdDate = source.readLong();
				sourceItem.targetType = source.readInt();
				sourceItem.contentType = source.readInt();
				// A new Source always has a null list, so one is allocated here for readStringList
				// to fill. As a result, an unparceled Source never has a null emitUsers, so
				// getChatTargetId's null check does not apply to it.
				if (sourceItem.emitUsers == null) {
					sourceItem.emitUsers = new ArrayList<String>();
				}
				source.readStringList(sourceItem.emitUsers);
				return sourceItem;
			}

			@Override
			public Source[] newArray(int size) {
				return new Source[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(messageID);
			dest.writeString(targetID);
			dest.writeString(senderUserID);
			dest.writeString(organizationID);
			dest.writeString(messageText);
			dest.writeString(createdBy);
			dest.writeLong(createdDate);
			dest.writeInt(targetType);
			dest.writeInt(contentType);
			dest.writeStringList(emitUsers);
		}
	}

}
