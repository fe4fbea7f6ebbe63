/*
 * Uploads the file named in a ServiceRequest as a chunked POST body on a background thread and
 * reports the outcome to an upload listener that is held weakly. doInBackground sends the request
 * headers, streams the file through ProgressiveOutputStream so that writes can publish a
 * percentage, and returns a ServiceResponse holding either the response body or an error message
 * and code. onPostExecute then either parses that body as JSON or builds an error, and calls
 * onUploadFinish. The serviceRequest field is set in doInBackground and read again in
 * onPostExecute and parseProfilePhotoResponse, so those only see it after the background step has
 * run.
 */
package com.synomex.backgroundtask;

import android.text.TextUtils;

import com.synomex.fragment.BaseFragment;
import com.synomex.restrequest.FileUploader;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.restrequest.ServiceResponse;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUploaderAsyncTask extends FileUploader {

    public ServiceRequest serviceRequest;
    private int requestTimeout;
    /**
     * Held weakly: once the listener has been collected, every onUploadFinish call below is
     * skipped and the result is dropped.
     */
    private WeakReference<BaseFragment.OnUploadListener> uploadListenerWeakReference;
    private static final String POST_METHOD = "POST";
    private String TAG = ProfileUploaderAsyncTask.class.getSimpleName();
    /**
     * Recorded as the response code when an exception or a JSON parse failure occurs, rather than
     * a status returned by the server.
     */
    private static final int EXCEPTION_CODE = 400;

    public ProfileUploaderAsyncTask(int requestTimeOut, BaseFragment.OnUploadListener onUploadListener) {
        super(requestTimeOut);
        this.requestTimeout = requestTimeOut;
        uploadListenerWeakReference = new WeakReference<BaseFragment.OnUploadListener>(onUploadListener);
    }

    @Override
    protected ServiceResponse doInBackground(ServiceRequest... args) {
        // Only the first argument is used; when it is null, a bare ServiceResponse is returned
        // without contacting the server.
        serviceRequest = args[0];
        ServiceResponse serviceResponse = new ServiceResponse();

        if (serviceRequest == null) {
            return serviceResponse;
        }

        serviceResponse.setMessage(serviceRequest.getMessage());

        printRequestDetails();

        HttpClient httpClient = null;
        try {
            KinsisLog.putInfo(TAG + " :: doInBackground : Request URL : " + serviceRequest.getUrl());
            httpClient = MediaFileUploaderAsyncTask.WebClientDevWrapper.getHttpClient();
            URL url = new URL(serviceRequest.getUrl());
            // The constructed URI is discarded, so this line acts as a check: a URISyntaxException
            // jumps to the catch block and becomes a 400 response.
            new URI(url.getProtocol(), url.getHost(), url.getPath(), url.getQuery(), null);

            Hashtable<String, String> headers = serviceRequest.getHTTPHeaders();
            HttpPost httpPost = new HttpPost(serviceRequest.getUrl());
            addRequestHeaders(httpPost, headers);

            // Without a file path the POST is sent with headers only and no body.
            if (serviceRequest.getFilePath() != null) {
                String imagePath = serviceRequest.getFilePath();
                // Wraps the destination stream so the file's bytes pass through
                // ProgressiveOutputStream, with the file length as the total for percentages.
                FileEntity mediaEntity = new FileEntity(new File(imagePath), "application/octet-stream") {
                    public void writeTo(final OutputStream outstream) throws IOException {
                        super.writeTo(new ProgressiveOutputStream(outstream, this.getContentLength()));
                    }

                    public long getContentLength() {
                        return super.getContentLength();
                    }
                };
                mediaEntity.setChunked(true);
                mediaEntity.setContentType("application/octet-stream");
                httpPost.setEntity(mediaEntity);
            }

            HttpResponse httpResponse = httpClient.execute(httpPost);
            StatusLine statusLine = httpResponse.getStatusLine();

            // Any status other than 200, including other 2xx codes, is treated as failure; the
            // response stream is closed without being read.
            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                // Ended up with an error.
                LogUtility.printDebugMessage(TAG + "Problem : ");
                httpResponse.getEntity().getContent().close();
                serviceResponse.setErrorMsg(statusLine.getReasonPhrase());
                serviceResponse.setResponseCode(statusLine.getStatusCode());
                return serviceResponse;
            } else {
                LogUtility.printDebugMessage(TAG + "Status Ok : " + HttpStatus.SC_OK);
                // On success the whole body is buffered in memory and converted with the platform
                // default charset.
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                httpResponse.getEntity().writeTo(ostream);
                serviceResponse.setResponseString(ostream.toString());
                ostream.flush();
                ostream.close();
            }
        } catch (Exception e) {
            serviceResponse.setErrorMsg(e.getMessage());
            serviceResponse.setResponseCode(EXCEPTION_CODE);
            LogUtility.printErrorMessage(TAG + "Exception : " + e.getMessage());
        } finally {
            // Runs on every exit path, including the early error return, so the client's
            // connections are shut down after each request.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return serviceResponse;
    }

    /**
     * The additional body is only logged; the POST entity built in doInBackground is the file
     * alone.
     */
    private void printRequestDetails() {
        LogUtility.printInfoMessage("Request URL : " + serviceRequest.getUrl());
        LogUtility.printDebugMessage("Body : " + serviceRequest.getAdditionalHTTPBody());
    }

    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        LogUtility.printDebugMessage("ProfileUploaderAsyncTask:onProgressUpdate - " + progress[0]);
    }

    @Override
    protected void onPostExecute(ServiceResponse result) {
        // The JSON path runs only when the task is not cancelled, the body is non-empty and no
        // error message was set; anything else goes to the error branch.
        if (!isCancelled() && !TextUtils.isEmpty(result.getResponseString())
                && TextUtils.isEmpty(result.getErrorMsg())) {
            parseProfilePhotoResponse(result);
        } else {
            LogUtility.printErrorMessage("ProfileUploaderAsyncTask:onPostExecute - " + result.getErrorMsg());
            KinsisLog.putInfo(TAG + " :: onPostExecute : Profile Uploader failed error : " + result.getErrorMsg());
            com.synomex.model.Error error = new com.synomex.model.Error(result.getResponseCode(), result.getErrorMsg());
            if (uploadListenerWeakReference.get() != null) {
                uploadListenerWeakReference.get().onUploadFinish(serviceRequest, error);
            }
        }
    }

    private void parseProfilePhotoResponse(ServiceResponse result) {
        try {
            JSONObject json = new JSONObject(result.getResponseString());
            com.synomex.model.Error error = null;
            // getInt throws when "statusCode" is missing or not numeric, which is handled below as
            // a 400 error; a value of 0 leaves error null, so the listener receives null on
            // success.
            int statusCode = json.getInt("statusCode");
            if (statusCode != 0) {
                error = com.synomex.model.Error.createError(json);
            }
            if (uploadListenerWeakReference.get() != null) {
                uploadListenerWeakReference.get().onUploadFinish(serviceRequest, error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            com.synomex.model.Error error = new com.synomex.model.Error(EXCEPTION_CODE, e.getMessage());
            if (uploadListenerWeakReference.get() != null) {
                uploadListenerWeakReference.get().onUploadFinish(serviceRequest, error);
            }
        }
    }

    protected void addRequestHeaders(HttpPost httpPost, Hashtable<String, String> headers) {
        if (headers != null) {
            // Header names and values are trimmed before they are added, and nothing is added when
            // the table is null.
            Enumeration<String> keys = headers.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                key = key.trim();
                httpPost.addHeader(key, headers.get(key).trim());
            }
            httpPost.addHeader("gzip", "Accept-Encoding");
        }
    }

    private int getProgressUpdate(long bytesWritten, long totalSize) {
        // For example, 512 of 2048 bytes gives 25.0, which rounds to 25; a totalSize of 0 gives
        // NaN or infinity, which Math.round turns into 0 or Integer.MAX_VALUE.
        float progress = ((float) bytesWritten / totalSize) * 100;
        return Math.round(progress);
    }

    /**
     * Only the offset-and-length overload adds to the count and publishes progress; single-byte
     * and whole-array writes are passed on without being counted.
     */
    class ProgressiveOutputStream extends FilterOutputStream {
        int totalByteWrite = 0;
        long totalSize = 0;

        public ProgressiveOutputStream(OutputStream outstream, long totalSize) {
            super(outstream);
            this.totalSize = totalSize;
        }

        public void write(int b) throws IOException {
            out.write(b);
            System.out.println("Written 1 byte");
        }

        public void write(byte[] b) throws IOException {
            out.write(b);
            System.out.println("Written " + b.length + " bytes");
        }

        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            System.out.println("Written " + len + " bytes");
            totalByteWrite = totalByteWrite + len;
            // Publishes the running percentage after each chunk, which reaches onProgressUpdate on
            // the task's callback thread.
            publishProgress(getProgressUpdate(totalByteWrite, totalSize));
        }
    }


}
