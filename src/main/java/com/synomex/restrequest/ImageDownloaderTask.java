/*
 * Downloads a profile picture over HTTP on a background thread, saves it to a local file, records
 * the file path and the download time on the matching owner record, then passes the result to an
 * optional ImageView and callback on the UI thread. doInBackground hands the first request to
 * downloadImage, which gets its connection from OpenHttpConnection. onPostExecute reads the
 * returned string: null goes straight to onDownloadFailed, an empty string (from an exception) is
 * passed to updateImageView and then reported as failed, and any other value is a saved path. The
 * ImageView is held only weakly, so a pending download does not keep the view alive.
 */
package com.synomex.restrequest;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.synomex.App;
import com.synomex.delegate.IFileDownloadCallback;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.User;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.FileUtility;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.ScalingUtility;
import com.synomex.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.message.BasicHeader;

/**
 * To download a user or group profile picture from server
 */
public class ImageDownloaderTask extends AsyncTask<DownloadRequest, Integer, String> {

	private static final String TAG = "ImageDownloaderTask";
	/**
	 * Null when the task was built without a view; updateImageView checks both this reference and
	 * its referent before use.
	 */
	private WeakReference<ImageView> imageViewRef;
	private IFileDownloadCallback callback;
	public ImageDownloaderTask(final ImageView imageView,
			final IFileDownloadCallback fileDownloadCallback) {
		callback = fileDownloadCallback;
		if (imageView != null) {
			imageViewRef = new WeakReference<ImageView>(imageView);
		}

	}

	@Override
	protected String doInBackground(final DownloadRequest... params) {
		// Only the first request is handled; any further requests passed to execute are ignored.
		return downloadImage(params[0]);

	}

	/**
	 * It downloads the file from server and stores it under the request's
	 * `localFilePath` location
	 * 
	 * @param params
	 *            - Extra parameters to make connection with server
	 * @return the file path of downloaded file, null if it could not be
	 *         stored, or an empty string on an exception.
	 */
	private String downloadImage(final DownloadRequest params) {
		String absoluteFilePath = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		HttpURLConnection connection = null;
		try {

			connection = this.OpenHttpConnection(
					params.getUrl(), params);
			// Any status other than 200, including other 2xx codes, ends the download with null,
			// and the finally block still disconnects.
			final int response = connection.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
			} else {
				final String errorString = "ImageDownloaderTask:downloadImage : can't connect to server :: response code: "
						+ response;
				LogUtility.printErrorMessage(errorString);
				return null;
			}
			String utcDateTime = null;
			// Both a folder and a file name are required; without either nothing is read and null
			// is returned.
			if (params.getLocalFilePath() != null
					&& params.getFileName() != null) {
				final File localFile = Utility.createProfilePhotoPath(
						params.getLocalFilePath(), params.getFileName());

				if (localFile != null) {
					fileOutputStream = new FileOutputStream(localFile);
					// The body is copied in 1024-byte chunks, so cancellation is noticed between
					// chunks rather than only at the end.
					final byte fileContent[] = new byte[1024];
					int fileLength;
					while ((fileLength = inputStream.read(fileContent)) != -1) {
						if (isCancelled()) {
							break;
						}
						fileOutputStream.write(fileContent, 0, fileLength);
					}// end of while

					// A cancelled download deletes the partly written file, so no truncated image
					// is left at the path.
					if (isCancelled()) {
						LogUtility
								.printDebugMessage("ImageDownloaderTask:: doInBackground: Task cancelled");
						if (FileUtility.isFileExist(localFile)) {
							localFile.delete();
						}
						return null;
					}
					fileOutputStream.flush();
					utcDateTime = Utility.convertToUTCTimeZone(
							SynomexHelper.getCurrentDateTimeInMS(),
							"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					// Only one record is updated, checked in this order: the signed-in user, then
					// a group id, then any other user id. For example, a request carrying both a
					// group id and another person's user id updates only the group.
					if (AuthenticatedUser.currentUser().isAuthenticatedUser(params.getUserId())) {
						AuthenticatedUser
								.updateAuthenticateUserPhotoAndDownloadDate(
										App.getInstance().getApplicationContext(),
										params.getUserId(),
										localFile.getAbsolutePath(), utcDateTime);
					} else if (!TextUtils.isEmpty(params.getGroupId())) {
						Group.updateGroupProfilePictureDateAndPath(
								params.getGroupId(), utcDateTime,
								localFile.getAbsolutePath());
					} else if (!TextUtils.isEmpty(params.getUserId())) {
						User.updateUserContactPhotoPathAndDownloadDate(
								App.getInstance().getApplicationContext(),
								params.getUserId(),
								localFile.getAbsolutePath(), utcDateTime);
					}
					absoluteFilePath = localFile.getAbsolutePath();
				}
				else {
					return null;
				}

			} else {
				return null;
			}

		} catch (final Exception exp) {
			LogUtility
					.printErrorMessage("ImageDownloaderTask:downloadImage Exception - "
							+ exp.getMessage());
			exp.printStackTrace();
			return "";
		} finally {
			// Close failures are ignored so that the disconnect below still runs.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (final IOException exception) {
				// ignore close failures
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return absoluteFilePath;

	}

	/**
	 * @param urlStr
	 *            - URL to making connection
	 * @param params
	 *            - request holding the ids and headers to send
	 * @return - connection
	 */
	private HttpURLConnection OpenHttpConnection(final String urlStr,
			final DownloadRequest params) throws IOException {
		URLConnection conn = null;
		final URL url = new URL(urlStr);
		conn = url.openConnection();
		Utility.getHttpOrHttpsURLConnection(url);
		// At least one of the user, group or social profile id must be present. This check runs
		// after the connection object is created but before anything is sent.
		if (TextUtils.isEmpty(params.getUserId())
				&& TextUtils.isEmpty(params.getGroupId())
				&& TextUtils.isEmpty(params.getSocialProfileId())) {
			throw new NullPointerException("User id can not be null or empty");
		}

		try {
			final HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty(
					"token".toLowerCase(),
					new SynomexPref(App.getInstance().getApplicationContext())
							.getToken());
			httpConn.setRequestProperty("downloadmediatype",
					"profilemedia");
			httpConn.setRequestProperty("mediaID",
					params.getProfileKey());
			// Extra headers are applied after the fixed ones, so one with the same name replaces
			// the token, media type or mediaID value.
			List<BasicHeader> headers = params.getBasicHeaders();
			if (headers != null) {
				for (BasicHeader header : headers) {
					httpConn.setRequestProperty(header.getName(),
							header.getValue());
				}
			}

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				httpConn.setRequestProperty("Connection", "close");
				// This system property affects every URL connection in the process, not just this
				// one.
				System.setProperty("http.keepAlive", "false");
			}
			httpConn.connect();
			return httpConn;

		} catch (final Exception ex) {
			// Any failure becomes this IOException, including a non-HTTP URL failing the cast. The
			// original exception is kept as its cause.
			throw new IOException("Error connecting", ex);
		}
	}

	public int getProgressUpdate(final long current, final long max) {
		// Returns a percentage, for example 512 of 2048 gives 25. A max of 0 gives NaN for current
		// 0, which rounds to 0, or Infinity otherwise, which rounds to Integer.MAX_VALUE.
		return Math.round((current / (float) max) * 100);
	}

	@Override
	protected void onProgressUpdate(final Integer... values) {
		super.onProgressUpdate(values);

	}

	@Override
	protected void onPostExecute(String resultString) {
		super.onPostExecute(resultString);
		if (resultString == null) {
			if (callback != null) {
				callback.onDownloadFailed();
			}
			return;
		}
		// Runs for the empty-string result too; decoding then fails and the view keeps its
		// previous image.
		updateImageView(resultString);
		if (null != callback && !TextUtils.isEmpty(resultString)) {
			callback.onDownloadCompleted();
			callback.onDownloadedFilePath(resultString);
		} else {
			if (null != callback) {
				callback.onDownloadFailed();
			}
		}
	}

	/**
	 * To update the image view with downloaded bitmap.
	 * 
	 * @param path
	 *            - path of the downloaded image file.
	 */
	private void updateImageView(final String path) {
		if (imageViewRef != null && imageViewRef.get() != null) {
			// The view is tagged with the path even when decoding fails below.
			imageViewRef.get().setTag(path);
			// The file is decoded scaled to fit within 600 by 600 pixels rather than at full size.
			Bitmap bitmap = ScalingUtility.decodeFile(
					path,
					600,
					600,
					ScalingUtility.ScalingLogic.FIT);
			if (bitmap != null) {
				imageViewRef.get().setImageBitmap(bitmap);
			} else {
				LogUtility
						.printDebugMessage("ImageDownloaderTask:updateImageView - drawable is null");
			}
		}
	}

}
