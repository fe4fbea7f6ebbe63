/*
 * Keeps one Downloader per media id in a static map so that callers for the same media share a
 * single download and its listeners. getInstance validates the message and returns the existing
 * entry or registers a new one. startDownload launches a DownloadTask only when the message file
 * has no finish date and no task is held. The Downloader is the task's delegate: it forwards
 * progress and finish events to weakly held listeners and one strongly held listener, and removes
 * itself from the map after a successful finish.
 */
package com.synomex.backgroundtask;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IFileProgressUpdateDelegate;
import com.synomex.model.Error;
import com.synomex.model.Message;
import com.synomex.restrequest.DownloadRequest;
import com.synomex.service.ChatManager;
import com.synomex.utils.SynomexHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class Downloader implements IFileProgressUpdateDelegate {
	/**
	 * A single strongly held listener that setListener replaces. It is notified after the weak
	 * listeners.
	 */
	private IFileProgressUpdateDelegate fileProgressUpdateDelegate;
	private DownloadTask mediaFileDownloadTask;
	/**
	 * Entries whose listener has been collected are skipped but never pruned from the list.
	 */
	private ArrayList<WeakReference<IFileProgressUpdateDelegate>> listeners = new ArrayList<WeakReference<IFileProgressUpdateDelegate>>();
	private Message mediaMessage;

	/**
	 * Keyed by media id. An entry stays after a failed download, so a retry reuses the same
	 * Downloader and listeners.
	 */
	private static HashMap<String, Downloader> downloaderMap = new HashMap<String, Downloader>();

	private Downloader(Message message) {
		this.mediaMessage = message;
	}

	private static void checkParameterIsValid(Message message) {
		if (message == null) {
			throw new NullPointerException("Couldn't null message object");
		}
		if (message.getMessageFile() == null) {
			throw new NullPointerException(
					"Couldn't null media message object");
		}

		if (TextUtils.isEmpty(message.getMessageFile().getMediaId())) {
			throw new IllegalArgumentException(
					"Message media Id can't be null or empty");
		}
	}

	/**
	 * Returns null instead of throwing when validation fails, because the exception is caught and
	 * only printed.
	 */
	public static Downloader getInstance(Message message) {
        Downloader downloadTask = null;
        try {
            checkParameterIsValid(message);
            downloadTask = getRunningDownloaderRef(message);
            if (downloadTask == null) {
                downloadTask = new Downloader(message);
                downloaderMap.put(message.getMessageFile().getMediaId(),
                        downloadTask);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return downloadTask;
    }
	public static Downloader getRunningDownloaderRef(Message messageObject) {
		return downloaderMap.get(messageObject.getMessageFile().getMediaId());
	}
	
	public void startDownload(){
		// A finish date of 0 means the file was never downloaded or DownloadTask reset it after a
		// failure.
		if(mediaMessage.getMessageFile().getDownloadFinishDate()==0){
		    executeTask();
        }
	}

	private void remove(Message messageObject) {
		downloaderMap.remove(messageObject.getMessageFile().getMediaId());
	}

	public void cancelDownload() {
		if (this.mediaFileDownloadTask != null
				&& !this.mediaFileDownloadTask.isCancelled()) {
			// The interrupting cancel still leads DownloadTask to call finish through onCancelled.
			// Clearing the field lets a later startDownload create a new task.
			this.mediaFileDownloadTask.cancel(true);
			this.mediaFileDownloadTask = null;
		}
	}

	public void setListener(IFileProgressUpdateDelegate listener) {
		this.fileProgressUpdateDelegate = listener;
	}

	public void addListener(IFileProgressUpdateDelegate listener) {
		listeners.add(new WeakReference<IFileProgressUpdateDelegate>(listener));
	}

	public void removeListener(IFileProgressUpdateDelegate listener) {
		WeakReference<IFileProgressUpdateDelegate> temp = null;
		for (WeakReference<IFileProgressUpdateDelegate> interceptorListener : listeners) {
			// Matches by identity, so an equal but distinct listener object is not removed.
			if (interceptorListener.get() != null
					&& interceptorListener.get() == listener) {
				temp = interceptorListener;
				break;
			}
		}
		if (temp != null) {
			listeners.remove(temp);
		}
	}

	public static final int DOWNLOAD_COMPLETED = 1;
	public static final int DOWNLOAD_FAILED = 2;
	public static final int DOWNLOAD_CANCELED = 3;

	@Override
	public void progressUpdate(int progress) {
		for (WeakReference<IFileProgressUpdateDelegate> listener : listeners) {
			if (listener.get() != null) {
				listener.get().progressUpdate(progress);
			}
		}
		if (fileProgressUpdateDelegate != null) {
			fileProgressUpdateDelegate.progressUpdate(progress);
		}
	}

	@Override
	public void finish(Message mediaMessage, Error error) {
		// Weak listeners are notified first, then the single listener set with setListener.
		for (WeakReference<IFileProgressUpdateDelegate> listener : listeners) {
			if (listener.get() != null) {
				listener.get().finish(mediaMessage, error);
			}
		}
		if (fileProgressUpdateDelegate != null) {
			fileProgressUpdateDelegate.finish(mediaMessage, error);
		}
		
		// Only a successful finish unregisters this Downloader; a failure or cancellation keeps it
		// in the map.
		if (error == null && mediaMessage != null) {
			remove(mediaMessage);
		}
		// Clearing the task allows executeTask to start a fresh attempt.
		mediaFileDownloadTask = null;

	}

	private void sendMediaMessageClientEvent(Message mediaMessage) {
		ChatManager.getInstance(App.getInstance().getApplicationContext())
				.sendMessage(mediaMessage);
	}

	private void executeTask() {
		// Prevents a second task from starting while one is held for this media.
		if (mediaFileDownloadTask == null) {
			DownloadRequest request = new DownloadRequest();
			request.setUrl(AppConstant.REST_URLS.MEDIA_BASE_URL
					+ File.separator + AppConstant.REST_URLS.DOWNLOAD_CHAT_MEDIA);
			request.setMessageType(mediaMessage.getType());
			request.setMessage(mediaMessage);
			// The attempt count and start date are saved to the database before the task begins,
			// so they are recorded even if the download fails.
			mediaMessage.getMessageFile().setDownloadAttempts(mediaMessage
					.getMessageFile().getDownloadAttempts() + 1);
			mediaMessage.getMessageFile().setDownloadStartDate(
					SynomexHelper.getCurrentDateTimeInMS());
			mediaMessage.getMessageFile().updateDownloadAttemptAndStartDateIntoDB();
			mediaFileDownloadTask = new DownloadTask(this);
			// From Honeycomb on, plain execute runs tasks one after another, so the thread pool
			// executor lets several media downloads run at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mediaFileDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
			} else {
				mediaFileDownloadTask.execute(request);
			}
		}
	}

	public boolean isRunningTask() {
		// Becomes false after cancelDownload or finish, since both clear the task field.
		if (this.mediaFileDownloadTask != null
				&& !this.mediaFileDownloadTask.isCancelled()) {
			return true;
		} else {
			return false;
		}
	}
}
