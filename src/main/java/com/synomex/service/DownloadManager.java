/*
 * Keeps one DownloadManager per download id in a static map, each driving at most one DownloadFile
 * AsyncTask and acting as its callback. getInstance fetches or creates the entry for an id and
 * stores the caller's context in a static field shared by every instance. startDownload configures
 * and launches the task. onDownloadStarted then builds the optional progress dialog and
 * notification, onDownloadProgressUpdate pushes percentages into them, and onDownloadStatus
 * finishes the notification, opens an optional preview and removes the map entry. The progress and
 * status callbacks rely on onDownloadStarted having created the dialog, builder and notification
 * manager.
 */
package com.synomex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.synomex.R;
import com.synomex.backgroundtask.DownloadFile;
import com.synomex.utils.FileUtility;
import com.synomex.utils.Utility;

import java.io.File;
import java.util.HashMap;

public class DownloadManager implements DownloadFile.DownloadCallback {

    /**
     * Holds whichever instance getInstance returned last; it is overwritten on every call.
     */
    private static DownloadManager downloadManager;
    /**
     * Entries are added in getInstance and removed only in onDownloadStatus. cancelDownload leaves
     * the entry in place, so that id keeps returning the same instance, which can start a new
     * task.
     */
    private static HashMap<Integer, DownloadManager> downloaderMap = new HashMap<>();
    private DownloadFile downloadFile;
    private ProgressDialog downloadProgressDialog;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;
    /**
     * Static and replaced on every getInstance call. All instances use whichever context was
     * passed last for dialogs, notifications and FileProvider URIs.
     */
    private static Context mContext;

    private DownloadManager() {
    }

    /**
     * Looks up the instance for downloadId and registers a new one only when the id is absent. In
     * both cases the context is updated afterwards.
     */
    public static DownloadManager getInstance(Context context, int downloadId) {
        downloadManager = getRunningDownloaderRef(downloadId);

        if (downloadManager == null) {
            downloadManager = new DownloadManager();
            downloaderMap.put(downloadId, downloadManager);
        }
        mContext = context;

        return downloadManager;
    }

    /**
     * Returns null when no manager is registered for downId.
     */
    public static DownloadManager getRunningDownloaderRef(int downId) {
        return downloaderMap.get(downId);
    }

    private void remove(int downId) {
        downloaderMap.remove(downId);
    }

    public void cancelDownload() {
        if (downloadFile != null && !downloadFile.isCancelled()) {
            // cancel(true) may interrupt the running task. Clearing the field makes isRunningTask
            // false and makes later callbacks skip their bodies, because each one checks
            // downloadFile for null first.
            downloadFile.cancel(true);
            downloadFile = null;
        }
    }

    public void startDownload(int downloadId,
                              String downloadUrl, String downloadFolderPath,
                              boolean showDialog, boolean showPreview, String mimeType,
                              boolean isShowNotification, boolean isRename, String originalFileName) {

        // Same as the full overload, with isShowToast fixed to true.
        startDownload(downloadId, downloadUrl, downloadFolderPath, showDialog, showPreview, mimeType, isShowNotification, isRename, originalFileName, true);
    }

    public void startDownload(int downloadId,
                              String downloadUrl, String downloadFolderPath,
                              boolean showDialog, boolean showPreview, String mimeType,
                              boolean isShowNotification, boolean isRename, String originalFileName, boolean isShowToast) {
        try {

            // A second call while this instance's task is still active is ignored without any
            // signal to the caller.
            if (isRunningTask()) {
                return;
            }
            if (downloadFile == null) {
                downloadFile = new DownloadFile();
                downloadFile.setDownloadFolderPath(downloadFolderPath);
                downloadFile.setDownloadUrl(downloadUrl);
                downloadFile.setDownloadId(downloadId);
                downloadFile.setShowDialog(showDialog);
                downloadFile.setShowPreview(showPreview);
                downloadFile.setFileMimeType(mimeType);
                downloadFile.setShowNotification(isShowNotification);
                downloadFile.setRename(isRename);
                downloadFile.setShowToast(isShowToast);
                downloadFile.setOriginalFileName(originalFileName);
                downloadFile.setDownloadCallback(this);

                // From Honeycomb on, plain execute runs AsyncTasks one after another; the
                // thread-pool executor lets downloads for different ids run in parallel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    downloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    downloadFile.execute();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isRunningTask() {
        return (downloadFile != null && !downloadFile.isCancelled());
    }


    @Override
    public void onDownloadStatus(boolean isSuccess, String filePath) {
        try {
            if (downloadFile != null) {
                if (downloadFile.isShowDialog() && downloadProgressDialog != null) {
                    downloadProgressDialog.dismiss();
                }

                if (isSuccess && downloadFile.isShowNotification()) {
                    // Relies on onDownloadStarted having created mBuilder and mNotifyManager.
                    // Otherwise the exception goes to the outer catch and the cleanup below is
                    // skipped.
                    mBuilder.setContentText(Utility.getResString(R.string.lbl_download_complete));


                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The authority is the package name plus ".provider", which has to match a
                    // FileProvider the app declares for this URI to resolve.
                    Uri fileUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(filePath));
                    // FLAG_GRANT_READ_URI_PERMISSION lets the viewer app read the content URI
                    // without direct file access.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(fileUri, downloadFile.getFileMimeType());
                    PendingIntent intentStarted = PendingIntent.getActivity(mContext, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(intentStarted);
                    // Passing a max of 0 with indeterminate false removes the progress bar from
                    // the finished notification.
                    mBuilder.setProgress(0, 0, false);
                    // Posting under the same download id replaces the progress notification
                    // instead of adding a new one.
                    mNotifyManager.notify(downloadFile.getDownloadId(), mBuilder.build());
                } else if (downloadFile.isShowNotification() && mNotifyManager != null) {
                    // A failed download removes its progress notification.
                    mNotifyManager.cancel(downloadFile.getDownloadId());
                }

                if (isSuccess && downloadFile.isShowPreview()) {
                    Utility.showPreviewFile(mContext, filePath);
                }
                downloadFile.isShowToast();
                // Removing the id means the next getInstance for it creates a fresh manager;
                // clearing downloadFile lets this instance start again.
                remove(downloadFile.getDownloadId());
                downloadFile = null;
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDownloadStarted(String filePath) {
        try {
            if (downloadFile != null) {
                if (downloadFile.isShowDialog()) {
                    downloadProgressDialog = new ProgressDialog(mContext);
                    downloadProgressDialog.setMessage(Utility.getResString(R.string.lbl_donwloading_file));
                    downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    downloadProgressDialog.setIndeterminate(false);

                    // Dismissing the dialog cancels the download, so a user closing it stops the
                    // transfer.
                    downloadProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            try {
                                cancelDownload();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    downloadProgressDialog.show();
                }

                if (downloadFile.isShowNotification()) {
                    // Each download gets its own channel id, "channel_" plus the download id. On
                    // Android O and later that channel is created with high importance before
                    // posting, since notifications need an existing channel there.
                    mBuilder = new NotificationCompat.Builder(mContext, "channel_" + downloadFile.getDownloadId());

                    mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel("channel_" + downloadFile.getDownloadId(), "ChannelName" + downloadFile.getDownloadId(), NotificationManager.IMPORTANCE_HIGH);
                        mNotifyManager.createNotificationChannel(notificationChannel);
                    }
                    mBuilder.setContentTitle(FileUtility.getFileNameWithoutExtension(filePath))
                            .setContentText(Utility.getResString(R.string.lbl_donwloading_file))
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher))
                            .setAutoCancel(true);

                    Notification notification = mBuilder.build();
                    // Assigning the flags replaces every flag on this notification, including the
                    // auto-cancel set by the builder, leaving it marked as ongoing.
                    notification.flags = Notification.FLAG_ONGOING_EVENT;

                    // The progress bar is set after build, so it first appears in the notification
                    // built by onDownloadProgressUpdate.
                    mBuilder.setProgress(100, 0, false);
                    // The download id doubles as the notification id, which later updates and the
                    // final status reuse.
                    mNotifyManager.notify(downloadFile.getDownloadId(), notification);

                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDownloadProgressUpdate(String progress) {
        try {
            if (downloadFile != null) {

                if (downloadFile.isShowDialog()) {
                    downloadProgressDialog.setProgress(Integer.parseInt(progress));
                }

                if (downloadFile.isShowNotification()) {
                    mBuilder.setProgress(100, Integer.parseInt(progress), false);
                    mNotifyManager.notify(downloadFile.getDownloadId(), mBuilder.build());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
