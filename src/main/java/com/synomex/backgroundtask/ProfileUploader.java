/*
 * Coordinates profile photo uploads for the signed-in user or for a group, then announces the new
 * photo over the web socket. A static map holds one uploader per group id, and one lazily created
 * instance serves the user. Callers set the file path and key, add listeners, then call
 * startUpload; this builds a ServiceRequest and runs a ProfileUploaderAsyncTask that reports back
 * through onUploadFinish. On success the photo details are saved and a profile update client event
 * is fired. onFinish then applies the server's reply to the user or group record and calls the UI
 * callback.
 */
package com.synomex.backgroundtask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IUICallBack;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.fragment.BaseFragment;
import com.synomex.fragment.BaseFragment.OnUploadListener;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.service.ChatManager;
import com.synomex.synchronizer.GroupProfileUpdateClientEvent;
import com.synomex.synchronizer.ProfilePhotoUpdateClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.CameraManager;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ProfileUploader implements OnUploadListener, IWebSocketClientEvent{
	private String filePath;
	private String key;
	private Group group;
	private IUICallBack uiCallBack;
	/**
	 * Weak references, so registered listeners can still be collected; the list is cleared after
	 * each finished upload.
	 */
	private ArrayList<WeakReference<OnUploadListener>> listeners = new ArrayList<WeakReference<OnUploadListener>>();
	private ProfileUploaderAsyncTask fileUploaderAsyncTask;
	private static ProfileUploader userProfileUploader = null;
	/**
	 * Keyed by group id; an entry is removed only after a successful group upload, so a failed one
	 * stays and is reused by getInstance.
	 */
	static private HashMap<String, ProfileUploader> profileUploaderMap = new HashMap<String, ProfileUploader>();

	private ProfileUploader() {
	}
	
	private ProfileUploader(Group group) {
		this.group = group;
	} 
	
	/**
	 * Returns the registered uploader for the group's id and refreshes its group object, or else
	 * creates and registers a new one; a null group is caught and yields null.
	 */
	public static ProfileUploader getInstance(Group group){
		ProfileUploader instance = null;
		try {
			if(group == null) throw new NullPointerException("Group object is null");
			instance = getRunningProfileUploaderRef(group);
			if(instance == null) {
				instance = new ProfileUploader(group);
				profileUploaderMap.put(group.groupId, instance);
			}else {
				instance.group = group;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}

	/**
	 * Created on the first call and reused after that; user uploads never enter the group map.
	 */
	public static ProfileUploader getProfilePhotoUploaderInstance() {
		try {
			if(userProfileUploader == null){
				userProfileUploader = new ProfileUploader();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userProfileUploader;
	}

	public static ProfileUploader getRunningProfileUploaderRef(Group group) {
		return profileUploaderMap.get(group.groupId);
	}

	/**
	 * Both the path and the key must be non-empty; executeTask does nothing while a task is held,
	 * so a second start before the finish has no effect.
	 */
	public void startUpload () {
		if(TextUtils.isEmpty(filePath)) throw new NullPointerException("File path is null");
		if(TextUtils.isEmpty(key)) throw new NullPointerException("Profile key is null");
		executeTask();
	}

	private void remove(String key) {
		profileUploaderMap.remove(key);
	}

	public void stopUpload () {
		// Cancels with interrupt; the task field is cleared only in onUploadFinish, and until then
		// executeTask will not start a new task.
		if(fileUploaderAsyncTask != null && !fileUploaderAsyncTask.isCancelled()) {
			fileUploaderAsyncTask.cancel(true);
		}
	}

	public void addListener(OnUploadListener onUploadListener) {
		listeners.add(new WeakReference<BaseFragment.OnUploadListener>(onUploadListener));
	}

	public void removeListener(OnUploadListener onUploadListener) {
		WeakReference<OnUploadListener> listener = null;
		for(WeakReference<OnUploadListener> ref : listeners) {
			// Matches by identity, removes only the first match, and skips references that have
			// been cleared.
			if(ref.get() != null  && ref.get() == onUploadListener) {
				listener = ref;
				break;
			}
		}
		if(listener != null) 
			listeners.remove(listener);
	}

	private void executeTask() {
		if(fileUploaderAsyncTask == null) {
			SynomexPref pref = new SynomexPref(App.getInstance().getApplicationContext());
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.setUrl(AppConstant.REST_URLS.MEDIA_BASE_URL + File.separator + AppConstant.REST_URLS.UPLOAD_CHAT_MEDIA);
			serviceRequest.setFilePath(filePath);
			serviceRequest.setProfileKey(key);
			// Exactly one of user id or group id is set; onUploadFinish relies on this to choose
			// between user and group post-processing.
			if(group == null)
				serviceRequest.setUserId(AuthenticatedUser.currentUser().getUserId());
			else 
				serviceRequest.setGroupId(group.groupId);
			serviceRequest.addHTTPHeader("token", pref.getToken());
			serviceRequest.addHTTPHeader("key", key);

			// The 300000 ms timeout goes to the task; on Honeycomb and later the thread-pool
			// executor lets uploads run in parallel rather than queue one after another.
			fileUploaderAsyncTask = new ProfileUploaderAsyncTask(300000, this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				fileUploaderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serviceRequest);
			} else {
				fileUploaderAsyncTask.execute(serviceRequest);
			}
		}
	}

	public boolean isRunningTask() {
		return fileUploaderAsyncTask != null && !fileUploaderAsyncTask.isCancelled();
	}

	@Override
	public void onUploadFinish(ServiceRequest serviceRequest, com.synomex.model.Error error) {
		// Live listeners are told first, whatever the outcome; afterwards the task and the
		// listener list are reset, so listeners must register again for the next upload.
		for(WeakReference<OnUploadListener> weakUploadListener  :listeners) {
			if(weakUploadListener.get() != null) {
				weakUploadListener.get().onUploadFinish(serviceRequest, error);
			}
		}
		if(error == null && serviceRequest != null) {
			if(serviceRequest.getGroupId() != null) {
				remove(serviceRequest.getGroupId());
				saveGroupProfilePhotoDetails(serviceRequest);
				updateGroupProfileClientEvent();
			} else if (serviceRequest.getUserId() != null) {
				AuthenticatedUser.currentUser().saveAuthUserProfilePhotoDetails(serviceRequest.getProfileKey(), serviceRequest.getFilePath());
				updateAuthUserProfileClientEvent();
			}
		}
		fileUploaderAsyncTask = null;
		listeners.clear();
	}

	private void saveGroupProfilePhotoDetails(ServiceRequest serviceRequest) {
		// Records the new key, thumbnail path and time as the pending update; groupProfileKey is
		// filled only when the group had none, and update persists the group.
		group.updateGroupProfileKey = (serviceRequest.getProfileKey()); 
		group.lastUpdateGroupProfileDate = System.currentTimeMillis();
		group.updateGroupProfileThumb = (serviceRequest.getFilePath());
		if(TextUtils.isEmpty(group.groupProfileKey)){
			group.groupProfileKey = (serviceRequest.getProfileKey());
		}
		group.update(App.getInstance().getApplicationContext());
	}
	
	private void updateAuthUserProfileClientEvent() {
		try {
			// Sends a base64 64-pixel thumbnail of the uploaded file with the key; the reply comes
			// back to onFinish on the main looper.
			Bitmap bitmap = Utility.getBitmapThumbnailFromFilePath(filePath, AppConstant.MessageType.TYPE_IMAGE, AppConstant.IMAGE_THUMB_SIZE_64);
			String encodedString = Utility.getBase64Data(bitmap);
			ProfilePhotoUpdateClientEvent profileUpdateClientEvent = new ProfilePhotoUpdateClientEvent(App.getInstance().getApplicationContext(), getKey(), encodedString);
			profileUpdateClientEvent.setLooper(Looper.getMainLooper());
			profileUpdateClientEvent.setListener(this);	
			profileUpdateClientEvent.fire();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateGroupProfileClientEvent() {
		try {
			Bitmap bitmap = Utility.getBitmapThumbnailFromFilePath(filePath, AppConstant.MessageType.TYPE_IMAGE, AppConstant.IMAGE_THUMB_SIZE_64);
			String encodedString = Utility.getBase64Data(bitmap);
			GroupProfileUpdateClientEvent groupProfileUpdateClientEvent = new GroupProfileUpdateClientEvent(App.getInstance().getApplicationContext(), getKey(), encodedString, group.groupId);
			groupProfileUpdateClientEvent.setLooper(Looper.getMainLooper());
			groupProfileUpdateClientEvent.setListener(this);	
			groupProfileUpdateClientEvent.fire();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish(com.synomex.model.Error error, Object obj, WebSocketClientEvent clientEvent) {
		// An error calls onFailure; a null reply object calls neither callback.
		if(error != null) {
			if(uiCallBack != null) {
				uiCallBack.onFailure();
			}
		} else {
			if(obj != null) {
				if(clientEvent instanceof ProfilePhotoUpdateClientEvent){
					ProfilePhotoUpdateClientEvent profilePhotoUpdateClientEvent = (ProfilePhotoUpdateClientEvent)clientEvent;
					AuthenticatedUser user = AuthenticatedUser.currentUser();
					user.setProfileKey(profilePhotoUpdateClientEvent.getPhotoId());
					// The thumbnail URL is set to the user id, and the update date is the current
					// time formatted as ISO-8601 UTC.
					user.setProfileThumbURL(user.getUserId());
					user.setProfilePhotoUpdateDate(Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
					user.update(App.getInstance().getApplicationContext());
					
					ChatManager chatService = ChatManager.getInstance(App.getInstance().getApplicationContext());
					chatService.parseUserUpdateProfileResponse((JSONObject)obj);
					
				} else if (clientEvent instanceof GroupProfileUpdateClientEvent) {
					GroupProfileUpdateClientEvent profileUpdateClientEvent = (GroupProfileUpdateClientEvent)clientEvent;
					Group updateGroup  = Group.getGroupInfo(profileUpdateClientEvent.getGroupId());
					// A group no longer found by id is skipped, but onSuccess is still called.
					if(updateGroup != null) {
						File groupPicFile = CameraManager.getGroupProfileCroppedFile(updateGroup.name);
						updateGroup.profilePicPath = groupPicFile.getAbsolutePath();
						updateGroup.groupProfileThumbURL = (updateGroup.groupId);
						updateGroup.imageUpdateDate = Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
						updateGroup.groupProfileKey = profileUpdateClientEvent.getPhotoId();
						updateGroup.update(App.getInstance().getApplicationContext());
					}
				}
				if(uiCallBack != null) {
					uiCallBack.onSuccess();
				}
			}
		}
	}
	
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setUiCallBack(IUICallBack uiCallBack) {
		this.uiCallBack = uiCallBack;
	}

}
