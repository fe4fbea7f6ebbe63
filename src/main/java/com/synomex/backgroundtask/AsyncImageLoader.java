/*
 * Loads images into Android ImageViews on background AsyncTasks and uses the App-level memory
 * cache so repeat requests skip the network. Each request first checks the cache, then puts a
 * placeholder drawable on the view that holds a weak reference to the worker task started for it.
 * A later request for the same view looks that task up through the placeholder and cancels it
 * unless it serves the same key. A finished task binds its bitmap only if the view's drawable
 * still points back to it. Profile images are saved to a local file over REST before being read
 * through the cache. File thumbnails are fetched over HttpURLConnection, Base64-encoded and
 * decoded by ScalingUtility.
 */
package com.synomex.backgroundtask;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.synomex.App;
import com.synomex.R;
import com.synomex.constant.AppConstant;
import com.synomex.displayer.FadeInBitmapDisplayer;
import com.synomex.displayer.RoundedBitmapDisplayer;
import com.synomex.model.AuthenticatedUser;
import com.synomex.service.SocketManager;
import com.synomex.utils.FileUtility;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ScalingUtility;
import com.synomex.utils.Utility;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Response;

public class AsyncImageLoader {


    public static final String IMAGE_SMALL = "small";
    public static final String IMAGE_LARGE = "large";
    private static final String TAG = AsyncImageLoader.class.getSimpleName();
    /**
     * Static and synchronized, so every BitmapWorkerTask from every loader instance shares one
     * record of the keys that have already faded in; entries are only ever added, so each key
     * fades in once for the life of the class.
     */
    private static final List<String> fadedInImages = Collections.synchronizedList(new LinkedList<String>());
    private Context context;
    /**
     * With one parameter this returns the current user's org id. With two, params[1] is used only
     * when that id is null: oid "A" with params ["x","B"] matches neither branch and returns "A",
     * while a null oid with "B" returns "B". Both null returns null.
     */
    private String getOrgId(String... params){
        String oid = AuthenticatedUser.currentUser().getOrgID();
        try{
            if(params.length == 1){
                return  oid;
            }else{
                if(oid != null && params[1]==null){
                    return oid;
                }else if(oid== null && params[1] !=null){
                    return  params[1];
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return oid;

    }
    /**
     * An empty url shows the user's letter drawable at once. On a cache hit the bitmap is set
     * directly; otherwise a round two-letter placeholder is shown while the task downloads. Any
     * exception, OutOfMemoryError included, is printed and swallowed, so the view keeps whatever
     * drawable it already had.
     */
    public void displayImage(String url, String user , ImageView imgView) {
        try {
            if (TextUtils.isEmpty(url)) {
                imgView.setImageDrawable(TextDrawable.getTextDrawable(user));
            } else {
                Bitmap bitmap = App.getInstance().getBitmapFromMemCache(url);
                if (bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                } else {
                    // False means a task for this same url is already bound to the view, so no
                    // second task is started.
                    if (cancelPotentialWork(url, imgView)) {

                        final BitmapWorkerTask task = new BitmapWorkerTask(imgView, null);
                        TextDrawable.Builder builder = TextDrawable.builder().round().builder();
                        builder.set(TextDrawable.getTwoCharFromString(user).toUpperCase());
                        final AsyncShapeDrawable shapeDrawable = new AsyncShapeDrawable(task, builder);
                        imgView.setImageDrawable(shapeDrawable);
                        // execute() runs on AsyncTask's default executor, unlike loadFileImages,
                        // which passes an explicit thread pool.
                        task.execute(url);
                    }
                }
            }
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AsyncImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Only urls beginning with "thumb" are downloaded; anything else, including an empty url,
     * shows the default resource. defaultUrl reaches the task as params[1], where getOrgId uses it
     * only when the user has no org id.
     */
    public void displayImages(String url, String defaultUrl, int defaultImgId, ImageView imgView) {
        Bitmap bitmap = App.getInstance().getBitmapFromMemCache(url);
        if(!TextUtils.isEmpty(url) && url.startsWith("thumb")) {
            if (bitmap != null) {
                imgView.setImageBitmap(bitmap);
            } else {
                if (cancelPotentialWork(url, imgView)) {
                    final BitmapWorkerTask task = new BitmapWorkerTask(imgView, null);
                    final AsyncDrawable downloadedDrawable = new AsyncDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), defaultImgId), task);
                    imgView.setImageDrawable(downloadedDrawable);
                    task.execute(url,defaultUrl);
                }
            }
        }else{
            imgView.setImageResource(defaultImgId);
        }

    }

    /**
     * Chooses the placeholder first: people by default, groups for a group chat, and broadcast
     * only when isGroupChat is also true, so (false, true) still gives the people picture.
     */
    public void displayImages(String url, boolean isGroupChat,boolean broadcastGroup, ImageView imgView) {
        int imgId = R.drawable.ic_people_picture;
        if(isGroupChat){
            imgId = R.drawable.ic_groups;
            if(broadcastGroup){
                imgId = R.drawable.ic_broadcast;
            }
        }
        Bitmap bitmap = App.getInstance().getBitmapFromMemCache(url);
        if (bitmap != null) {
            imgView.setImageBitmap(bitmap);
        } else {
            if (cancelPotentialWork(url, imgView)) {
                final BitmapWorkerTask task = new BitmapWorkerTask(imgView, null);
                final AsyncDrawable downloadedDrawable = new AsyncDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(),imgId), task);
                imgView.setImageDrawable(downloadedDrawable);
               task.execute(url);
            }
        }

    }

    /**
     * The comparison ignores case, so a running task for "thumbA" blocks a new request for
     * "THUMBA". A task whose data is still null, because it hasn't started doInBackground, is
     * always cancelled.
     */
    private static boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.data;
            if (bitmapData == null || !bitmapData.equalsIgnoreCase(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled.
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated with
     * this imageView. null if there is no such task.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        // Only AsyncDrawable and AsyncShapeDrawable carry tasks; once a finished task replaces the
        // placeholder with its bitmap, this returns null and a new request starts fresh.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable downloadedDrawable = (AsyncDrawable) drawable;
                return downloadedDrawable.getBitmapWorkerTask();
            }else if (drawable instanceof AsyncShapeDrawable) {
                final AsyncShapeDrawable downloadedDrawable = (AsyncShapeDrawable) drawable;
                return downloadedDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Opens a GET connection and connects it, so the caller can read the response code directly.
     * Any failure, including a connection that isn't an HttpURLConnection, is rethrown as an
     * IOException.
     */
    private HttpURLConnection OpenHttpConnection(String urlString) throws IOException {
        KinsisLog.putInfo("AsyncImageLoader :: OpenHttpConnection : Request URL = "+urlString);
        URL url = new URL(urlString);
        URLConnection urlConnection = url.openConnection();
        Utility.getHttpOrHttpsURLConnection(url);
        HttpURLConnection httpConn;
        try {
            httpConn = (HttpURLConnection) urlConnection;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            if (Build.VERSION.SDK_INT > 13) {
                httpConn.setRequestProperty("Connection", "close");
                // This system property applies to the whole process, not only this connection.
                System.setProperty("http.keepAlive", "false");
            }

            httpConn.connect();

        } catch (Exception e) {
            throw new IOException("Error connecting", e);
        }

        return httpConn;
    }

    /**
     * Synchronized on the loader instance, so profile downloads from tasks sharing one loader run
     * one at a time. Returns the file's absolute path, or null for a null file, a non-2xx
     * response, a failed write or any exception.
     */
    private synchronized String downloadProfileThumb(String strURL, File pictureFile) {
        InputStream ImageStream = null;
        Response response = null;
        try {
            if (pictureFile == null)
                return null;

            LogUtility.printDebugMessage(TAG + ":downloadProfileThumb : " + strURL);
            response = SocketManager.getREST(strURL);
            int _code = response.code();
            if (!response.isSuccessful()) {
                LogUtility.printErrorMessage(TAG + ":downloadProfileThumb : can't connect to server :: response code: " + _code);
                KinsisLog.putError("AsyncImageLoader :: downloadProfileThumb : can't connect to server :: response code: "+_code);
                return null;
            }

            ImageStream = response.body().byteStream();
            // The body is copied with a 32768-byte buffer (1024 * 32); writeBitmapToFile deletes
            // the file if the copy fails.
            if (!writeBitmapToFile(ImageStream, pictureFile, 1024 * 32))
                return null;
            return pictureFile.getAbsolutePath();

        }catch (IOException e){
            KinsisLog.sendExceptionLog("AsyncImageLoader :: downloadProfileThumb : IOException = "+e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e) {
            KinsisLog.sendExceptionLog("AsyncImageLoader :: downloadProfileThumb : Exception = "+e.getMessage());
            e.printStackTrace();
        }
        finally {
            if (response != null) {
                // Closing the response in finally also releases its body stream on every exit
                // path, including the early returns.
                response.close();
            }
        }
        return null;
    }

    /**
     * Thumbnail tasks run on AsyncImagePresenter's thread pool, so several can download at once. A
     * generic file icon shows until the bitmap arrives.
     */
    public  void loadFileImages(String url, String name, ImageView imgView) {
        Bitmap bitmap = App.getInstance().getBitmapFromMemCache(url);
        if (bitmap != null) {
            imgView.setImageBitmap(bitmap);
        } else {
            if (cancelPotentialFileThumbnailWork(url, imgView)) {

                final FileThumbnailTask task = new FileThumbnailTask(imgView);
                final AsyncFileDrawable asyncFileDrawable = new AsyncFileDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_editor_insert_drive_file) , task);
                imgView.setImageDrawable(asyncFileDrawable);
                    task.executeOnExecutor(AsyncImagePresenter.THREAD_POOL_EXECUTOR, url,name);
            }
        }
    }

    /**
     * Mirrors cancelPotentialWork for FileThumbnailTask, which is found only through an
     * AsyncFileDrawable placeholder.
     */
    private static boolean cancelPotentialFileThumbnailWork(String data, ImageView imageView) {
        final FileThumbnailTask bitmapWorkerFileTask = getBitmapWorkerFileTask(imageView);

        if (bitmapWorkerFileTask != null) {
            final String bitmapData = bitmapWorkerFileTask.data;
            if (bitmapData == null || !bitmapData.equalsIgnoreCase(data)) {
                bitmapWorkerFileTask.cancel(true);
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled.
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated with
     * this imageView. null if there is no such task.
     */
    private static FileThumbnailTask getBitmapWorkerFileTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncFileDrawable) {
                final AsyncFileDrawable downloadedDrawable = (AsyncFileDrawable) drawable;
                return downloadedDrawable.getBitmapWorkerFileTask();
            }
        }
        return null;
    }

    /**
     * Placeholder for file thumbnails. The weak reference lets getBitmapWorkerFileTask find the
     * running task without the drawable keeping it alive.
     */
    static class AsyncFileDrawable extends BitmapDrawable {
        private final WeakReference<FileThumbnailTask> bitmapWorkerTaskReference;

        public AsyncFileDrawable(Resources res, Bitmap bitmap, FileThumbnailTask fileThumbnailTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<FileThumbnailTask>(fileThumbnailTask);
        }

        public FileThumbnailTask getBitmapWorkerFileTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Takes the cache key as params[0] and a file name as params[1]. Only the name is used to
     * build the download path; the key is used only for the cache entry and for matching later
     * requests.
     */
    class FileThumbnailTask extends AsyncTask<String, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        public String data;

        public FileThumbnailTask(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage
            // collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {

            // data is set only here, on the background thread, so a task still waiting in the pool
            // has null data and is cancelled by any new request for its view.
            data = params[0];
            Bitmap bitmap = null;
            try {
                if (TextUtils.isEmpty(data)||TextUtils.isEmpty(params[1])) {
                    return null;
                }
                // The request path is IMAGE_RELATIVE_URL, then the org id, then "/small/", then
                // the file name.
                String imgPath = AppConstant.IMAGE_RELATIVE_URL+AuthenticatedUser.currentUser().getOrgID()+"/small/"+params[1];
                String downloadedImageURL = null;
                downloadedImageURL = downloadMediaThumb(imgPath);
                // Receives the Base64 text from downloadMediaThumb, or null when that download
                // failed.
                bitmap = ScalingUtility.createBitmapByThumbnail(downloadedImageURL);
                if(bitmap == null)
                    return bitmap;

                // Cached under the caller's url, which is the key loadFileImages looks up first.
                App.getInstance().addBitmapToMemoryCache(String.valueOf(data), bitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;

        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's result is dropped so it can't overwrite a newer request's image.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final FileThumbnailTask bitmapWorkerFileTask = AsyncImageLoader.getBitmapWorkerFileTask(imageView);
                // The identity check confirms the view's placeholder still belongs to this task.
                // If the view was rebound to another request, the result is ignored.
                if (this == bitmapWorkerFileTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        // Downloads the thumbnail and returns it Base64-encoded.
        private String downloadMediaThumb(String strURL)  {
            InputStream ImageStream = null;
            OutputStream out = null;
            HttpURLConnection _httpConn = null;
            try {
                _httpConn = OpenHttpConnection(strURL);
                int _code = _httpConn.getResponseCode();
                if (_code != HttpURLConnection.HTTP_OK) {
                    LogUtility.printErrorMessage(TAG + ":downloadMediaThumb : can't connect to server :: response code: " + _code);
                    // The error stream is kept only so the finally block closes it.
                    ImageStream = _httpConn.getErrorStream();
                    return null;
                }
                ImageStream = _httpConn.getInputStream();
                out = null;
                // The whole body is gathered in memory in 1024-byte reads before encoding.
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                out = new ByteArrayOutputStream();
                while ((bytesRead = ImageStream.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                return Base64.encodeToString(((ByteArrayOutputStream) out).toByteArray(), Base64.DEFAULT);

            } catch (IOException e){
                KinsisLog.sendExceptionLog("AsyncImageLoader :: downloadMediaThumb : IOException = "+e.getMessage());
                e.printStackTrace();
            }
            catch (Exception e) {
                KinsisLog.sendExceptionLog("AsyncImageLoader :: downloadMediaThumb : Exception = "+e.getMessage());
                e.printStackTrace();
            }
            finally {
                try {
                    if (ImageStream != null) {
                        ImageStream.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    KinsisLog.sendExceptionLog("AsyncImageLoader :: downloadMediaThumb : IOException = "+e.getMessage());
                }
                // Disconnect happens after both streams are closed, on success and failure alike.
                if (_httpConn != null) {
                    _httpConn.disconnect();
                }
            }
            return null;
        }

    }

    /*Downloads a profile image into a local file and loads it*/
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Weak, so a view that leaves the screen can be collected while its download is still
         * running.
         */
        private final WeakReference<ImageView> imageViewReference;
        /**
         * Starts as the key passed in, but from the URL build onward holds the full request URL.
         * Later cancel checks and the fade-in record use that longer value.
         */
        public String data;
        private RoundedBitmapDisplayer displayer;
        /**
         * Shared by all tasks, so an image fades in only the first time it is shown.
         */
        private List<String> displayedImages  = fadedInImages;
        /**
         * Every caller in this class passes a null displayer.
         */
        public BitmapWorkerTask(ImageView imageView, RoundedBitmapDisplayer displayer) {
            // Use a WeakReference to ensure the ImageView can be garbage
            // collected
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.displayer = displayer;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {
            data = params[0];
            Bitmap bitmap = null;
            try {
                if (TextUtils.isEmpty(data)) {
                    return null;
                }
                // m keeps the original key, which names the local file and serves as the
                // memory-cache key; data is overwritten just below.
                String m  = data;
                File pictureFile = Utility.generateLocalFilePathForThumbnail(m);
                /*if file not exists download the image otherwise load from file*/
                String oID = getOrgId(params);
                // For a key "k" with org "o" this gives IMAGE_RELATIVE_URL + "o/large/k".
                data = AppConstant.IMAGE_RELATIVE_URL+oID+"/large/"+data;
               // The download is attempted only when no local file exists. If it fails, any
               // leftover file is removed so a later request retries instead of reading a broken
               // file.
               if (!FileUtility.isFileExist(pictureFile) && null == downloadProfileThumb(data, pictureFile)) {
                   if (pictureFile != null && pictureFile.exists())
                       pictureFile.delete();
                   return null;
               }
               // Reads the saved file through the cache under m, the same key displayImage checks
               // before starting a task.
               bitmap =  App.getInstance().addOrGetBitmapFromMemCache(m);

            }
            catch(OutOfMemoryError e){
                // Running out of memory while decoding leaves bitmap null, so nothing is bound and
                // the placeholder stays.
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's result is dropped so it can't overwrite a newer request's image.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = AsyncImageLoader.getBitmapWorkerTask(imageView);
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    // The fade animation runs with a 50 value only the first time a given data
                    // value is shown by any task, so views that are reused don't flash on every
                    // rebind.
                    if (!displayedImages.contains(data)) {
                        FadeInBitmapDisplayer.animate(imageView, 50);
                        displayedImages.add(data);
                    }


                }
            }
        }
    }

    /**
     * A fake Drawable that will be attached to the imageView while the download
     * is in progress.
     *
     * <p>
     * Contains a reference to the actual download task, so that a download task
     * can be stopped if a new binding is required, and makes sure that only the
     * last started download process can bind its result, independently of the
     * download finish order.
     * </p>
     */
    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable doesn't keep a finished or cancelled task alive.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {

            super(res,bitmap);

            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
                    bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }


    /**
     * Letter placeholder used by displayImage. It carries the task reference, so
     * getBitmapWorkerTask can cancel or match it the same way as AsyncDrawable.
     */
    static class AsyncShapeDrawable extends TextDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncShapeDrawable(BitmapWorkerTask bitmapWorkerTask, TextDrawable.Builder builder) {
            super(builder);

            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
                    bitmapWorkerTask);
        }

        /**
         * Builds a separate round letter drawable whose color is derived from the text; it leaves
         * this instance unchanged.
         */
        public TextDrawable getDrawable(String text) {
            return builder().round().build(text, ColorGenerator.MY_BEEPS_COLOR.getColor(text));
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Copies in chunks of up to bufferSize bytes and flushes at the end. Read or write errors
     * during the loop are caught and reported as false rather than thrown.
     */
    private boolean copyStream(InputStream is, OutputStream os, int bufferSize) throws IOException {

        is.available();

        byte[] bytes = new byte[bufferSize];
        int count = -1;
        try {
        while ((count = is.read(bytes, 0, bufferSize)) != -1)
                os.write(bytes, 0, count);
        os.flush();
        return true;
        } catch (Exception e) {
        e.printStackTrace();
        return false;
        }
        }

    /**
     * Writes the input stream to the given file; the file is deleted if the copy fails.
     * */
    private boolean writeBitmapToFile(InputStream is, File pictureFile, int bufferSize) throws Exception {

        // retval stays false unless the copy completes, so any exception or failed copy reaches
        // the delete below.
        boolean retval = false;
        File file = pictureFile;
        OutputStream os = null;
        try {
        // If the file can't be opened the exception propagates, but the outer finally still
        // deletes the file first.
        os = new BufferedOutputStream(new FileOutputStream(file), bufferSize);
        try {
           retval =  copyStream(is, os, bufferSize);
        } finally {
        try {
        // Close failures are ignored, so a completed copy still returns true.
        os.close();
        } catch (Exception e) {
        }
        }
        } finally {
        // Deleting on failure keeps partial files from passing the FileUtility.isFileExist check
        // in BitmapWorkerTask.
        if (retval == false) {
        file.delete();
        }

        }
        return retval;
    }



}
