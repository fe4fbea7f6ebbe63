/*
 * Runs and tracks one background upload per media message, keyed by its media id in a static map
 * so repeated getInstance calls for the same media share one Uploader. startUpload either starts a
 * MediaFileUploaderAsyncTask with a request built for the message's file bucket type, or queues an
 * already uploaded but unsynced message straight to ChatManager. The task reports back through
 * progressUpdate and finish, which persist the upload state and forward each event to the weak
 * listeners and then the single strong listener. On success, finish drops the map entry and queues
 * the message for sending. Both static maps are plain HashMaps with no locking.
 */
package com.synomex.backgroundtask;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IFileProgressUpdateDelegate;
import com.synomex.model.Message;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.service.ChatManager;
import com.synomex.utils.SynomexHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class Uploader implements IFileProgressUpdateDelegate{

	/**
	 * Codes compared with the message's getFileBucketType in buildUploaderRequestByTag;
	 * TAG_SYNOMEX has no case there and takes the default chat media path.
	 */
	public static final int TAG_GOOGLE_DRIVE = 1;
	public static final int TAG_ONE_DRIVE = 2;
	public static final int TAG_DROP_BOX = 3;
	public static final int TAG_SYNOMEX = 4;

	/**
	 * Single strong listener that setListener replaces, notified after the weak listeners.
	 */
	private IFileProgressUpdateDelegate fileProgressUpdateDelegate;
	/**
	 * Held weakly so registering does not keep a listener alive; cleared references are skipped
	 * when notifying but never pruned from the list.
	 */
	private ArrayList<WeakReference<IFileProgressUpdateDelegate>> listeners = new ArrayList<WeakReference<IFileProgressUpdateDelegate>>();
	private Message mediaMessage;
	/**
	 * Non-null while an upload runs, which stops executeTask from starting a second task;
	 * cancelUpload and finish reset it to null.
	 */
	private MediaFileUploaderAsyncTask mediaFileUploaderTask;

	/**
	 * Entries are removed only on a successful finish, so a failed or cancelled Uploader is
	 * returned again for the same media id.
	 */
	private static HashMap<String, Uploader> uploaderMap = new HashMap<String, Uploader>();
	private static HashMap<String, WeakReference<MediaFileUploaderAsyncTask>> mediaFileUploaderTaskMap = new HashMap<String, WeakReference<MediaFileUploaderAsyncTask>>();

	

	private Uploader(Message message) {

		mediaMessage = message;
	}
	
	/**
	 * Checks run in order (message, file, media id), so the later getters are never reached with a
	 * null and no entry is stored under an empty key.
	 */
	private static void checkParameterIsValid(Message message) {

		if (message == null) {

			throw new NullPointerException("Couldn't null message object");
		} else if (message.getMessageFile() == null) {

			throw new NullPointerException("Couldn't null media message object");
		} else if (TextUtils.isEmpty(message.getMessageFile().getMediaId())) {

			throw new IllegalArgumentException(
					"Message media Id can't be null or empty");
		}
	}
	
	/**
	 * Returns null instead of throwing for invalid input, because every exception is caught and
	 * printed; a reused Uploader keeps its original message and ignores the one passed in.
	 */
	public static Uploader getInstance(Message message) {

		Uploader uploader = null;
		try {

			checkParameterIsValid(message);

			uploader = getRunningUploaderRef(message);
			if (uploader == null) {

				uploader = new Uploader(message);
				uploaderMap.put(message.getMessageFile().getMediaId(), uploader);
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}

		return uploader;
	}

	private static Uploader getRunningUploaderRef(Message message) {

		return uploaderMap.get(message.getMessageFile().getMediaId());
	}

	/**
	 * An upload date of 0 means no successful upload, since finish resets it to 0 on error; when
	 * both dates are nonzero, nothing happens.
	 */
	public void startUpload() {

		if(mediaMessage.getMessageFile().getUploadDate() == 0){
			
			executeTask();
		}else if(mediaMessage.getSyncDateTime() == 0){
			
			// already uploaded but not yet synced: just queue the message
			sendMediaMessageClientEvent(mediaMessage);
		}
	}

	private void remove(Message message) {

		uploaderMap.remove(message.getMessageFile().getMediaId());
	}

	/**
	 * Leaves the map entry in place, so a later getInstance returns this same object and
	 * startUpload can start a new task.
	 */
	public void cancelUpload() {

		if (mediaFileUploaderTask != null && !mediaFileUploaderTask.isCancelled()) {

			mediaFileUploaderTask.cancel(true);
			mediaFileUploaderTask = null;
		}
	}

	public void setListener(IFileProgressUpdateDelegate listener) {

		fileProgressUpdateDelegate = listener;
	}
	
	public void addListener(IFileProgressUpdateDelegate listener){
		
		listeners.add(new WeakReference<IFileProgressUpdateDelegate>(listener));
	}
	
	/**
	 * Matches by reference identity and removes only the first match.
	 */
	public void removeListener(IFileProgressUpdateDelegate listener){
		WeakReference<IFileProgressUpdateDelegate> targetListener = null;
		
		for(WeakReference<IFileProgressUpdateDelegate> weakRef : listeners){
			
			if(weakRef.get() != null && weakRef.get() == listener){
				
				targetListener = weakRef;
				break;
			}
		}
		
		if(targetListener != null){
			
			listeners.remove(targetListener);
		}
	}

	@Override
	public void progressUpdate(int progress) {

		for(WeakReference<IFileProgressUpdateDelegate> weakRef : listeners){
			
			if(weakRef.get() != null){
				
				weakRef.get().progressUpdate(progress);
			}
		}
		if (fileProgressUpdateDelegate != null) {

			fileProgressUpdateDelegate.progressUpdate(progress);
		}
	}

	@Override
	public void finish(Message message, com.synomex.model.Error error) {

		// On error, the upload date goes back to 0 so the next startUpload retries, and the error
		// code is saved on the file record.
		if (error != null) {

			message.getMessageFile().setUploadDate(0l);
			message.getMessageFile().setLastUploadError(error.getCode());
			message.getMessageFile().update(
					App.getInstance().getApplicationContext());
		} else if (message != null) {

			message.getMessageFile().setLastUploadError(0);
			message.getMessageFile().setUploadDate(
					SynomexHelper.getCurrentDateTimeInMS());
			message.getMessageFile().update(
					App.getInstance().getApplicationContext());
			// Removing the entry makes the next getInstance build a fresh Uploader for this media
			// id.
			remove(message);
			// send message for sending
			sendMediaMessageClientEvent(message);
		}
		for(WeakReference<IFileProgressUpdateDelegate> weakRef : listeners){
			
			if(weakRef.get() != null){
				
				weakRef.get().finish(message, error);
			}
		}
		if (fileProgressUpdateDelegate != null) {

			fileProgressUpdateDelegate.finish(message, error);
		}
		
		// Clearing the task makes isRunningTask return false and lets executeTask start again.
		mediaFileUploaderTask = null;
	}
	
	private void sendMediaMessageClientEvent(Message message) {

		ChatManager chatManager = ChatManager.getInstance(App.getInstance()
				.getApplicationContext());
		chatManager.addMessageQueue(message);
	}

	private void executeTask() {

		// The attempt is recorded before the request is built, so it is stored even if building or
		// starting the task fails.
		if(mediaFileUploaderTask == null){
			
			mediaMessage.updateLastUploadAttempt();

			ServiceRequest serviceRequest = buildUploaderRequestByTag();
			mediaFileUploaderTask = new MediaFileUploaderAsyncTask(
					300000, this);
			// From Honeycomb on, plain execute runs tasks one after another, so the thread pool
			// executor lets several uploads run in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	
				mediaFileUploaderTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, serviceRequest);
			} else {
	
				mediaFileUploaderTask.execute(serviceRequest);
			}
		}
	}

	public ServiceRequest buildUploaderRequestByTag() {

		// Any other bucket type, TAG_SYNOMEX included, falls back to the default chat media
		// upload.
		switch (mediaMessage.getFileBucketType()) {
		case TAG_GOOGLE_DRIVE:
			return getRequestOfGoogleDrive();
		case TAG_ONE_DRIVE:
			return getRequestOfOneDrive();
		case TAG_DROP_BOX:
			return getRequestOfDropBox();
		}

		return getRequestOfSynoMex();
	}

	/**
	 * Starts from the Google Drive request, then changes the URL and removes the googledrive
	 * integrationtype value before adding dropbox; OneDrive does the same.
	 */
	private ServiceRequest getRequestOfDropBox() {
		
		ServiceRequest request = getRequestOfGoogleDrive();
		request.setUrl(AppConstant.REST_URLS.MEDIA_BASE_URL
				+ File.separator + AppConstant.REST_URLS.UPLOAD_DROP_BOX);
		request.getHTTPHeaders().remove("integrationtype");
		request.addHTTPHeader("integrationtype", "dropbox");

		return request;
	}

	private ServiceRequest getRequestOfOneDrive() {
		ServiceRequest request = getRequestOfGoogleDrive();
		request.setUrl(AppConstant.REST_URLS.MEDIA_BASE_URL
				+ File.separator + AppConstant.REST_URLS.UPLOAD_ONE_DRIVE);
		request.getHTTPHeaders().remove("integrationtype");
		request.addHTTPHeader("integrationtype", "onedrive");

		return request;
	}

	/**
	 * Builds on the base request, keeping its token and key headers and its message, then adds the
	 * file name, size, sender, org and integration headers.
	 */
	private ServiceRequest getRequestOfGoogleDrive() {

		ServiceRequest request = getRequestOfSynoMex();
		request.setUrl(AppConstant.REST_URLS.MEDIA_BASE_URL
				+ File.separator + AppConstant.REST_URLS.UPLOAD_GOOGLE_DRIVE);
		request.addHTTPHeader("filename", mediaMessage.getMessageFile().getFileName());
		request.addHTTPHeader("contentsize", String.valueOf(mediaMessage.getMessageFile().getContentSize()));
		request.addHTTPHeader("contenttype", "application/octet-stream");
		request.addHTTPHeader("userid", mediaMessage.getSender());
		request.addHTTPHeader("orgid", mediaMessage.getOrgId());
		request.addHTTPHeader("integrationtype", "googledrive");

		return request;
	}

	/**
	 * The token header comes from stored preferences and the key header is the media id that also
	 * keys uploaderMap.
	 */
	private ServiceRequest getRequestOfSynoMex() {

		SynomexPref pref = new SynomexPref(App.getInstance().getApplicationContext());

		ServiceRequest request = new ServiceRequest();
		request.setUrl(AppConstant.REST_URLS.MEDIA_BASE_URL
				+ File.separator + AppConstant.REST_URLS.UPLOAD_CHAT_MEDIA);
		request.setMediaFileUploader(true);
		request.setMessage(mediaMessage);
		request.addHTTPHeader(
				("token").toLowerCase(),
				pref.getToken());
		request.addHTTPHeader(("key")
				.toLowerCase(), mediaMessage.getMessageFile().getMediaId());

		return request;
	}
	
	/**
	 * After cancelUpload the field is null, so this returns false even if the cancelled task has
	 * not yet stopped.
	 */
	public boolean isRunningTask(){
	
		if(mediaFileUploaderTask != null && !mediaFileUploaderTask.isCancelled()){
			
			return true;
		}
		
		return false;
	}
}
