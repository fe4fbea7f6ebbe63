/*
 * Holds the media attachment of one chat message and maps it to and from rows of the
 * ChatMessageFile content-provider table. Objects are built from ContentValues, a Cursor row or a
 * server JSON response, and are written back whole through save, newInsert or update, or in part
 * through narrow updaters. Rows are matched by one of three keys: chatMessageRowId (messageRowId),
 * chatMessageFileId (messageId) or mediaId. The identifier a write matches on must therefore be
 * set before that write runs. The download and upload helpers first raise an attempt counter,
 * persist it, and only then start a background task. The static status updaters later record
 * completion or failure by mediaId.
 */
package com.synomex.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.synomex.App;
import com.synomex.backgroundtask.DownloadTask;
import com.synomex.backgroundtask.MediaFileUploaderAsyncTask;
import com.synomex.constant.AppConstant;
import com.synomex.database.Tables;
import com.synomex.database.Tables.ChatMessageTableModel.ChatMessageFile;
import com.synomex.delegate.ICacheable;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.DownloadRequest;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.utils.FileUtility;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFile implements ICacheable {
	public static final String TAG = "MessageFile";
	/**
	 * Local row id of the parent message. save, update and the id updaters use it as the
	 * chatMessageRowId column value or selection key.
	 */
	private long messageRowId;
	/**
	 * messageId is stored as chatMessageFileId and keys updateLastUploadAttemptMessageDetails.
	 * mediaId keys the download and upload status updates and is sent as the upload "key" header.
	 */
	private String messageId, mediaId;
	private int viewCount;
	private int downloadAbortAttempt;
	/**
	 * Raised by one in downloadMediaFileFromServer before each download starts; 0 when the stored
	 * column is missing.
	 */
	private int downloadAttempts;
	private long downloadFinishDate;
	/**
	 * Milliseconds from SynomexHelper.getCurrentDateTimeInMS when set by
	 * downloadMediaFileFromServer. Stored as a decimal string and parsed back with Long.parseLong.
	 */
	private long downloadStartDate;

	private long lastViewDate;
	private String fileType;
	private String path;
	private int lastDownloadError;
	private String thumbnail;
	private String fileName;
	private int contentSize;

	private int lastUploadAttempts;
	private long lastUploadAttemptsDate;
	/**
	 * A value above 0 is what isMediaUploaded treats as uploaded. It is filled from a UTC date
	 * string converted by Utility.convertUTCDateToLocalDate.
	 */
	private long uploadDate;
	private int lastUploadError;
	private long duration;
	/**
	 * Persisted as the text "true" or "false" and read back with Boolean.parseBoolean, so any
	 * other stored text reads as false.
	 */
	private boolean isNeedToUpload;
	/**
	 * Only update writes this to the mediaSourceUrl column. getContentValues, and so save and
	 * newInsert, leave it out, and neither builder reads it back.
	 */
	private String sourceUrl;
	private String title;
	private String comment;
	/**
	 * Stays -1 unless a stored or supplied page count is set; the ContentValues builder also maps
	 * a missing numOfPdfPages to -1.
	 */
	private int numOfPages = -1;// number of pages if it is a pdf

	/**
	 * Only fileType and path are set; every other field keeps its Java default except numOfPages,
	 * which starts at -1.
	 */
	public static MessageFile createMessageFileObject(String fileType,
			String path) {
		MessageFile messageFile = new MessageFile();
		messageFile.setFileType(fileType);
		messageFile.setPath(path);

		return messageFile;
	}

	public int getNumOfPages() {
		return numOfPages;
	}

	public void setNumOfPages(int numOfPages) {
		this.numOfPages = numOfPages;
	}

	public long getMessageRowId() {
		return messageRowId;
	}

	public void setMessageRowId(long messageRowId) {
		this.messageRowId = messageRowId;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getDownloadAbortAttempt() {
		return downloadAbortAttempt;
	}

	public void setDownloadAbortAttempt(int downloadAbortAttempt) {
		this.downloadAbortAttempt = downloadAbortAttempt;
	}

	public int getDownloadAttempts() {
		return downloadAttempts;
	}

	public void setDownloadAttempts(int downloadAttempts) {
		this.downloadAttempts = downloadAttempts;
	}

	public long getDownloadFinishDate() {
		return downloadFinishDate;
	}

	public void setDownloadFinishDate(long downloadFinishDate) {
		this.downloadFinishDate = downloadFinishDate;
	}

	public long getDownloadStartDate() {
		return downloadStartDate;
	}

	public void setDownloadStartDate(long downloadStartDate) {
		this.downloadStartDate = downloadStartDate;
	}

	public long getLastViewDate() {
		return lastViewDate;
	}

	public void setLastViewDate(long lastViewDate) {
		this.lastViewDate = lastViewDate;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getLastDownloadError() {
		return lastDownloadError;
	}

	public void setLastDownloadError(int lastDownloadError) {
		this.lastDownloadError = lastDownloadError;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getContentSize() {
		return contentSize;
	}

	public void setContentSize(int contentSize) {
		this.contentSize = contentSize;
	}

	public int getLastUploadAttempts() {
		return lastUploadAttempts;
	}

	public long getLastUploadAttemptsDate() {
		return lastUploadAttemptsDate;
	}

	public long getUploadDate() {
		return uploadDate;
	}

	public int getLastUploadError() {
		return lastUploadError;
	}

	/**
	 * Example: uploadDate 0 gives false, and any positive converted date gives true. Nothing else,
	 * such as isNeedToUpload, is consulted.
	 */
	public boolean isMediaUploaded() {
		return uploadDate > 0;
	}

	public boolean isNeedToUpload() {
		return isNeedToUpload;
	}

	public void setLastUploadAttempts(int lastUploadAttempts) {
		this.lastUploadAttempts = lastUploadAttempts;
	}

	public void setLastUploadAttemptsDate(long lastUploadAttemptsDate) {
		this.lastUploadAttemptsDate = lastUploadAttemptsDate;
	}

	public void setUploadDate(long uploadDate) {
		this.uploadDate = uploadDate;
	}

	public void setLastUploadError(int lastUploadError) {
		this.lastUploadError = lastUploadError;
	}

	public void setNeedToUpload(boolean isNeedToUpload) {
		this.isNeedToUpload = isNeedToUpload;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public int save(Context context) {
		try {
			ContentResolver cr = context.getContentResolver();
			ContentValues values = getContentValues();
			values.put("chatMessageRowId", messageRowId);
			Uri result = cr.insert(ChatMessageFile.CONTENT_URI, values);
			if (result != null) {
				LogUtility.printInfoMessage(TAG
						+ ":: Save : Record Added ");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtility.printErrorMessage(TAG, e);
		}
		return -1;
	}

	private ContentValues getContentValues() {
		// Long dates, duration and the upload flag go in as strings, while counters and errors go
		// in as integers. The builders mirror this by parsing strings for the former and reading
		// integers for the latter. chatMessageRowId is left to the caller: save adds it directly
		// and newInsert takes it from a batch back-reference.
		ContentValues values = new ContentValues();

		values.put("chatMessageFileId", messageId);
		values.put("mediaId", mediaId);
		values.put("viewCount", viewCount);
		values.put("downloadAbortAttempt", downloadAbortAttempt);
		values.put("downloadAttempts", downloadAttempts);
		values.put("downloadStartDate", Long.toString(downloadStartDate));
		values.put("downloadFinishDate",
				Long.toString(downloadFinishDate));
		values.put("lastViewDate", Long.toString(lastViewDate));
		values.put("fileType", fileType);
		values.put("path", path);
		values.put("lastDownloadError",
				lastDownloadError);
		values.put("thumbnail", thumbnail);
		values.put("fileName", fileName);
		values.put("contentSize", contentSize);
		values.put("mediaDuration", Long.toString(duration));
		// Written as Boolean.toString, so the column holds "true" or "false" text.
		values.put("isNeedToUpload", Boolean.toString(isNeedToUpload));
		values.put("uploadedDate", Long.toString(uploadDate));
		values.put("lastUploadAttempts",
				lastUploadAttempts);
		values.put("lastUploadAttemptDate",
				Long.toString(lastUploadAttemptsDate));
		values.put("lastUploadError", lastUploadError);

		// The title field is persisted under the "caption" column name, and both builders read it
		// back from "caption".
		values.put("caption", title);
		values.put("comment", comment);
		values.put("numOfPdfPages", numOfPages);
		return values;
	}

	public ContentProviderOperation newInsert() {
		// For use in an applyBatch list. withValueBackReference fills chatMessageRowId from the
		// result of operation index 0, so the batch's first operation must be the insert of the
		// parent message row. withYieldAllowed lets the provider yield its transaction after this
		// step.
		return ContentProviderOperation
				.newInsert(ChatMessageFile.CONTENT_URI)
				.withValueBackReference("chatMessageRowId", 0)
				.withValues(getContentValues()).withYieldAllowed(true).build();
	}

	/**
	 * Rewrites every column, plus mediaSourceUrl, on rows whose chatMessageRowId equals
	 * messageRowId. If messageRowId is still 0, only rows with that key match. Like save, it
	 * returns -1 whatever happens and swallows exceptions after logging them.
	 */
	public int update(Context context) {
		try {
			ContentResolver cr = context.getContentResolver();
			ContentValues values = new ContentValues();
			String[] selectionArgs = { Long.toString(messageRowId) };

			values.put("chatMessageRowId", messageRowId);

			values.put("chatMessageFileId", messageId);
			values.put("mediaId", mediaId);
			values.put("viewCount", viewCount);
			values.put("downloadAbortAttempt",
					downloadAbortAttempt);
			values.put("downloadAttempts", downloadAttempts);
			values.put("downloadStartDate",
					Long.toString(downloadStartDate));
			values.put("downloadFinishDate",
					Long.toString(downloadFinishDate));
			values.put("lastViewDate",
					Long.toString(lastViewDate));
			values.put("fileType", fileType);
			values.put("path", path);
			values.put("lastDownloadError",
					lastDownloadError);
			values.put("thumbnail", thumbnail);
			values.put("fileName", fileName);
			values.put("contentSize", contentSize);
			values.put("mediaDuration", Long.toString(duration));
			values.put("isNeedToUpload", Boolean.toString(isNeedToUpload));
			values.put("uploadedDate",	Long.toString(uploadDate));
			values.put("lastUploadAttempts",	lastUploadAttempts);
			values.put("lastUploadAttemptDate", Long.toString(lastUploadAttemptsDate));
			values.put("lastUploadError", lastUploadError);
			values.put("mediaSourceUrl", sourceUrl);

			values.put("caption", title);
			values.put("comment", comment);
			values.put("numOfPdfPages", numOfPages);
			
			cr.update(ChatMessageFile.CONTENT_URI, values,
					"chatMessageRowId =?", selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtility.printErrorMessage(TAG, e);
		}
		return -1;
	}

	/**
	 * Changes only chatMessageFileId and mediaId on the rows matching messageRowId. The number of
	 * rows the provider reports changed is logged as "ID"; it is not returned.
	 */
	public void updateChatMessageIdAndMediaId(Context context) {
		try {
			ContentResolver cr = context.getContentResolver();

			String[] selectionArgs = { Long.toString(messageRowId) };
			ContentValues messageFileValues = new ContentValues();
			messageFileValues.put("chatMessageFileId", messageId);
			messageFileValues.put("mediaId", mediaId);
			int id = cr.update(ChatMessageFile.CONTENT_URI, messageFileValues,
					"chatMessageRowId =?", selectionArgs);
			LogUtility.printDebugMessage(TAG
					+ ":: updateMessageFileIdAndMediaId :: ID:"
					+ Integer.toString(id) + "Message Row ID:" + messageRowId);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtility.printErrorMessage(TAG, e);
		}
	}

	/**
	 * This is the batch form of updateChatMessageIdAndMediaId. The selection argument and values
	 * are captured when this is called, so messageRowId, messageId and mediaId must already hold
	 * their final values.
	 */
	public ContentProviderOperation updateMessageIdAndMediaId() {
		String[] selectionArgs = { Long.toString(messageRowId) };
		ContentValues messageFileValues = new ContentValues();
		messageFileValues.put("chatMessageFileId", messageId);
		messageFileValues.put("mediaId", mediaId);
		return ContentProviderOperation
				.newUpdate(ChatMessageFile.CONTENT_URI)
				.withSelection("chatMessageRowId =?", selectionArgs)
				.withValues(messageFileValues).build();
	}

	/**
	 * Matches on chatMessageFileId rather than the row id, so messageId must be set first.
	 * uploadMedia does this at its start. Only the attempt date and count are written.
	 */
	public void updateLastUploadAttemptMessageDetails(Context context) {
		try {

			ContentResolver cr = context.getContentResolver();

			String[] selectionArgs = { messageId };
			ContentValues messageFileValues = new ContentValues();
			messageFileValues.put("lastUploadAttemptDate",
					Long.toString(lastUploadAttemptsDate));
			messageFileValues.put("lastUploadAttempts",
					lastUploadAttempts);
			int id = cr.update(ChatMessageFile.CONTENT_URI, messageFileValues,
					"chatMessageFileId =?", selectionArgs);
			LogUtility
					.printDebugMessage(TAG
							+ ":: updateLastUploadAttemptMessageDetails :: ID:"
							+ Integer.toString(id) + "Message Row ID:"
							+ messageRowId);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtility.printErrorMessage(TAG, e);
		}
	}

	/**
	 * 
	 * @param mediaId
	 * @param uploadDateUtc
	 * @param uploadError
	 */
	public static void updateUploadCompletedOrFailedStatus(String mediaId,
			String uploadDateUtc, int uploadError) {
		try {
			ContentResolver cr = App.getInstance().getApplicationContext()
					.getContentResolver();

			String[] selectionArgs = { mediaId };
			ContentValues messageFileValues = new ContentValues();
			// A non-empty date means success. The converted local date is stored and
			// isNeedToUpload is set to "false" together.
			if (!TextUtils.isEmpty(uploadDateUtc)) {
				// update all the related file fields
				messageFileValues
						.put("uploadedDate", Utility.convertUTCDateToLocalDate(uploadDateUtc));
				// If there is no error and media uploaded successfully, set its
				// need to upload to false;
				messageFileValues.put("isNeedToUpload", Boolean.toString(false));
			}
			// An error of zero or below leaves the stored lastUploadError as it was. A successful
			// call therefore does not clear an earlier error.
			if (uploadError > 0) {
				messageFileValues.put("lastUploadError",
						uploadError);
			}

			int id = cr.update(ChatMessageFile.CONTENT_URI, messageFileValues,
					"mediaId =?", selectionArgs);
			LogUtility.printDebugMessage(TAG
					+ ":: updateUploadCompletedOrFailedStatus :: ID:"
					+ Integer.toString(id) + "Message Media ID:" + mediaId);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtility.printErrorMessage(TAG, e);
		}
	}

	/**
	 * Turns one file row held as ContentValues into an object; missing integers become 0.
	 * messageRowId, messageId and sourceUrl are not read, so they stay at their defaults for the
	 * caller to fill.
	 */
	public static MessageFile buildMessageFileObjectFromContentValues(
			Context context, ContentValues values, int messageType) {
		String mediaId = values.getAsString("mediaId");
		String path = values.getAsString("path");
		String fileType = values.getAsString("fileType");
		String fileName = values.getAsString("fileName");
		Integer contentSizeObj = values.getAsInteger("contentSize");
		int contentSize = contentSizeObj == null ? 0 : contentSizeObj;

		String durationStr = values.getAsString("mediaDuration");
		// Only null is mapped to "0" here. The date columns below also map an empty string to "0",
		// and any other non-numeric text makes Long.parseLong throw NumberFormatException.
		long duration = Long.parseLong(durationStr == null ? "0" : durationStr);

		Integer lastDownloadErrorObj = values.getAsInteger("lastDownloadError");
		Integer viewCountObj = values.getAsInteger("viewCount");

		Integer abortAttemptObj = values.getAsInteger("downloadAbortAttempt");
		Integer downloadAttemptObj = values.getAsInteger("downloadAttempts");
		String downloadFinishDateStr = values.getAsString("downloadFinishDate");
		String downloadStartDateStr = values.getAsString("downloadStartDate");
		String lastViewDateStr = values.getAsString("lastViewDate");
		// Example: a stored downloadFinishDate of "" or null becomes "0" and parses to 0L, which
		// the rest of the code treats as not yet finished.
		downloadFinishDateStr = TextUtils.isEmpty(downloadFinishDateStr) ? "0"
				: downloadFinishDateStr;
		long downloadFinishDate = Long.parseLong(downloadFinishDateStr);
		downloadStartDateStr = TextUtils.isEmpty(downloadStartDateStr) ? "0"
				: downloadStartDateStr;
		long downloadStartDate = Long.parseLong(downloadStartDateStr);

		lastViewDateStr = TextUtils.isEmpty(lastViewDateStr) ? "0"
				: lastViewDateStr;
		long lastViewDate = Long.parseLong(lastViewDateStr);

		String thumbnail = values.getAsString("thumbnail");

		String uploadedDateStr = values.getAsString("uploadedDate");
		String lastUploadAttemptDate = values.getAsString("lastUploadAttemptDate");
		Integer lastUploadAttemptObj = values.getAsInteger("lastUploadAttempts");
		Integer lastUploadErrorObj = values.getAsInteger("lastUploadError");

		uploadedDateStr = TextUtils.isEmpty(uploadedDateStr) ? "0" : uploadedDateStr;
		long uploadedDate = Long.parseLong(uploadedDateStr);

		lastUploadAttemptDate = TextUtils.isEmpty(lastUploadAttemptDate) ? "0" : lastUploadAttemptDate;
		long lastUploadAttemptDateMillSec = Long.parseLong(lastUploadAttemptDate);

		boolean isNeedToBeUploaded = Boolean.parseBoolean(values.getAsString("isNeedToUpload"));
		String caption = values.getAsString("caption");
		String comment = values.getAsString("comment");
		Integer pdfPages = values.getAsInteger("numOfPdfPages");

		// Message types 7 and 5 are kept even without a thumbnail or path
		if (messageType != AppConstant.MessageType.TYPE_FILE
				&& messageType != AppConstant.MessageType.TYPE_AUDIO
				&& TextUtils.isEmpty(thumbnail) && TextUtils.isEmpty(path))
			return null;

		// The duration is recomputed from the file only when a path exists, the stored duration is
		// 0 or less, and FileUtility accepts the path's format. Example: a stored "0" for a
		// supported video path triggers SynomexHelper.getVideoOrAudioDuration.
		if (!TextUtils.isEmpty(path) && duration <= 0
				&& FileUtility.havingSupportedVideoFormat(path)) {
			duration = SynomexHelper.getVideoOrAudioDuration(context, path,
					messageType);
		}

		// Values are copied only after the null filter above, so a row that is dropped costs no
		// object.
		MessageFile messageFile = MessageFile.createMessageFileObject(
				fileType, path);
		messageFile.setMediaId(mediaId);
		messageFile.setContentSize(contentSize);
		messageFile.setDuration(duration);
		messageFile.setFileName(fileName);
		
		messageFile.setTitle(caption);
		messageFile.setComment(comment);
		messageFile.setNumOfPages(pdfPages == null ? -1 : pdfPages);
		
		messageFile
				.setLastDownloadError(lastDownloadErrorObj == null ? 0
						: lastDownloadErrorObj);
		messageFile.setViewCount(viewCountObj == null ? 0 : viewCountObj);
		messageFile.setDownloadAttempts((downloadAttemptObj == null ? 0
				: downloadAttemptObj));
		messageFile
				.setDownloadAbortAttempt(abortAttemptObj == null ? 0
						: abortAttemptObj);
		messageFile.setDownloadFinishDate(downloadFinishDate);
		messageFile.setDownloadStartDate(downloadStartDate);
		messageFile.setLastViewDate(lastViewDate);
		messageFile.setThumbnail(thumbnail);

		messageFile.setUploadDate(uploadedDate);
		messageFile.setLastUploadAttempts((lastUploadAttemptObj == null ? 0
				: lastUploadAttemptObj));
		messageFile.setLastUploadAttemptsDate(lastUploadAttemptDateMillSec);
		messageFile.setNeedToUpload(isNeedToBeUploaded);
		messageFile
				.setLastUploadError(lastUploadErrorObj == null ? 0
						: lastUploadErrorObj);

		return messageFile;
	}

	/**
	 * Reads the current row of a cursor that the caller has already positioned, for example after
	 * moveToFirst. It makes the same date-string parsing and duration lookup as the ContentValues
	 * builder. The cursor is neither moved nor closed here.
	 */
	public static MessageFile buildMessageFileObjectFromCursor(Context context,Cursor cursor, int messageType) {
		String mediaId = cursor.getString(cursor.getColumnIndex("mediaId"));
		String path = cursor.getString(cursor.getColumnIndex("path"));
		String fileType = cursor.getString(cursor.getColumnIndex("fileType"));
		String fileName = cursor.getString(cursor.getColumnIndex("fileName"));

		// Cursor.getInt returns a primitive that is boxed here. For a NULL column the value comes
		// from the cursor's own getInt.
		Integer contentSizeObj = cursor.getInt(cursor.getColumnIndex("contentSize"));
		int contentSize = contentSizeObj == null ? 0 : contentSizeObj;

		String durationStr = cursor.getString(cursor.getColumnIndex("mediaDuration"));
		long duration = Long.parseLong(durationStr == null ? "0" : durationStr);

		Integer lastDownloadErrorObj = cursor.getInt(cursor.getColumnIndex("lastDownloadError"));
		Integer viewCountObj = cursor.getInt(cursor.getColumnIndex("viewCount"));

		Integer downloadAbortAttemptObj = cursor.getInt(cursor.getColumnIndex("downloadAbortAttempt"));
		Integer downloadAttemptObj = cursor.getInt(cursor.getColumnIndex("downloadAttempts"));

		String downloadFinishDateStr = cursor.getString(cursor.getColumnIndex("downloadFinishDate"));
		String downloadStartDateStr = cursor.getString(cursor.getColumnIndex("downloadStartDate"));
		String lastViewDateStr = cursor.getString(cursor.getColumnIndex("lastViewDate"));

		downloadFinishDateStr = TextUtils.isEmpty(downloadFinishDateStr) ? "0"
				: downloadFinishDateStr;
		long downloadFinishDate = Long.parseLong(downloadFinishDateStr);
		downloadStartDateStr = TextUtils.isEmpty(downloadStartDateStr) ? "0"
				: downloadStartDateStr;
		long downloadStartDate = Long.parseLong(downloadStartDateStr);

		lastViewDateStr = TextUtils.isEmpty(lastViewDateStr) ? "0"
				: lastViewDateStr;
		long lastViewDate = Long.parseLong(lastViewDateStr);

		String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));

		String uploadDateStr = cursor.getString(cursor.getColumnIndex("uploadedDate"));
		String lastUploadAttemptDateStr = cursor.getString(cursor.getColumnIndex("lastUploadAttemptDate"));
		Integer lastUploadAttemptObj = cursor.getInt(cursor.getColumnIndex("lastUploadAttempts"));
		Integer lastUploadErrorObj = cursor.getInt(cursor.getColumnIndex("lastUploadError"));

		uploadDateStr = TextUtils.isEmpty(uploadDateStr) ? "0"	: uploadDateStr;
		long uploadDate = Long.parseLong(uploadDateStr);

		lastUploadAttemptDateStr = TextUtils.isEmpty(lastUploadAttemptDateStr) ? "0" : lastUploadAttemptDateStr;
		long lastUploadAttemptDateMilSec = Long.parseLong(lastUploadAttemptDateStr);

		// Boolean.parseBoolean yields false for null or for any text other than "true", ignoring
		// case.
		boolean isNeedToBeUploaded = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isNeedToUpload")));
		String caption = cursor.getString(cursor.getColumnIndex("caption"));
		String comment = cursor.getString(cursor.getColumnIndex("comment"));
		Integer pdfPages = cursor.getInt(cursor.getColumnIndex("numOfPdfPages"));

		// Here only TYPE_FILE is kept when both thumbnail and path are empty. The ContentValues
		// builder keeps TYPE_AUDIO as well.
		if (messageType != AppConstant.MessageType.TYPE_FILE && TextUtils.isEmpty(thumbnail) && TextUtils.isEmpty(path))
			return null;

		if (!TextUtils.isEmpty(path) && duration <= 0	&& FileUtility.havingSupportedVideoFormat(path)) {
			duration = SynomexHelper.getVideoOrAudioDuration(context, path, messageType);
		}

		MessageFile messageFile = MessageFile.createMessageFileObject(fileType, path);
		messageFile.setMediaId(mediaId);
		messageFile.setContentSize(contentSize);
		messageFile.setDuration(duration);
		messageFile.setFileName(fileName);

		messageFile.setTitle(caption);
		messageFile.setComment(comment);
		// The column value is passed through directly; the ContentValues builder instead maps a
		// missing value to -1.
		messageFile.setNumOfPages(pdfPages);
		
		messageFile.setLastDownloadError((lastDownloadErrorObj == null ? 0
						: lastDownloadErrorObj));
		messageFile.setViewCount(viewCountObj == null ? 0 : viewCountObj);
		messageFile.setDownloadAttempts((downloadAttemptObj == null ? 0	: downloadAttemptObj));
		messageFile.setDownloadAbortAttempt((downloadAbortAttemptObj == null ? 0
						: downloadAbortAttemptObj));
		messageFile.setDownloadFinishDate(downloadFinishDate);
		messageFile.setDownloadStartDate(downloadStartDate);
		messageFile.setLastViewDate(lastViewDate);
		messageFile.setThumbnail(thumbnail);

		messageFile.setUploadDate(uploadDate);
		messageFile.setLastUploadAttempts((lastUploadAttemptObj == null ? 0
				: lastUploadAttemptObj));
		messageFile.setLastUploadAttemptsDate(lastUploadAttemptDateMilSec);
		messageFile.setNeedToUpload(isNeedToBeUploaded);
		messageFile.setLastUploadError((lastUploadErrorObj == null ? 0 : lastUploadErrorObj));

		return messageFile;
	}
	
	/**
	 * Updates the given object in place from one media JSON object and writes nothing to the
	 * database. Missing "size" makes getInt throw JSONException, and a non-string value for a
	 * string key fails the String cast.
	 */
	public static void parseMediaDataFromGetChatMessageResponse(
			MessageFile messageFile, JSONObject mediaJsonObj)
			throws JSONException {
		String mediaId = (String) Utility.getJsonObjectValue(mediaJsonObj, "mediaID");
		String fileName = (String) Utility.getJsonObjectValue(mediaJsonObj, "filename");
		String thumbnail = (String) Utility.getJsonObjectValue(mediaJsonObj, "thumbnail");
		String uploadUtcDate = (String) Utility.getJsonObjectValue(mediaJsonObj, "uploadDate");
		int fileSize = mediaJsonObj.getInt("size");

		messageFile.setMediaId(mediaId);
		messageFile.setFileName(fileName);
		messageFile.setContentSize(fileSize);
		// The upload date is set before the thumbnail check, so it is updated even when the
		// response has no thumbnail.
		messageFile.setUploadDate(Utility.convertUTCDateToLocalDate(uploadUtcDate));

		// Without a thumbnail the upload state and thumbnail stay unchanged
		if (thumbnail == null) {
			return;
		}
		// Mark it as Media Upload is done
		messageFile.setNeedToUpload(false);
		messageFile.setThumbnail(thumbnail);
	}
	

	// MEDIA DOWNLOAD SECTION
	public void updateDownloadAttemptAndStartDateIntoDB() {
		try {
			ContentResolver cr = App.getInstance().getApplicationContext()
					.getContentResolver();

			String[] selectionArgs = { mediaId };
			ContentValues messageFileValues = new ContentValues();
			messageFileValues.put("downloadAttempts",
					downloadAttempts);
			messageFileValues.put("downloadStartDate",
					Long.toString(downloadStartDate));

			int id = cr.update(ChatMessageFile.CONTENT_URI, messageFileValues,
					"mediaId =?", selectionArgs);
			LogUtility
					.printDebugMessage(TAG
							+ ":: updateDownloadAttemptAndStartDateIntoDB :: ID:"
							+ Integer.toString(id) + "Message Row ID:"
							+ messageRowId);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtility.printErrorMessage(TAG, e);
		}
	}

	/**
	 * 
	 * @param mediaId
	 * @param filePath
	 * @param downloadFinishDateUtc
	 * @param downloadError
	 * @param downloadAbort
	 */
	public static void updateDownloadCompletedOrFailedStatus(String mediaId, String filePath,
			String downloadFinishDateUtc, int downloadError, int downloadAbort) {
		try {

			ContentResolver cr = App.getInstance().getApplicationContext()
					.getContentResolver();
			String[] selectionArgs = { mediaId };
			ContentValues messageFileValues = new ContentValues();
			if (!TextUtils.isEmpty(downloadFinishDateUtc)) {
				// update all the related file fields
				messageFileValues.put("downloadFinishDate", Utility.convertUTCDateToLocalDate(downloadFinishDateUtc));
				// filePath is stored as given, even if null, whenever the finish date is present.
				messageFileValues.put("path", filePath);
			}
			if (downloadError > 0) {
				messageFileValues.put("lastDownloadError", downloadError);
			}
			if (downloadAbort > 0) {
				messageFileValues.put("downloadAbortAttempt", downloadAbort);
			}

			int id = cr.update(ChatMessageFile.CONTENT_URI, messageFileValues, "mediaId =?", selectionArgs);
			LogUtility.printDebugMessage(TAG + ":: updateDownloadCompletedOrFailedStatus :: ID:" + Integer.toString(id) + "Message Media ID:" + mediaId);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtility.printErrorMessage(TAG, e);
		}
	}

	/**
	 * Requires message.getMessageFile() to be non-null. Example: an attachment with 2 attempts
	 * goes to 3, gets the current time as its start date, and both are written before the
	 * DownloadTask is queued.
	 */
	public static void downloadMediaFileFromServer(ProgressBar progressBar,
			Message message) {
		// Builds a download request from the media base URL, the message type and the message
		// itself, and starts it once the attempt is saved.
		DownloadRequest request = new DownloadRequest();
		request.setUrl(AppConstant.REST_URLS.MEDIA_BASE_URL + File.separator
				+ AppConstant.REST_URLS.DOWNLOAD_CHAT_MEDIA);

		request.setMessageType(message.getType());
		request.setMessage(message);

		// Increment Download Attempts and update value in message file
		message.getMessageFile().setDownloadAttempts(
				message.getMessageFile().getDownloadAttempts() + 1);
		message.getMessageFile().setDownloadStartDate(
				SynomexHelper.getCurrentDateTimeInMS());
		// The database write runs synchronously on the caller's thread, so the new attempt count
		// is stored even if the task later fails.
		message.getMessageFile().updateDownloadAttemptAndStartDateIntoDB();
		// THREAD_POOL_EXECUTOR lets several downloads run at once instead of queueing on the
		// default serial executor.
		new DownloadTask(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
	}

	// MEDIA Upload SECTION
	public static void uploadMedia(Message message) {
		try {
			if (message.getMessageFile() == null
					|| message.getMessageFile().getPath() == null) {
				return;
			}
			// Set the row and message id as well
			MessageFile messageFile = message.getMessageFile();
			// The ids must be copied before updateLastUploadAttemptMessageDetails runs, because
			// that update matches on messageId.
			messageFile.setMessageRowId(message.getId());
			messageFile.setMessageId(message.getMessageId());
			// Increment upload attempt number
			messageFile.setLastUploadAttemptsDate(SynomexHelper
					.getCurrentDateTimeInMS());
			// Example: lastUploadAttempts 0 becomes 1 with the current millisecond time, and both
			// are persisted before the request is built.
			messageFile.setLastUploadAttempts(messageFile
					.getLastUploadAttempts() + 1);
			// Save attempt date and time, as well as attempt number
			messageFile.updateLastUploadAttemptMessageDetails(App.getInstance()
					.getApplicationContext());

			SynomexPref synomexPref = new SynomexPref(App.getInstance()
					.getApplicationContext());

			ServiceRequest request = new ServiceRequest();
			request.setUrl(AppConstant.REST_URLS.MEDIA_BASE_URL
					+ File.separator
					+ AppConstant.REST_URLS.UPLOAD_CHAT_MEDIA);
			request.setMediaFileUploader(true);
			request.setMessage(message);
			// The session token from SynomexPref and the media id travel as HTTP headers rather
			// than in the URL.
			request.addHTTPHeader("token", synomexPref.getToken());
			request.addHTTPHeader("key", message.getMessageFile().getMediaId());

			MediaFileUploaderAsyncTask mediaUploader = new MediaFileUploaderAsyncTask(
					300000, null);
			// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so executeOnExecutor
			// with the thread pool allows parallel uploads. Older versions use plain execute,
			// which already runs on a pool.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				mediaUploader
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								request);
			else
				mediaUploader.execute(request);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void startUpload(Message message) {
		uploadMedia(message);
	}

	/**
	 * Looks up the message table, not the file table, by mediaId and uses only the first matching
	 * row. It returns null when no row matches, when the row's type is excluded, or when the query
	 * throws. The cursor is closed in the finally block on every path.
	 */
	public static String getChatMediaFileUriFromLocalDB(Context context, String messageMediaId) {
		String path = null;
		Cursor cursor = null;

		String[] selectionArgs = { messageMediaId };
		try {
			ContentResolver contentResolver = context.getContentResolver();
			cursor = contentResolver.query(Tables.ChatMessageTableModel.CONTENT_URI, null, "mediaId =?", selectionArgs, null);

			if (cursor != null && cursor.moveToFirst()) {
				// Message types 0 and 6 carry no media path
				int messageType = cursor.getInt(cursor.getColumnIndex("type"));
				// For any other type, the row's path column is returned as stored, which may
				// itself be null.
				if (messageType != AppConstant.MessageType.TYPE_MESSAGE && messageType != AppConstant.MessageType.TYPE_ACTIVTY) {
					path = cursor.getString(cursor.getColumnIndex("path"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return path;
	}
}
