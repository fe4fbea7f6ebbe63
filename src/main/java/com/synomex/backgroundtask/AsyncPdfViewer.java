/*
 * Renders a PDF message's preview bitmap and page count into list views off the main thread.
 * loadPdfViewerBitmapImage checks the shared memory cache keyed by message id. On a miss it may
 * show a stored Base64 thumbnail, binds the image view to a new task through an AsyncDrawable and
 * runs it on the thread pool. doInBackground renders the file with PdfFileUtility, caches the
 * bitmap and writes it back on the message as a JPEG Base64 thumbnail together with the page
 * count. onPostExecute applies the result only while the view is still bound to this task, then
 * fills the optional text view with a page, size and extension label.
 */
package com.synomex.backgroundtask;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.App;
import com.synomex.model.Message;
import com.synomex.utils.FileUtility;
import com.synomex.utils.MessageThumbUtility;
import com.synomex.utils.PdfFileUtility;
import com.synomex.utils.ScalingUtility;
import com.synomex.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

/**
 * Takes one Message and yields a PdfInfo holding the preview bitmap and page count.
 */
public class AsyncPdfViewer extends AsyncTask<Message, Integer, PdfFileUtility.PdfInfo> {
    private static final String TAG = AsyncPdfViewer.class.getSimpleName();

    private WeakReference<ImageView> weakImageView;
    private WeakReference<TextView> weakTextView;
    /**
     * Kept so onPostExecute can read the file name, extension and size on the main thread.
     */
    private String filePath;
    /**
     * Compared by cancelPotentialWork with the requested message id; set from the message at the
     * start of doInBackground.
     */
    private long _id;

    /**
     * Without a text view, weakTextView stays null and onPostExecute writes no label.
     */
    public AsyncPdfViewer(ImageView imageView) {
        this.weakImageView = new WeakReference<ImageView>(imageView);
    }

    public AsyncPdfViewer(ImageView imageView, TextView textView) {
        this.weakImageView = new WeakReference<ImageView>(imageView);
        this.weakTextView = new WeakReference<TextView>(textView);
    }

    @Override
    protected PdfFileUtility.PdfInfo doInBackground(Message... params) {
        _id = params[0].id;
        filePath = params[0].getMessageFile().getPath();
        // Prefilled with the cached bitmap and the stored page count, so a cache hit returns
        // without reading the file.
        PdfFileUtility.PdfInfo pdfViewInfo = new PdfFileUtility.PdfInfo();
        Bitmap bmp = App.getInstance().getBitmapFromMemCache(String.valueOf(params[0].id));
        pdfViewInfo.setBitmap(bmp);
        pdfViewInfo.setNumOfPages(params[0].getMessageFile().getNumOfPages());
        if (bmp == null) {
            try {
                // Replaces the prefilled info entirely; a null result, or one without a bitmap, is
                // returned as is and ignored by onPostExecute.
                pdfViewInfo = PdfFileUtility.getBitmapImageFromPdf(filePath);
                if (pdfViewInfo == null)
                    return pdfViewInfo;
                if (pdfViewInfo.getBitmap() == null)
                    return pdfViewInfo;
                bmp = pdfViewInfo.getBitmap();
                App.getInstance().addBitmapToMemoryCache(String.valueOf(params[0].id), bmp);
                // JPEG at quality 100 keeps the stored thumbnail close to the rendered bitmap.
                String encodedImage = AsyncPdfViewer.encodeToBase64(bmp, Bitmap.CompressFormat.JPEG, 100);
                params[0].getMessageFile().setThumbnail(encodedImage);
                params[0].getMessageFile().setNumOfPages(pdfViewInfo.getNumOfPages());
                // Persisting the thumbnail and page count lets later loads show a preview before
                // rendering.
                params[0].getMessageFile().update(App.getInstance().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pdfViewInfo;
    }

    /**
     * Once complete, see if ImageView is still around and set bitmap.
     */
    @Override
    protected void onPostExecute(PdfFileUtility.PdfInfo pdfViewInfo) {
        if (pdfViewInfo == null || pdfViewInfo.getBitmap() == null)
            return;
        // If the view now holds another task's drawable or a plain cached bitmap,
        // getBitmapWorkerTask does not return this task, so a view reused for another message is
        // not overwritten.
        if (weakImageView != null && weakImageView.get() != null
                && getBitmapWorkerTask(weakImageView.get()) != this)
            return;
        try {
            if (weakImageView != null && weakImageView.get() != null) {
                setBitmapToImageView(weakImageView.get(), pdfViewInfo.getBitmap());
                weakImageView.get().setVisibility((pdfViewInfo == null) ? View.GONE : View.VISIBLE);
            }
            if (weakTextView != null && weakTextView.get() != null) {
                // A page count of -1 writes no label, and a label also needs a positive file size
                // and a non-empty extension. For 3 pages the pattern becomes "%s  pages %s %s %s
                // %s", filled with the count, the center-dot label, the readable size, the label
                // again and the upper-cased extension; exactly 1 page gives the singular word.
                if (pdfViewInfo.getNumOfPages() != -1) {
                    String fileName = FileUtility.getFileName(filePath);
                    String extension = FileUtility.getExtension(fileName);
                    long length = FileUtility.getFileSize(filePath);
                    if (length > 0 && !TextUtils.isEmpty(extension)) {
                        weakTextView.get().setText(
                                String.format("%s " + ((pdfViewInfo.getNumOfPages() > 1) ? " pages" : " page") + " %s %s %s %s",
                                        String.valueOf(pdfViewInfo.getNumOfPages()), Utility.getCenterDotLabel(),
                                        FileUtility.readableFileSize(length), Utility.getCenterDotLabel(), extension.toUpperCase()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the view when there is no bitmap, so an empty preview takes no space.
     */
    private static void setBitmapToImageView(ImageView imageView, Bitmap bmp) {
        if (imageView == null)
            return;
        imageView.setImageBitmap(bmp);
        imageView.setVisibility((bmp == null) ? View.GONE : View.VISIBLE);
    }

    /**
     * Same role as in AsyncImagePresenter: the placeholder records its task weakly, so
     * getBitmapWorkerTask can tell which task owns the view.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<AsyncPdfViewer> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, AsyncPdfViewer bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<AsyncPdfViewer>(bitmapWorkerTask);
        }

        public AsyncPdfViewer getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    public AsyncPdfViewer() {
    }

    /**
     * Visibility here depends on the message: the view is hidden when there is no drawable, no
     * message file, or a page count of zero or less.
     */
    private static void setBitmapToImageView(ImageView imageView, BitmapDrawable bitmapDrawable, Message message) {
        if (imageView == null)
            return;
        imageView.setImageDrawable(bitmapDrawable);
        imageView.setVisibility((bitmapDrawable == null
                || message.getMessageFile() == null
                || message.getMessageFile().getNumOfPages() <= 0) ? View.GONE : View.VISIBLE);
    }
    /**
     * Compresses the bitmap in the given format and quality, then Base64-encodes the bytes with
     * line wrapping.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Returns null when the decoded bytes are not an image; invalid Base64 throws, which
     * loadPdfViewerBitmapImage catches.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.NO_PADDING);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Runs on the main thread. A cache hit is shown at once; otherwise a task starts only when no
     * task for the same message is already bound to the view.
     */
    public static void loadPdfViewerBitmapImage(ImageView imageView, TextView textView, Message message) {
        if (imageView == null)
            return;
        Bitmap bitmap = null;
        try {
            bitmap = App.getInstance().getBitmapFromMemCache(String.valueOf(message.id));
            if (bitmap != null) {
                setBitmapToImageView(imageView, bitmap);
            } else {
                // If a task to download the used image is wrong / stopped.
                if (cancelPotentialWork(message.getId(), imageView)) {
                    // A stored thumbnail is shown only when it holds image data (not empty, not a
                    // "thumb" server name) and differs from the Base64 forms of both the generic
                    // and the type-specific file icon at 96x96, so a stored icon is not shown as a
                    // preview; otherwise bitmap stays null.
                    if (!TextUtils.isEmpty(message.getMessageFile().getThumbnail())
                            && !message.getMessageFile().getThumbnail().startsWith("thumb")) {
                        Bitmap defaultBitmap = ScalingUtility.decodeResource(App.getInstance().getApplicationContext().getResources(),
                                MessageThumbUtility.getThumResIDForFileName(null), 96, 96,
                                ScalingUtility.ScalingLogic.FIT);
                        Bitmap bitmapByType = ScalingUtility.decodeResource(App.getInstance().getApplicationContext().getResources(),
                                MessageThumbUtility.getThumResIDForFileName(message.getMessageFile().getFileName()), 96, 96,
                                ScalingUtility.ScalingLogic.FIT);
                        if (!message.getMessageFile().getThumbnail().equalsIgnoreCase(Base64.encodeToString(Utility.convertBitmapToByteArray(defaultBitmap), Base64.DEFAULT))
                                && !message.getMessageFile().getThumbnail().equalsIgnoreCase(Base64.encodeToString(Utility.convertBitmapToByteArray(bitmapByType), Base64.DEFAULT))) {
                            bitmap = AsyncPdfViewer.decodeBase64(message.getMessageFile().getThumbnail());
                            setBitmapToImageView(imageView, bitmap);
                        }
                    }
                    // bitmap may still be null here; the drawable then carries only the task link,
                    // and the view stays hidden until a page count above zero is known.
                    AsyncPdfViewer asyncTask = new AsyncPdfViewer(imageView, textView);
                    AsyncDrawable asyncDrawable = new AsyncDrawable(App.getInstance().getApplicationContext().getResources(),
                            bitmap, asyncTask);
                    if (asyncDrawable instanceof BitmapDrawable) {
                        setBitmapToImageView(imageView, asyncDrawable, message);
                    }
                    try {
                        // Rejected starts are only printed; the view keeps whatever was set above.
                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a new task should start: with no bound task, or after cancelling one bound
     * to a different message id. It returns false when the bound task already serves this id.
     */
    private static boolean cancelPotentialWork(long data, ImageView imageView) {
        final AsyncPdfViewer asyncTask = getBitmapWorkerTask(imageView);
        if (asyncTask != null) {
            final long bitmapData = asyncTask._id;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == -1 || bitmapData != data) {
                // Cancel previous task
                asyncTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was cancelled
        return true;
    }

    /**
     * Yields a task only when the view's drawable is an AsyncDrawable whose weak reference is
     * still alive; otherwise null.
     */
    private static AsyncPdfViewer getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable downloadedDrawable = (AsyncDrawable) drawable;
                return downloadedDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }
}
