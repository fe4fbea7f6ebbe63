/*
 * Uploads a chat message's attached file as a chunked binary POST on a background thread and
 * reports progress and the result to a weakly held delegate. doInBackground gets an Apache
 * HttpClient from the nested WebClientDevWrapper, copies the request headers, and streams the file
 * through ProgressiveOutputStream so that buffer writes publish a percentage; the status, body or
 * exception message is packed into a ServiceResponse. onPostExecute then either parses the JSON
 * body to record a media id and upload time, or builds an Error, and in both cases calls the
 * delegate's finish. The httpclient and httpPost fields are shared with taskCancel, which aborts
 * the request and shuts down the connection manager when the task is cancelled.
 */
package com.synomex.backgroundtask;

import android.text.TextUtils;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IFileProgressUpdateDelegate;
import com.synomex.model.Group;
import com.synomex.model.Message;
import com.synomex.model.User;
import com.synomex.restrequest.FileUploader;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.restrequest.ServiceResponse;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaFileUploaderAsyncTask extends FileUploader {
	/**
	 * Response code used when an exception escapes the upload, and also when the JSON reply cannot
	 * be parsed.
	 */
	private static final int EXCEPTION_CODE = 400;
	/**
	 * Response code used only when cancellation is seen right after execute returns.
	 */
	private static final int ERROR_CODE = 460;
	public ServiceRequest serviceRequest;
	/**
	 * Held weakly so that a long upload does not keep the delegate alive; every use checks get()
	 * for null first.
	 */
	private WeakReference<IFileProgressUpdateDelegate> fileProgressUpdateDelegate;
	private static final String POST_METHOD = "POST";
	private int requestTimeout;
	private String TAG = MediaFileUploaderAsyncTask.class.getSimpleName();
	/**
	 * Kept as fields rather than locals so that taskCancel, called from onCancelled, can abort the
	 * request and shut down the client while doInBackground is still running.
	 */
	private HttpClient httpclient = null;
	private HttpResponse response = null;
	private HttpPost httpPost = null;

	public MediaFileUploaderAsyncTask(int requestTimeout, IFileProgressUpdateDelegate fileProgressUpdateDelegate) {
		super(requestTimeout);
		this.requestTimeout = requestTimeout;
		this.fileProgressUpdateDelegate = new WeakReference<IFileProgressUpdateDelegate>(fileProgressUpdateDelegate);
	}

	@Override
	protected ServiceResponse doInBackground(ServiceRequest... params) {
		// Only the first request passed to execute is used.
		serviceRequest = params[0];
		ServiceResponse serviceResponse = new ServiceResponse();
		serviceResponse.setMessage(serviceRequest.getMessage());

		if (serviceRequest == null)
			return serviceResponse;
		printRequestDetails();
		URL url = null;
		try {

			httpclient = WebClientDevWrapper.getHttpClient();
			url = new URL(serviceRequest.getUrl());
			// validates the URL; throws on malformed input
			new URI(url.getProtocol(), url.getHost(), url.getPath(), url.getQuery(), null);
			LogUtility.printDebugMessage(TAG+":file upload url : "+serviceRequest.getUrl());
			KinsisLog.putInfo(TAG+" :: doInBackground : Request URL : "+serviceRequest.getUrl());

			Hashtable<String, String> httpHeaders = serviceRequest.getHTTPHeaders();
			httpPost = new HttpPost(serviceRequest.getUrl());
			addRequestHeaders(httpPost, httpHeaders);

			// When the message file has no path, the POST is sent with no body.
			if(serviceRequest.getMessage().getMessageFile().getPath() != null) {
				final String filePath = serviceRequest.getMessage().getMessageFile().getPath();
				final File file = new File(filePath);
				// Overrides writeTo to wrap the outgoing stream, so progress is counted as the
				// library copies the file; getContentLength is the file length and is the
				// denominator of the percentage.
				FileEntity fileEntity = new FileEntity(file, "application/octet-stream") {
					@Override
					public void writeTo(OutputStream out) throws IOException {
						super.writeTo(new ProgressiveOutputStream(out, getContentLength()));
					}

					@Override
					public long getContentLength() {
						return super.getContentLength();
					}

				};
				// With chunked encoding the file is streamed over HTTP/1.1 without first sending a
				// Content-Length header.
				fileEntity.setChunked(true);
				fileEntity.setContentType("application/octet-stream");
				httpPost.setEntity(fileEntity);
			}

			// Blocks until the whole body is written and the response headers arrive; a cancel
			// during the write is seen by ProgressiveOutputStream.
			response = httpclient.execute(httpPost);
			// A cancel that arrives during execute is checked here: the body is closed, and the
			// result carries "Task cancelled" with ERROR_CODE; the finally block then shuts the
			// manager down too.
			if(isCancelled()) {
				response.getEntity().getContent().close();
				serviceResponse.setErrorMsg("Task cancelled");
				serviceResponse.setResponseCode(ERROR_CODE);
				httpclient.getConnectionManager().closeExpiredConnections();
				httpclient.getConnectionManager().closeIdleConnections(1, TimeUnit.SECONDS);
				httpclient.getConnectionManager().shutdown();
				return serviceResponse;
			}

			StatusLine stat = response.getStatusLine();
			// Any status but 200 returns the reason phrase as the error message; a non-empty error
			// message sends onPostExecute down its failure path.
			if (stat.getStatusCode() != 200) {
				LogUtility.printDebugMessage(TAG+"Problem : ");
				response.getEntity().getContent().close();
				serviceResponse.setErrorMsg(stat.getReasonPhrase());
				serviceResponse.setResponseCode(stat.getStatusCode());
				return serviceResponse;
			}

			LogUtility.printDebugMessage(TAG+"Status Ok : 200");

			// The whole reply is buffered in memory; toString decodes it with the platform default
			// charset.
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();

			response.getEntity().writeTo(ostream);
			serviceResponse.setResponseString(ostream.toString());
			ostream.flush();
			ostream.close();

		} catch (Exception e1) {

			// Covers a malformed URL, I/O failure and an abort made by taskCancel; the exception
			// message may be null.
			serviceResponse.setErrorMsg(e1.getMessage());
			serviceResponse.setResponseCode(EXCEPTION_CODE);
			LogUtility.printErrorMessage(TAG+"Exception : "+e1.getMessage());
		} finally {
			// Reads the field once, because taskCancel may set it to null between the null check
			// and the shutdown call.
			HttpClient client = httpclient;
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return serviceResponse;
	}

	private void printRequestDetails() {
		LogUtility.printInfoMessage("Request URL : "+serviceRequest.getUrl());
		String postData = "";
		postData = serviceRequest.getAdditionalHTTPBody();
		LogUtility.printDebugMessage("Body : "+postData);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		LogUtility.printDebugMessage("MediaFileUploader:onProgressUpdate - "+values[0]);
		if(fileProgressUpdateDelegate != null && values[0] != null) {
			IFileProgressUpdateDelegate fileProgress = fileProgressUpdateDelegate.get();
			if(fileProgress != null) {
				fileProgress.progressUpdate(values[0]);
			}
		}
	}

	@Override
	protected void onPostExecute(ServiceResponse serviceResponse) {
		// Success needs all three: not cancelled, a non-empty body and no error message; a non-200
		// reply never sets the body, so it always takes the else branch.
		if(!isCancelled() && !TextUtils.isEmpty(serviceResponse.getResponseString()) && TextUtils.isEmpty(serviceResponse.getErrorMsg())) {
			parseMediaResponse(serviceResponse);
		} else {
			LogUtility.printErrorMessage("MediaFileUploader:onPostExecute - "+serviceResponse.getErrorMsg());
			KinsisLog.putError(AppConstant.KinsisLogType.LOG_UPLOAD_FILE_FAILED, TAG+" :: onPostExecute : Media uploader failed error : "+serviceResponse.getErrorMsg(), getFilenameAndSizeInJSON());
			com.synomex.model.Error error = new com.synomex.model.Error(serviceResponse.getResponseCode(), serviceResponse.getErrorMsg());
			if(fileProgressUpdateDelegate.get() != null) {
				fileProgressUpdateDelegate.get().finish(serviceResponse.getMessage(), error);
			}
		}
	}

	/**
	 * Builds the extra JSON for the failure log: file name, file size in bytes, and target name
	 * and id, where chatType 1 means a user target and any other value means a group; it returns
	 * null when there is no request or any step throws.
	 */
	private String getFilenameAndSizeInJSON() {
		try {
			if(serviceRequest == null) return null;

			Message message = serviceRequest.getMessage();
			String path =  message.getMessageFile().getPath();
			File messageFile = new File(path);
			String targetId = (message.chatType == 1)? message.getTarget() : message.getGroupId();
			String targetName = (message.chatType == 1)? User.getDisplayName(App.getInstance().getApplicationContext(), message.getTarget()) : Group.getGroupNameFromDB(App.getInstance().getApplicationContext(), message.getGroupId());  
			JSONObject json = new JSONObject();
			json.put("fn", messageFile.getName());
			json.put("fs", messageFile.length());
			json.put("tn", targetName);
			json.put("tId", targetId);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		taskCancel();
		super.onCancelled();
	}

	/**
	 * Sets both fields to null after use, so a second call does nothing.
	 */
	public void taskCancel() {
		if (httpPost != null) {
			httpPost.abort();
			httpPost = null;
		}
		if (httpclient != null) {
			httpclient.getConnectionManager().shutdown();
			httpclient = null;
		}
	}

	/**
	 * A reply whose statusCode is 0 counts as success; a missing statusCode or invalid JSON ends
	 * in the catch block, which calls finish with EXCEPTION_CODE.
	 */
	private void parseMediaResponse(ServiceResponse serviceResponse) {
		com.synomex.model.Error error = null;
		try {
			JSONObject jResponse = new JSONObject(serviceResponse.getResponseString());
			boolean success = (jResponse.getInt("statusCode") == 0);

			if (success) {
				final Message message = serviceResponse.getMessage();
				int mediaCatagory = message.getFileBucketType();
				// Only the three cloud bucket types read mediaID; e.g.
				// {"statusCode":0,"mediaID":"abc"} for a Drop Box message sets media id "abc",
				// then the upload date, then calls finish(message, null).
				switch (mediaCatagory) {
				case Uploader.TAG_GOOGLE_DRIVE:
				case Uploader.TAG_ONE_DRIVE:
				case Uploader.TAG_DROP_BOX:
					String mediaId = (String) Utility.getJsonObjectValue(jResponse, "mediaID");
					if (!TextUtils.isEmpty(mediaId))
						message.getMessageFile().setMediaId(mediaId);

					break;

				}
				// The upload date is set for every successful reply, whatever the bucket type.
				message.getMessageFile().setUploadDate(SynomexHelper.getCurrentDateTimeInMS());
			} else {
				error = com.synomex.model.Error.createError(jResponse);
			}
			if(fileProgressUpdateDelegate.get() != null) {
				fileProgressUpdateDelegate.get().finish(serviceResponse.getMessage(), error);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(fileProgressUpdateDelegate.get() != null) {
				fileProgressUpdateDelegate.get().finish(serviceResponse.getMessage(), new com.synomex.model.Error(EXCEPTION_CODE, e.getMessage()));
			}
		}
	}



	/**
	 * Names and values are trimmed before being added; nothing is added when the table is null.
	 */
	protected void addRequestHeaders(HttpPost httpPost, Hashtable<String, String> httpHeaders) {
		if (httpHeaders != null) {
			Enumeration<String> en = httpHeaders.keys();
			while (en.hasMoreElements()) {
				String name = en.nextElement().trim();
				httpPost.addHeader(name, httpHeaders.get(name).trim());
			}
			httpPost.addHeader("gzip", "Accept-Encoding");
		}
	}		



	/**
	 * Percentage of bytes sent, rounded: 32768 of 131072 gives 0.25 × 100 = 25; with totalSize 0
	 * the float division gives Infinity, and that rounds to Integer.MAX_VALUE.
	 */
	private int getProgressUpdate(long written, long totalSize) {
		return Math.round((float) written / totalSize * 100.0F);
	}

	/**
	 * Forwards writes to the wrapped socket stream and counts bytes; only the three-argument write
	 * adds to the count and publishes progress.
	 */
	class ProgressiveOutputStream extends FilterOutputStream {
		long totalSize = 0;
		int totalByteWrite = 0;
		public ProgressiveOutputStream(OutputStream out, long size) {
			super(out);
			this.totalSize = size;
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			// Once the task is cancelled, the underlying stream is flushed and closed, and this
			// buffer is dropped rather than sent.
			if(isCancelled()) {
				out.flush();
				out.close();
				return;
			}
			out.write(buffer);
			System.out.println("Written " + buffer.length + " bytes");
		}

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			if(isCancelled()) {
				out.flush();
				out.close();
				return;
			}
			out.write(buffer, offset, length);
			System.out.println("Written " + length + " bytes");
			totalByteWrite += length;
			int value = getProgressUpdate(totalByteWrite, totalSize);
			publishProgress(value);
		}
	}


	/**
	 * SSLSocketFactory whose sockets come from a TLS context set up with the platform's default
	 * trust managers; the key store given to the superclass is the empty one loaded by each static
	 * factory method.
	 */
	public static class WebClientDevWrapper extends SSLSocketFactory {

		SSLContext sslContext = SSLContext.getInstance("TLS");

		public WebClientDevWrapper(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
		KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			String algorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
			tmf.init((KeyStore)null);
			TrustManager[] tms = tmf.getTrustManagers();

			sslContext.init(null, tms, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
		UnknownHostException {
			Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			// A socket layered over an existing connection is checked against the host name with
			// the verifier that the factory methods install.
			getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

		/**
		 * Sets HTTP/1.1, a UTF-8 content charset, a 120 s connect timeout and a 180 s socket
		 * timeout, registers plain http on 80 and https on 443 through this factory, and uses a
		 * thread-safe connection manager; on any exception it falls back to a plain
		 * DefaultHttpClient.
		 */
		public static HttpClient getHttpClient() {
			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);

				SSLSocketFactory sf = new WebClientDevWrapper(trustStore);
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
				HttpConnectionParams.setConnectionTimeout(params, 120000);
				HttpConnectionParams.setSoTimeout(params, 180000);

				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				registry.register(new Scheme("https", sf, 443));

				ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

				return new DefaultHttpClient(ccm, params);
			} catch (Exception e) {
				return new DefaultHttpClient();
			}
		}

		/**
		 * Returns null when the factory cannot be built.
		 */
		public static SSLSocketFactory getCustomSSLSocketFactory() {
			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);
				SSLSocketFactory sf = new WebClientDevWrapper(trustStore);
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				return sf;
			} catch (Exception e) {
				return null;
			}
		}

		public SSLContext getSSLContext() {
			return sslContext;
		}

		/**
		 * Returns null when the factory cannot be built, since the exception is swallowed.
		 */
		public static SSLContext createSSLContext() {
			SSLContext sslContext = null;
			try {
				KeyStore trustStore;
				trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);
				WebClientDevWrapper sf = new WebClientDevWrapper(trustStore);
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				sslContext = sf.getSSLContext();
			} catch (Exception e) {
			}
			return sslContext;
		}

	}

}
