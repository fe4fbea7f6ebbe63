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
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.synomex.App;
import com.synomex.R;
import com.synomex.displayer.FadeInBitmapDisplayer;
import com.synomex.displayer.RoundedBitmapDisplayer;
import com.synomex.utils.FileUtility;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The Class AsyncImageLoaderUrl.
 */
public class AsyncImageLoaderUrl {

	/** The Constant TAG. */
	private static final String TAG = AsyncImageLoaderUrl.class.getSimpleName();
	
	static ArrayList<String> cacheImageUrl = new ArrayList<String>();

	private static final List<String> fadedInImages = Collections
			.synchronizedList(new LinkedList<String>());

	/** The context. */
	private Context context;

	/**
	 * Instantiates a new async image loader url.
	 * 
	 * @param context
	 *            the context
	 */
	public AsyncImageLoaderUrl(final Context context) {
		this.context = context;
	}

	/**
	 * Gets the toolbar menu resource id.
	 * 
	 * @param label
	 *            the label
	 * @return the toolbar menu resource id
	 */
	private int getToolbarMenuResourceId(String label) {
		Resources res = App.getInstance().getApplicationContext()
				.getResources();
		if (label.equalsIgnoreCase(res.getString(R.string.my_leads_label))) {
			return R.drawable.ic_geo_lead;
		} else if (label.equalsIgnoreCase(res
				.getString(R.string.your_ticket_label))) {
			return R.drawable.ic_your_ticket;
		} else if (label.equalsIgnoreCase(App.getInstance()
				.getApplicationContext().getString(R.string.action_for_you))) {
			return R.drawable.ic_menu_for_you;
		}
		// -1 means the label matched none of the three menu strings. Comparison ignores case.
		return -1;
	}

	/**
	 * Display image.
	 * 
	 * @param url
	 *            the url
	 * @param imageId
	 *            the image id
	 * @param imageView
	 *            the image view
	 */
	public void displayImage(String url, String imageId, ImageView imageView) {
		// A memory-cache hit is shown at once and starts no task, so any task still bound to this
		// view keeps running. Its result is dropped only if the view's drawable no longer points
		// to it.
		Bitmap thumbBitmap = App.getInstance().getBitmapFromMemCache(imageId);
		if (thumbBitmap != null) {
			imageView.setImageBitmap(thumbBitmap);
		} else {
			// An identical load already pending for this view (URL compared case-insensitively)
			// makes this return false, so no second task starts. A task whose data is still null
			// has not entered doInBackground yet and is cancelled, even for the same URL.
			if (cancelPotentialWork(url, imageView)) {
				BitmapWorkerTask task = new BitmapWorkerTask(imageView, null);
				AsyncDrawable asyncDrawable = new AsyncDrawable(
						context.getResources(), BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.in_empty_img), task);
				// The placeholder must be on the view before execute, because onPostExecute finds
				// the current task through the view's drawable and sets nothing if it is a
				// different task.
				imageView.setImageDrawable(asyncDrawable);
				task.execute(url, imageId);
			}
		}

	}

	/**
	 * Display image.
	 * 
	 * @param url
	 *            the url
	 * @param imageId
	 *            the image id
	 * @param imageView
	 *            the image view
	 * @param imageResourceId
	 *            the image resource id
	 * 
	 */
	public void displayImage(String url, String imageId, ImageView imageView,
			int imageResourceId) {
		Bitmap thumbBitmap = App.getInstance().getBitmapFromMemCache(imageId);
		if (thumbBitmap != null) {
			imageView.setImageBitmap(thumbBitmap);
		} else {
			if (cancelPotentialWork(url, imageView)) {
				BitmapWorkerTask task = new BitmapWorkerTask(imageView, null);
				AsyncDrawable asyncDrawable = new AsyncDrawable(
						context.getResources(), BitmapFactory.decodeResource(
								context.getResources(), imageResourceId), task);
				imageView.setImageDrawable(asyncDrawable);
				task.execute(url, imageId);
			}
		}

	}

	private void removeBitmapFromCache(String url,String imageId){
		if (cacheImageUrl == null) {
			cacheImageUrl = new ArrayList<String>();
		}
		
		int index = cacheImageUrl.indexOf(url);
		if (index!=-1) {
			String cacheUrl = cacheImageUrl.get(index);
			if (cacheUrl != null) {
				if (!cacheUrl.equalsIgnoreCase(url)) {
					App.getInstance().removeBitmapToMemoryCache(imageId);
				}
			}
		}else{
			// A URL is added to this static list the first time it is seen. This class only adds
			// entries, and the list is shared by all loader instances without synchronization.
			cacheImageUrl.add(url);
		}
	}
	
	/**
	 * Display image.
	 * 
	 * @param url
	 *            the url
	 * @param imageId
	 *            the image id
	 * @param name
	 *            the name
	 * @param imageView
	 *            the image view
	 */
	public void displayImage(String url, String imageId, String name,
			ImageView imageView) {
		// The "for you" label always gets a fixed icon and never triggers a download. A null name
		// throws here.
		if (name.equalsIgnoreCase(App.getInstance().getApplicationContext()
				.getString(R.string.action_for_you))) {
			imageView.setImageResource(R.drawable.ic_menu_for_you);
		} else {
			removeBitmapFromCache(url, imageId);
			Bitmap thumbBitmap = App.getInstance().getBitmapFromMemCache(
					imageId);
			if (thumbBitmap != null) {
				imageView.setImageBitmap(thumbBitmap);
			} else {
				if (cancelPotentialWork(url, imageView)) {
					final BitmapWorkerTask task = new BitmapWorkerTask(
							imageView, null);
					TextDrawable.Builder builder = TextDrawable.builder()
							.round().builder();

					// The placeholder shows two upper-cased characters from the name until the
					// bitmap arrives.
					builder.set(TextDrawable.getTwoCharFromString(name)
							.toUpperCase());

					AsyncShapeDrawable shapeDrawable = new AsyncShapeDrawable(
							task, builder);

					imageView.setImageDrawable(shapeDrawable);
					task.execute(url, imageId);
				}
			}

		}
	}

	/**
	 * The Class AsyncShapeDrawable.
	 */
	static class AsyncShapeDrawable extends TextDrawable {

		/** The bitmap worker task reference. */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		/**
		 * Instantiates a new async shape drawable.
		 * 
		 * @param bitmapWorkerTask
		 *            the bitmap worker task
		 * @param builder
		 *            the builder
		 */
		public AsyncShapeDrawable(BitmapWorkerTask bitmapWorkerTask,
				TextDrawable.Builder builder) {
			super(builder);
			// The task is held weakly, so the drawable on a view does not keep a finished or
			// abandoned task alive.
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		/**
		 * Builds a round text drawable for the given letter.
		 * 
		 * @param letter
		 *            the letter
		 * @return the text drawable
		 */
		public TextDrawable getDrawable(String letter) {
			return TextDrawable.builder().round()
					.build(letter, ColorGenerator.MY_BEEPS_COLOR.getColor(letter));
		}

		/**
		 * Gets the bitmap worker task.
		 * 
		 * @return the bitmap worker task
		 */
		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * The Class AsyncDrawable.
	 */
	static class AsyncDrawable extends BitmapDrawable {

		/** The bitmap worker task reference. */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		/**
		 * Instantiates a new async drawable.
		 * 
		 * @param res
		 *            the res
		 * @param bitmap
		 *            the bitmap
		 * @param bitmapWorkerTask
		 *            the bitmap worker task
		 */
		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		/**
		 * Gets the bitmap worker task.
		 * 
		 * @return the bitmap worker task
		 */
		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * The Class BitmapWorkerTask.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

		/** The image view reference. */
		private final WeakReference<ImageView> imageViewReference;

		/** The data. */
		public String data;

        private RoundedBitmapDisplayer displayer;
		
		/** The images already shown with the fade-in animation. */
		private List<String> displayedImages = fadedInImages;

		/**
		 * Instantiates a new bitmap worker task.
		 * 
		 * @param imageView
		 *            the image view
		 * @param displayer
		 *            the displayer
		 */
		public BitmapWorkerTask(ImageView imageView,
                                RoundedBitmapDisplayer displayer) {
			// The view is held weakly, so a pending download does not keep a detached view or its
			// activity in memory.
			imageViewReference = new WeakReference<ImageView>(imageView);
            this.displayer = displayer;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap result = null;
			// data is set here, on the worker thread, not when the task is created.
			// cancelPotentialWork reads it from the UI thread to detect duplicate work.
			data = params[0];
			try{
				if (TextUtils.isEmpty(data)) {
					return null;
				}
				
				String imageId = params[1];
				File pictureFile = Utility
						.generateLocalFilePathForThumbnail(imageId);
				
				// An existing thumbnail file skips the download. If the download fails, any
				// partial file is deleted so a later call does not treat it as complete.
				if ((!FileUtility.isFileExist(pictureFile))
						&& (downloadProfileThumb(data, pictureFile) == null)
						) {
						if (pictureFile != null && pictureFile.exists())
						{
							pictureFile.delete();
						}
						return null;
				}
				
				// The bitmap is loaded by image id, not URL, so two URLs with the same id share
				// one cache entry and one file.
				result = App.getInstance()
						.addOrGetBitmapFromMemCache(
								imageId);
			}
			catch (Exception ex)
			{
				// Any failure yields null, and onPostExecute then leaves the placeholder in place.
				ex.printStackTrace();
			}

			return result;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task delivers nothing, even if it finished its download.
			if (isCancelled()) {
				bitmap = null;
			}
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();

				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
				// A recycled view may now belong to a newer task. Only the task its placeholder
				// still references may set the bitmap, so a slow, stale download cannot overwrite
				// a newer image.
				if (this == bitmapWorkerTask && imageView != null) {
					
					imageView.setImageBitmap(bitmap);
					if (!displayedImages.contains(data)) {
						FadeInBitmapDisplayer.animate(imageView, 50);
						displayedImages.add(data);
					}
						

				}

			}
		}
	}

	/**
	 * Cancel potential work.
	 * 
	 * @param data
	 *            the data
	 * @param imageView
	 *            the image view
	 * @return true, if successful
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
		// No task associated with the ImageView, or an existing task
		// was cancelled.
		return true;
	}

	/**
	 * Gets the bitmap worker task.
	 * 
	 * @param imageView
	 *            the image view
	 * @return the bitmap worker task
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		// Returns null for a null view, a drawable that is neither placeholder type, or a task
		// already garbage-collected.
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
			else if (drawable instanceof AsyncShapeDrawable) {
				final AsyncShapeDrawable asyncDrawable = (AsyncShapeDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}

		return null;
	}

	/**
	 * Download profile thumb.
	 * 
	 * @param imageUrl
	 *            the image url
	 * @param pictureFile
	 *            the target file
	 * @return the string
	 */
	private synchronized String downloadProfileThumb(String imageUrl,
			File pictureFile) {

		HttpURLConnection connection = null;
		InputStream is = null;
		String imageThumbPath = null;
		try {
			if (pictureFile == null)
				return null;

			connection = OpenHttpConnection(imageUrl);
			LogUtility.printDebugMessage(TAG + ":downloadProfileThumb : "
					+ imageUrl);

			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				LogUtility
						.printErrorMessage(TAG
								+ ":downloadProfileThumb : "
								+ "can't connect to server :: response code: "
								+ responseCode);
				KinsisLog.putError("AsyncImageLoaderUrl :: downloadProfileThumb : can't connect to server :: response code: "+responseCode);
				return null;
			}

			is = connection.getInputStream();

			// 32 * 1024 = 32768 bytes, used both as the output buffer size and as the read chunk
			// in copyStream.
			if (writeBitmapToFile(is, pictureFile, 32 * 1024)) {
				imageThumbPath = pictureFile.getAbsolutePath();
			}

		} catch (IOException e1) {
			KinsisLog
					.sendExceptionLog("AsyncImageLoaderUrl :: downloadProfileThumb : IOException = "
							+ e1.getMessage());
			e1.printStackTrace();
		} catch (Exception e) {
			KinsisLog
					.sendExceptionLog("AsyncImageLoaderUrl :: downloadProfileThumb : Exception: "
							+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return imageThumbPath;
	}

	private HttpURLConnection OpenHttpConnection(String url) throws IOException {
		KinsisLog
        .putInfo("AsyncImageLoaderUrl :: OpenHttpConnection : Request URL: "+url);
		final URL u = new URL(url);
		final URLConnection conn = u.openConnection();
		Utility.getHttpOrHttpsURLConnection(u);
		HttpURLConnection httpConn;
		try {
			// A URL whose connection is not HTTP fails this cast. The exception is caught and
			// turned into IOException("Error connecting").
			httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				httpConn.setRequestProperty("Connection", "close");
				// This is a process-wide system property, so after the first request on these API
				// levels, connection reuse is off for all URLConnection use in the app, not only
				// here.
				System.setProperty("http.keepAlive", "false");
			}
			httpConn.connect();
		} catch (final Exception ex) {
			KinsisLog
					.sendExceptionLog("AsyncImageLoaderUrl :: OpenHttpConnection : Exception = "
							+ ex.getMessage());
			throw new IOException("Error connecting");
		}
		return httpConn;
	}

	/**
	 * Copy stream.
	 * 
	 * @param is
	 *            the is
	 * @param os
	 *            the os
	 * @param maxBufferSize
	 *            the max buffer size
	 * @return true, if successful
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private boolean copyStream(InputStream is, OutputStream os, int maxBufferSize)
			throws IOException 
	{
		is.available();

		byte[] data = new byte[maxBufferSize];
		int count;
		try {
			while ((count = is.read(data, 0, maxBufferSize)) != -1) {
				os.write(data, 0, count);
			}
			os.flush();

		} catch (Exception ex) {
			KinsisLog
					.sendExceptionLog("AsyncImageLoaderUrl :: copyStream : Exception = "
							+ ex.getMessage());
			ex.printStackTrace();
			// Read or write failures are reported as false rather than thrown, so the caller
			// deletes the file.
			return false;
		}

		return true;
	}

	/**
	 * Write bitmap to file.
	 * 
	 * @param bitmapInputStream
	 *            the bitmap input stream
	 * @param bitmapFile
	 *            the bitmap file
	 * @param maxBufferSize
	 *            the max buffer size
	 * @return true, if successful
	 * @throws Exception
	 *             the exception
	 */
	private boolean writeBitmapToFile(InputStream bitmapInputStream,
			File bitmapFile, int maxBufferSize) throws Exception {

		boolean success = false;
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(
					bitmapFile), maxBufferSize);

			try {

				success = copyStream(bitmapInputStream, os, maxBufferSize);

			} finally {
				try {
					os.close();
				} catch (Exception e) {
					// ignore
				}
			}
		} finally {
			// Runs even when opening the FileOutputStream throws, so the target file is removed on
			// every failed write. Errors while closing are ignored and do not change success.
			if (!success) {
				// Try to clean up.
				bitmapFile.delete();
			}
		}

		return success;
	}
}
