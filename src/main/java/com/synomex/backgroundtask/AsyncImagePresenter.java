/*
 * Loads chat message thumbnails off the main thread and shows them in list image views.
 * loadChatImages first checks the app-wide memory cache keyed by message id. On a miss it puts an
 * AsyncDrawable holding a placeholder or the stored thumbnail into the view, which ties the view
 * to a new task, and then runs that task on the thread pool. doInBackground picks a bitmap source
 * by message type: the stored thumbnail for file and audio messages, otherwise the local media
 * file or, when that file is absent, a thumbnail fetched over HTTP and saved on the message.
 * Results go into the same cache, and cancelPotentialWork uses the drawable link to cancel a task
 * still working for a different message in a reused view.
 */
package com.synomex.backgroundtask;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.synomex.App;
import com.synomex.R;
import com.synomex.constant.AppConstant;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.utils.FileUtility;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ScalingUtility;
import com.synomex.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Takes one Message and yields its thumbnail bitmap or null; the target view is held weakly so a
 * pending task does not keep a scrolled-away view alive.
 */
public class AsyncImagePresenter extends AsyncTask<Message, Void, Bitmap> {
    private static final String TAG = AsyncImagePresenter.class.getSimpleName();
    private WeakReference<ImageView> weakImageView;
    /**
     * Passed to getBitmap as the sample size when a local image file is decoded.
     */
    private int imageSize;
    /**
     * Set at the start of doInBackground and read by cancelPotentialWork on the main thread to
     * tell which message a running task serves; before that it holds the default 0.
     */
    private long _id;

    public AsyncImagePresenter(ImageView imageView, int imageSize) {
        this.imageSize = imageSize;
        this.weakImageView = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(Message... params) {
        // Recorded before any slow work so a later cancelPotentialWork call can already match this
        // task to its message.
        _id = params[0].id;
        Bitmap bitmap = null;
        // The cache key is the message id as a decimal string, for example id 42 gives "42". The
        // same key is used by loadChatImages and AsyncPdfViewer.
        bitmap = App.getInstance().getBitmapFromMemCache(String.valueOf(params[0].id));
        if (bitmap == null) {
            try {
                // File and audio messages have no decodable media, so their stored thumbnail
                // string is turned into a bitmap directly.
                if (params[0].isFileType() || params[0].isAudioType()) {
                    bitmap = ScalingUtility.createBitmapByThumbnail(params[0].getMessageFile().getThumbnail());
                } else {
                    bitmap = getOrDownloadMediaThumb(params[0]);
                }
                // Returning early keeps null out of the memory cache.
                if (bitmap == null)
                    return bitmap;
                App.getInstance().addBitmapToMemoryCache(String.valueOf(params[0].id), bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Once complete, see if ImageView is still around and set bitmap.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null result leaves the placeholder that loadChatImages put in the view.
        if (bitmap == null)
            return;
        // The view may already have been garbage collected, or the task may have been started
        // without a view by downloadThumbImage.
        if (weakImageView != null && weakImageView.get() != null) {
            weakImageView.get().setImageBitmap(bitmap);
        }
    }

    private Bitmap getOrDownloadMediaThumb(Message message) {
        Bitmap bitmap = null;
        String thumbnail = message.getMessageFile().getThumbnail();
        // A local file is decoded from disk. Otherwise a thumbnail value starting with "thumb" is
        // treated as a server file name and downloaded; any other value leaves the result null.
        if (FileUtility.isFileExist(message.getMessageFile().getPath())) {
            bitmap = getBitmap(message, imageSize);
        } else if (!TextUtils.isEmpty(thumbnail) && thumbnail.startsWith("thumb")) {
            // For example, org id 7 and thumbnail thumb_a.jpg give the image base URL followed by
            // "7/small/thumb_a.jpg".
            downloadMediaThumb(AppConstant.IMAGE_RELATIVE_URL + AuthenticatedUser.currentUser().getOrgID() + "/small/" +
                    message.getMessageFile().getThumbnail(), message);
            // A successful download has already replaced the message's thumbnail with the Base64
            // image, so reading it again yields the downloaded data; after a failed download it is
            // still the server name.
            bitmap = ScalingUtility.createBitmapByThumbnail(message.getMessageFile().getThumbnail());
        }
        return bitmap;
    }

    /**
     * Image messages are decoded from their path with the given sample size. Video messages get a
     * platform frame thumbnail, using the smaller MICRO_KIND before upload and MINI_KIND after.
     * Other types, OutOfMemoryError and any exception all yield null.
     */
    public static Bitmap getBitmap(Message message, int sampleSize) {
        Bitmap bitmap = null;
        try {
            switch (message.getType()) {
                case AppConstant.MessageType.TYPE_IMAGE:
                    bitmap = ScalingUtility.decodeFile(message.getMessageFile().getPath(), sampleSize);
                    break;
                case AppConstant.MessageType.TYPE_VIDEO:
                    int frame = !message.getMessageFile().isMediaUploaded() ? MediaStore.Video.Thumbnails.MICRO_KIND : MediaStore.Video.Thumbnails.MINI_KIND;
                    bitmap = ThumbnailUtils.createVideoThumbnail(message.getMessageFile().getPath(), frame);
                    break;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Runs on the main thread. A cache hit is shown at once; otherwise a new task starts only when
     * cancelPotentialWork reports that no task for this message is already bound to the view.
     */
    public void loadChatImages(ImageView imgPreview, Message message, int size) {
        Bitmap bitmap = App.getInstance().getBitmapFromMemCache(String.valueOf(message.id));
        if (bitmap != null) {
            // A task still loading another message into this recycled view is cancelled, so it
            // cannot overwrite the cached bitmap.
            cancelPotentialWork(message.getId(), imgPreview);
            imgPreview.setImageBitmap(bitmap);
        } else {
            // If a task to download the used image is wrong / stopped.
            if (cancelPotentialWork(message.getId(), imgPreview)) {
                bitmap = null;
                // An empty thumbnail or a "thumb" server name cannot be decoded yet, so the
                // bundled placeholder is shown; any other value holds image data that is decoded
                // directly.
                if (TextUtils.isEmpty(message.getMessageFile().getThumbnail()) || message.getMessageFile().getThumbnail().startsWith("thumb")) {
                    bitmap = BitmapFactory.decodeResource(App.getInstance().getApplicationContext().getResources(),
                            R.drawable.placeholder_thumbnail);
                } else {
                    bitmap = ScalingUtility.createBitmapByThumbnail(message.getMessageFile().getThumbnail());
                }
                // The task is bound to the view through the drawable before it starts, so a later
                // call for the same view can find and cancel it.
                AsyncImagePresenter asyncImagePresenter = new AsyncImagePresenter(imgPreview, size);
                AsyncDrawable asyncDrawable = new AsyncDrawable(App.getInstance().getApplicationContext().getResources(),
                        bitmap, asyncImagePresenter);
                if (asyncDrawable instanceof BitmapDrawable) {
                    imgPreview.setImageDrawable(asyncDrawable);
                }
                try {
                    // THREAD_POOL_EXECUTOR lets several thumbnails load in parallel instead of one
                    // at a time on the default serial executor; a rejected start is only printed
                    // and the placeholder stays.
                    asyncImagePresenter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs a task with no view, so the result only fills the memory cache and, for media messages
     * without a local file, saves the downloaded thumbnail on the message. The size is the
     * image_size_250 dimension in pixels.
     */
    public static void downloadThumbImage(Message message) {
        AsyncImagePresenter asyncImagePresenter = new AsyncImagePresenter(null, (int) App.getInstance().getResources().getDimension(R.dimen.image_size_250));
        try {
            asyncImagePresenter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a new task should start. Example: a view bound to the task for message 5
     * and now asked for message 8 cancels that task and returns true; asked for message 5 again,
     * it returns false.
     */
    private static boolean cancelPotentialWork(long messageId, ImageView imageView) {
        final AsyncImagePresenter asyncImagePresenter = getBitmapWorkerTask(imageView);
        if (asyncImagePresenter != null) {
            final long bitmapData = asyncImagePresenter._id;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == -1 || bitmapData != messageId) {
                // Cancel previous task
                asyncImagePresenter.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was cancelled
        return true;
    }

    /**
     * Yields a task only when the view's current drawable is an AsyncDrawable whose weak task
     * reference is still alive; otherwise null.
     */
    private static AsyncImagePresenter getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable downloadedDrawable = (AsyncDrawable) drawable;
                return downloadedDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * The placeholder drawable carries a weak link to its task, so the view itself records which
     * task fills it without keeping that task alive.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<AsyncImagePresenter> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, AsyncImagePresenter bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<AsyncImagePresenter>(bitmapWorkerTask);
        }

        public AsyncImagePresenter getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    // Opens a connected HTTP GET connection to the given URL
    private HttpURLConnection OpenHttpConnection(String urlString) throws IOException {
        KinsisLog.putInfo("AsyncImagePresenter :: OpenHttpConnection : Request URL: "+urlString);
        URL url = new URL(urlString);
        // openConnection does not connect yet; the request is configured below and sent by
        // connect().
        URLConnection conn = url.openConnection();
        Utility.getHttpOrHttpsURLConnection(url);

        try {
            // A non-HTTP URL fails this cast; the catch below turns that, like any setup or
            // connect failure, into an IOException after logging the original message.
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            // On API levels above 13 the request asks the server to close the connection, and the
            // process-wide http.keepAlive property is set to false, which applies to every later
            // HttpURLConnection in the app.
            if(Build.VERSION.SDK_INT > 13) {
                httpConn.setRequestProperty("Connection", "close");
                System.setProperty("http.keepAlive", "false");
            }
            httpConn.connect();
            return httpConn;
        } catch (Exception ex) {
            KinsisLog.sendExceptionLog("AsyncImagePresenter :: OpenHttpConnection : Exception = "+ex.getMessage());
            throw new IOException("Error connecting");
        }
    }

    /**
     * Returns the downloaded image as Base64, or null on a non-200 response or any failure. On
     * success it also stores that string as the message's thumbnail and persists it through
     * update.
     */
    private String downloadMediaThumb(String url, Message message) {
        String encodedImage = null;
        InputStream in = null;
        ByteArrayOutputStream outputStream = null;
        HttpURLConnection connection = null;

        try {
            connection = OpenHttpConnection(url);
            int response = connection.getResponseCode();
            LogUtility.printDebugMessage(TAG + ":downloadMediaThumb : " + url);

            // A non-200 response stores nothing; the finally block still disconnects.
            if (response != HttpURLConnection.HTTP_OK) {
                LogUtility.printErrorMessage(TAG + ":downloadMediaThumb : can't connect to server :: response code: " + response);
                return null;
            }

            in = connection.getInputStream();
            byte[] buff = new byte[1024];
            int len = 0;
            outputStream = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = in.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
            }

            // Base64.DEFAULT wraps the output with line breaks.
            encodedImage = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
            message.getMessageFile().setThumbnail(encodedImage);
            message.getMessageFile().update(App.getInstance().getApplicationContext());

        } catch (IOException ex) {
            KinsisLog.sendExceptionLog("AsyncImagePresenter :: downloadMediaThumb : IOException = "+ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            KinsisLog.sendExceptionLog("AsyncImagePresenter :: downloadMediaThumb : Exception = "+ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Streams are closed before disconnecting; a close failure is logged, and disconnect
            // still runs.
            try {
                if (in != null) in.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException ex) {
                KinsisLog.sendExceptionLog("AsyncImagePresenter :: downloadMediaThumb : IOException = "+ex.getMessage());
            }
            if (connection != null) connection.disconnect();
        }
        return encodedImage;
    }
}
