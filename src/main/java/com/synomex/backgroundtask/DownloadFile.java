package com.synomex.backgroundtask;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.R;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a folder. The file is named after the last part of the URL, or after the
 * original file name when renaming is asked for. Its DownloadCallback hears the start (with the
 * target path), the progress in percent and the end; the dialog, notification and preview flags
 * are read by the callback, and a toast tells of a finished download when asked for.
 */
public class DownloadFile extends AsyncTask<Void, String, Boolean> {

    private static final String TAG = DownloadFile.class.getSimpleName();

    /**
     * Events of one download, on the main thread.
     */
    public interface DownloadCallback {
        void onDownloadStarted(String filePath);

        void onDownloadProgressUpdate(String progress);

        void onDownloadStatus(boolean isSuccess, String filePath);
    }

    private int downloadId;
    private String downloadUrl;
    private String downloadFolderPath;
    private String originalFileName;
    private String fileMimeType;
    private boolean rename;
    private boolean showDialog;
    private boolean showPreview;
    private boolean showNotification;
    private boolean showToast;
    private DownloadCallback downloadCallback;
    private String filePath;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        filePath = new File(downloadFolderPath, getTargetFileName()).getAbsolutePath();
        if (downloadCallback != null) {
            downloadCallback.onDownloadStarted(filePath);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        File file = new File(filePath);
        try {
            File folder = file.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            connection = Utility.getHttpOrHttpsURLConnection(new URL(downloadUrl));
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtility.printErrorMessage(TAG + " : server returned " + connection.getResponseCode() + " for " + downloadUrl);
                return false;
            }
            int fileLength = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(file);

            byte[] data = new byte[4096];
            long total = 0;
            int lastProgress = -1;
            int count;
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    output.close();
                    output = null;
                    file.delete();
                    return false;
                }
                total += count;
                output.write(data, 0, count);
                if (fileLength > 0) {
                    int progress = (int) (total * 100 / fileLength);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        publishProgress(String.valueOf(progress));
                    }
                }
            }
            output.flush();
            return true;
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
            if (file.exists()) {
                file.delete();
            }
            return false;
        } finally {
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (Exception ignored) {
                // nothing left to release
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (downloadCallback != null && values != null && values.length > 0) {
            downloadCallback.onDownloadProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        boolean isSuccess = success != null && success;
        if (isSuccess && showToast) {
            Utility.showMessage(App.getInstance().getApplicationContext(),
                    App.getInstance().getApplicationContext().getString(R.string.lbl_download_complete));
        }
        if (downloadCallback != null) {
            downloadCallback.onDownloadStatus(isSuccess, filePath);
        }
    }

    private String getTargetFileName() {
        if (rename && !TextUtils.isEmpty(originalFileName)) {
            return originalFileName;
        }
        String name = Uri.parse(downloadUrl).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        return name;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDownloadFolderPath(String downloadFolderPath) {
        this.downloadFolderPath = downloadFolderPath;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public String getFileMimeType() {
        return fileMimeType;
    }

    public void setFileMimeType(String fileMimeType) {
        this.fileMimeType = fileMimeType;
    }

    public void setRename(boolean rename) {
        this.rename = rename;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public boolean isShowPreview() {
        return showPreview;
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }
}
