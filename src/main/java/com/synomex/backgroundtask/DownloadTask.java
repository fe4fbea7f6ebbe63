/*
 * Downloads one chat media file over HTTP on a background thread and reports progress and the
 * outcome to a weakly held delegate. doInBackground passes the first request to downloadMedia,
 * which opens a GET connection with token, media type and mediaID headers and streams the body
 * into a file chosen by message type. On success it records the path, finish time, PDF details and
 * a refreshed cached bitmap for the message. onPostExecute, which onCancelled also calls, marks a
 * failed or cancelled download on the message file and hands the message and any Error to the
 * delegate. errorCode is set on the worker thread and read later in onPostExecute.
 */
package com.synomex.backgroundtask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.R;
import com.synomex.delegate.IFileProgressUpdateDelegate;
import com.synomex.model.Error;
import com.synomex.model.Message;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.DownloadRequest;
import com.synomex.restrequest.ServiceResponse;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.PdfFileUtility;
import com.synomex.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<DownloadRequest, Integer, ServiceResponse> {
	/**
	 * Held weakly, so the listener can be garbage collected while the download runs; progress and
	 * finish events are then dropped without notice.
	 */
	private WeakReference<IFileProgressUpdateDelegate> fileProgressUpdateDelegate;
	private static final String TAG = DownloadTask.class.getSimpleName();
	/**
	 * Stays -1 when a failure comes from neither an HTTP status nor an exception, such as a
	 * cancellation or a file that could not be created. Otherwise it holds the HTTP status or 400.
	 */
	private int errorCode = -1;

	public DownloadTask(IFileProgressUpdateDelegate delegate) {
		fileProgressUpdateDelegate = new WeakReference<IFileProgressUpdateDelegate>(
				delegate);
	}

	@Override
	protected ServiceResponse doInBackground(DownloadRequest... request) {
		// Only the first request is used and any others are ignored; an empty varargs array would
		// throw ArrayIndexOutOfBoundsException.
		return downloadMedia(request[0]);
	}

	@Override
	protected void onPostExecute(ServiceResponse response) {
		super.onPostExecute(response);
		try {
			Message messageObj = response.getMessage();
			Error error = null;
			// Any of these counts as failure. A cancelled run also carries "Task Cancelled" as its
			// error message from downloadMedia.
			if (isCancelled() || !TextUtils.isEmpty(response.getErrorMsg())
					|| response.getResponseCode() != 200) {
				try {
					// Resetting the finish date to 0 lets Downloader.startDownload, which only
					// runs when this date is 0, retry the download later.
					messageObj.getMessageFile().setDownloadFinishDate(0);
					messageObj.getMessageFile().setLastDownloadError(errorCode);
					messageObj.getMessageFile().setDownloadAbortAttempt(
							messageObj.getMessageFile()
									.getDownloadAbortAttempt() + 1);
					// Wrapped in its own try so a failed database update still lets the delegate
					// be told of the error below.
					messageObj.getMessageFile().update(
							App.getInstance().getApplicationContext());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				response.setMessage(messageObj);
				error = new Error(response.getResponseCode(),
						response.getErrorMsg());
				KinsisLog.putError(TAG
						+ " :: onPostExecute : downloadMedia failed error : "
						+ response.getErrorMsg());
			}

			// The delegate is read twice; if it is collected between the check and the call, the
			// outer catch absorbs the resulting NullPointerException.
			if (fileProgressUpdateDelegate.get() != null) {
				fileProgressUpdateDelegate.get().finish(response.getMessage(),
						error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCancelled(ServiceResponse response) {
		// Routes cancellation through the normal completion path; isCancelled() is true here, so
		// the failure branch always runs.
		onPostExecute(response);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		if (fileProgressUpdateDelegate != null && progress[0] != null) {
			IFileProgressUpdateDelegate listener = fileProgressUpdateDelegate
					.get();
			if (listener != null)
				listener.progressUpdate(progress[0]);
		}
	}

	private ServiceResponse downloadMedia(DownloadRequest request) {
		HttpURLConnection connection = null;
		OutputStream os = null;
		InputStream is = null;
		ServiceResponse response = new ServiceResponse();
		Message messageObj = request.getMessage();
		try {
			response.setMessage(messageObj);
			connection = OpenHttpConnection(request.getUrl(), request);
			int responseCode = connection.getResponseCode();
			response.setResponseCode(responseCode);
			LogUtility.printDebugMessage(TAG + ":downloadMedia : "
					+ request.getUrl());

			if (responseCode != 200) {
				LogUtility
						.printErrorMessage(TAG
								+ ":downloadMedia : can't connect to server : "
								+ responseCode);
				KinsisLog
						.putError(TAG
								+ " :: downloadMedia : can't connect to server : "
								+ responseCode);
				errorCode = responseCode;
				response.setErrorMsg(connection.getResponseMessage());
				response.setResponseCode(errorCode);
			} else {
				is = connection.getInputStream();
				int contentLength = connection.getContentLength();
				if (contentLength == -1) {
					contentLength = response.getMessage()
							.getMessageFile().getContentSize();
				}
				File downloadFle = Utility.createDownloadFileByContentType(
						request.getMessageType(), request.getMessage()
								.getMessageFile().getFileName());
				if (downloadFle != null) {
					os = new FileOutputStream(downloadFle);
					// Reads 1 KB at a time and publishes progress once per chunk, so a 10 KB file
					// gives about ten progress updates.
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					while ((count = is.read(data)) != -1) {
						// Cancellation is checked once per chunk. The bytes already written stay
						// in the file, which is still flushed and closed.
						if (isCancelled()) {
							break;
						}
						total += count;
						// Example: after 512 of 2048 bytes, getProgressUpdate gives 0.25, which
						// rounds to 25.
						publishProgress(getProgressUpdate(total, contentLength));
						os.write(data, 0, count);
					}
					os.flush();
					if (isCancelled()) {
						response.setErrorMsg("Task Cancelled");
					} else {
						// The PDF helper returns the message to use, so every later update goes to
						// its result rather than the original reference.
						messageObj = PdfFileUtility
								.AssingThumbnailAndPagesIfFileIsPdf(
										messageObj,
										downloadFle.getAbsolutePath());
						messageObj.getMessageFile().setPath(
								downloadFle.getAbsolutePath());
						messageObj
								.getMessageFile()
								.setDownloadFinishDate(
										SynomexHelper.getCurrentDateTimeInMS());
						// Zero marks the last attempt as successful, in contrast to the HTTP
						// status or 400 stored on failure.
						messageObj.getMessageFile().setLastDownloadError(0);
						messageObj.getMessageFile().update(
								App.getInstance().getApplicationContext());
                        messageObj.update(App
                                .getInstance().getApplicationContext());
                        // Runs after the path is set so the regenerated thumbnail comes from the
                        // new file.
                        updateBitmapInCacheForMediaMessage(messageObj);

						response.setMessage(messageObj);
					}
				} else {
					// No target file could be created for this content type
					response.setErrorMsg("Download file could not be created");
				}
			}
		} catch (Exception e) {
			// Exceptions from opening the connection, including the empty media id check, end up
			// here. They are reported as status 400 so onPostExecute treats them as a failure.
			errorCode = 400;
			response.setErrorMsg(e.getMessage());
			response.setResponseCode(400);
			LogUtility.printErrorMessage(TAG
					+ ":download media failed:: Exception - " + e.getMessage());
			e.printStackTrace();
			KinsisLog.sendExceptionLog(TAG
					+ " :: download media failed : Exception = "
					+ e.getMessage());
		} finally {
			// Each resource is closed in its own try, so a failure while closing one does not skip
			// closing the others.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}

			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}

			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}

	private HttpURLConnection OpenHttpConnection(String url,
			final DownloadRequest request) throws IOException {
		KinsisLog
				.putInfo(TAG + " :: OpenHttpConnection : Request URL = " + url);
		URL u = null;
		HttpURLConnection connection = null;

		u = new URL(url);
		u.openConnection();
		// Only this connection object is configured and returned.
		connection = Utility.getHttpOrHttpsURLConnection(u);
		// Checked after the connection object is made but before any request is sent. The thrown
		// exception reaches downloadMedia's catch as a 400 failure.
		if (TextUtils.isEmpty(request.getMessage().getMessageFile()
				.getMediaId())) {
			throw new NullPointerException("media id can not be null or empty");
		}
		try {
			connection.setAllowUserInteraction(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("token",
					new SynomexPref(App.getInstance()
							.getApplicationContext()).getToken());
			connection.setRequestProperty("downloadmediatype", "chatmedia");
			connection.setRequestProperty("mediaID", request.getMessage()
					.getMessageFile().getMediaId());
			// On SDK above 13, disables keep-alive for this request and, through the system
			// property, for the whole process.
			if (Build.VERSION.SDK_INT > 13) {
				connection.setRequestProperty("Connection", "close");
				System.setProperty("http.keepAlive", "false");
			}
			connection.connect();
		} catch (Exception ex) {
			KinsisLog.sendExceptionLog(TAG
					+ " :: OpenHttpConnection : Exception = " + ex.getMessage());
			// Any setup failure is replaced with a generic message, so the response error only
			// reads "Error connecting".
			throw new IOException("Error connecting");
		}
		return connection;

	}

	/**
	 * Expresses currentState as a whole percentage of total. With total 0, the float division
	 * gives Infinity (or NaN when currentState is also 0), which Math.round turns into
	 * Integer.MAX_VALUE or 0.
	 */
	private int getProgressUpdate(long currentState, long total) {
		float p = (float) currentState / total;
		return Math.round(p * 100);
	}
	
	/**
	 * Replaces the memory-cache bitmap keyed by the message id with one rebuilt from the
	 * downloaded file. The rebuilt bitmap is sized from the image_size dimension converted to
	 * pixels. Audio and plain file messages are left untouched.
	 */
	private void updateBitmapInCacheForMediaMessage(Message messageObject){
        Bitmap oldBitmap = App.getInstance().getBitmapFromMemCache(String.valueOf(messageObject.getId()));
        if(messageObject.isAudioType()||messageObject.isFileType()){
            return;
        }
        if(oldBitmap!=null){
            App.getInstance().removeBitmapToMemoryCache(String.valueOf(messageObject.getId()));
        }
        Bitmap bitmap = AsyncImagePresenter.getBitmap(messageObject, (int)Utility.convertDpToPixel(App.getInstance().getResources().getDimension(R.dimen.image_size), App.getInstance().getApplicationContext()));
        // If no bitmap can be built, the old entry has already been removed and the cache stays
        // empty for this message.
        if(bitmap!=null){
            App.getInstance().addBitmapToMemoryCache(String.valueOf(messageObject.getId()), bitmap);
        }
	}
}
