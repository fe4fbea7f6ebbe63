/*
 * Sends a ServiceRequest as a JSON POST through OkHttp on a background thread and hands the
 * outcome to the request's manager callback on the main thread. doInBackground stores the request
 * in a field, calls newCall, and keeps a 2xx body as the response string. A non-2xx status or any
 * exception caught there becomes one of two fixed error messages. onPostExecute then reads the
 * stored request and the error message: an empty message means onSuccess with the request's tag
 * attached, and anything else means onFailure.
 */
package com.synomex.restrequest;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Scanner;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * The Class GlobalSearchTask.
 */
public class GlobalSearchTask extends AsyncTask<ServiceRequest, String, ServiceResponse> {

    /** The class tag. */
    private static final String CLASSTAG = GlobalSearchTask.class.getSimpleName();

    /** The Constant REQUEST_TIMEDOUT. */
    public static String REQUEST_TIMEDOUT = "Unable to connect server. Please try again.";

    /** The Constant ERROR_OCCURED_ON_SERVER. */
    public static String ERROR_OCCURED_ON_SERVER = "An error occured on server.";

    /** The service request. */
    private ServiceRequest serviceRequest;

    /** The error msg. */
    private String errorMsg;


    /**
     * {@inheritDoc}
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected ServiceResponse doInBackground(ServiceRequest... params) {
        long timeLapsed = System.currentTimeMillis();

        // Only the first request is used; the field carries it to onPostExecute, which runs on the
        // main thread after this method returns.
        serviceRequest = params[0];
        ServiceResponse serviceResponse = new ServiceResponse();
        serviceResponse.setIuiCallBack(serviceRequest.getIuiCallBack());
        try {
            if (serviceRequest == null) {
                return null;
            }

            String responseString = null;
            // Copies the tag so the callback can tell which request this response answers.
            serviceResponse.setServiceRequestTag(serviceRequest.tag);
            printRequestDetails();

            // Blocks until the response headers arrive; network failures surface as the exceptions
            // caught below.
            Response response = newCall(serviceRequest);

            // A non-2xx response leaves responseString null, closes the body and sets a server
            // error, so onPostExecute calls onFailure.
            if (response != null && response.isSuccessful()) {
                // string() reads the whole body as text and closes it.
                responseString = response.body().string();
                serviceResponse.setResponseString(responseString);
            } else if (response != null) {
                response.body().close();
                errorMsg = ERROR_OCCURED_ON_SERVER;
                serviceResponse.setErrorMsg(errorMsg);
            }

            serviceResponse.setResponseString(responseString);

            LogUtility.printDebugMessage("RequestTask:doInBackground response - " + responseString);

        } catch (ClientProtocolException e) {
            LogUtility.printErrorMessage(CLASSTAG, e);
            errorMsg = ERROR_OCCURED_ON_SERVER;
            serviceResponse.setErrorMsg(errorMsg);
        } catch (SocketTimeoutException e) {
            LogUtility.printErrorMessage(CLASSTAG, e);
            errorMsg = REQUEST_TIMEDOUT;
            serviceResponse.setErrorMsg(errorMsg);
        } catch (ConnectTimeoutException e) {
            LogUtility.printErrorMessage(CLASSTAG, e);
            errorMsg = REQUEST_TIMEDOUT;
            serviceResponse.setErrorMsg(errorMsg);
        } catch (NoHttpResponseException e) {
            LogUtility.printErrorMessage(CLASSTAG, e);
            errorMsg = REQUEST_TIMEDOUT;
            serviceResponse.setErrorMsg(errorMsg);
        } catch (UnknownHostException e) {
            LogUtility.printErrorMessage(CLASSTAG, e);
            errorMsg = REQUEST_TIMEDOUT;
            serviceResponse.setErrorMsg(errorMsg);
        } catch (HttpHostConnectException e) {
            LogUtility.printErrorMessage(CLASSTAG, e);
            errorMsg = REQUEST_TIMEDOUT;
            serviceResponse.setErrorMsg(errorMsg);
        } catch (IOException e) {
            LogUtility.printErrorMessage(CLASSTAG, e);
            errorMsg = REQUEST_TIMEDOUT;
            serviceResponse.setErrorMsg(errorMsg);
        } catch (Exception e) {
            LogUtility.printErrorMessage(CLASSTAG, e);
            errorMsg = ERROR_OCCURED_ON_SERVER;
            serviceResponse.setErrorMsg(errorMsg);
        }

        return serviceResponse;
    }

    @Override
    protected void onPostExecute(ServiceResponse result) {
        // Success needs an empty error message; the tag is set again from the stored request
        // before the callback.
        if(!isCancelled() && TextUtils.isEmpty(result.getErrorMsg())){
            result.setServiceRequestTag(serviceRequest.tag);
            serviceRequest.getManagerCallback().onSuccess(result);
            return;
        }
        LogUtility.printErrorMessage("RequestTask:onPostExecute - " + result.getErrorMsg());
        // The same response goes to onFailure, so the caller can read the error message from it.
        serviceRequest.getManagerCallback().onFailure(result);
    }

    /**
     * Prints the request details.
     */
    private void printRequestDetails() {
        // Logs the URL and body at info level, skipping both when no request is stored.
        if (serviceRequest != null) {
            LogUtility.printInfoMessage("Request URL = " + serviceRequest.getUrl());
            LogUtility.printInfoMessage("Request Body = " + serviceRequest.getAdditionalHTTPBody());
        }

    }

    /**
     * Create HttpConnection using URL
     * @param httpConnection - HttpURLConnection
     * @param serviceRequest - ServiceRequest
     * @return String - Response String
     * @throws MalformedURLException
     * @throws IOException
     * @throws Exception
     */
    private String initiateRequest(HttpURLConnection httpConnection, ServiceRequest serviceRequest)
            throws MalformedURLException, IOException, Exception {
        String responseFromServer = "";
        KinsisLog.putInfo("Request URL ="+serviceRequest.getUrl() );


        httpConnection = Utility.getHttpOrHttpsURLConnection(new URL(serviceRequest.getUrl()));
        initHttpHeaders(serviceRequest, httpConnection);

        httpConnection.setRequestMethod(serviceRequest.getHTTPMethod());
        httpConnection.setRequestProperty("Content-Type", serviceRequest.getContentType());
        httpConnection.setConnectTimeout(60000);
        httpConnection.setReadTimeout(60000);
        if(Build.VERSION.SDK_INT > 13){
            httpConnection.setRequestProperty("Connection", "close");
            System.setProperty("http.keepAlive", "true");
        }




        if (!Utility.isEmpty(serviceRequest.getAdditionalHTTPBody())) {
            httpConnection.setDoOutput(true);
            httpConnection.setFixedLengthStreamingMode(serviceRequest.getAdditionalHTTPBody()
                    .getBytes().length);

            PrintWriter writer = new PrintWriter(httpConnection.getOutputStream());
            writer.print(serviceRequest.getAdditionalHTTPBody());
            writer.close();
        }

        Scanner inStream = null;

        try {
            if (httpConnection.getResponseCode() >= 400) {
                inStream = new Scanner(httpConnection.getErrorStream());
            } else {
                inStream = new Scanner(httpConnection.getInputStream());
            }

            while (inStream.hasNextLine()) {
                responseFromServer += inStream.nextLine();
            }

            inStream.close();
        } catch (IOException ex) {
            // then try to get the error code, because any error code
            // in the header triggers the exception in httpConnection.getInputStream
            try {
                if (httpConnection != null) {
                    httpConnection.getResponseCode(); // IOException thrown here
                }
            } catch (Exception e2) {
            }
            throw ex; // rethrow
        } finally {
            if (inStream != null) {
                inStream.close();
            }
            httpConnection.disconnect();
        }

        return responseFromServer;
    }

    /**
     * Init http headers
     * @param serviceRequest
     * @param urlConnection
     */
    private void initHttpHeaders(ServiceRequest serviceRequest, HttpURLConnection urlConnection) {
        Hashtable<String, String> httpHeaders = serviceRequest.getHTTPHeaders();

        if (httpHeaders == null || httpHeaders.isEmpty()){
            return;
        }

        Enumeration<String> enumeration = httpHeaders.keys();
        String headerKey;
        while (enumeration.hasMoreElements()){
            headerKey = enumeration.nextElement();
            urlConnection.setRequestProperty(headerKey, httpHeaders.get(headerKey));
        }

    }

    /**
     * Always sends a POST with getAdditionalHTTPBody as a UTF-8 JSON body, using a new
     * OkHttpClient for each call. execute() is synchronous, so this must run off the main thread,
     * as it does from doInBackground. Being protected, a subclass can replace how the call is
     * made.
     */
    protected Response newCall(ServiceRequest serviceRequest) throws IOException {
        LogUtility.printInfoMessage(CLASSTAG + " : call :: " + serviceRequest.getUrl() + " REQUEST ");
        final MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");

        OkHttpClient client = new OkHttpClient();
        KinsisLog.putInfo("Request URL = " + serviceRequest.getUrl());

        RequestBody requestBody = RequestBody.create(JSON, serviceRequest.getAdditionalHTTPBody());

        Request.Builder builder = new Request.Builder();
        builder.url(serviceRequest.getUrl()).post(requestBody);

        // header() sets the "token" header to the token saved in SynomexPref, replacing any
        // earlier value under that name.
        builder.header("token".toLowerCase(), new SynomexPref(App.getInstance().getApplicationContext()).getToken());
        Request request = builder.build();
        // The caller owns the returned body and must close it; doInBackground does so through
        // string() or close().
        return client.newCall(request).execute();

    }
}
