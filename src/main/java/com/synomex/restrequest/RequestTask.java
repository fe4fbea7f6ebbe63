/*
 * Sends a ServiceRequest over HttpURLConnection on a background thread and delivers a
 * ServiceResponse to the request's manager callback. doInBackground stores the request in a field,
 * and onPostExecute reads that field again, so the two run in that order on one instance.
 * initiateRequest sets headers, writes the optional body and reads the reply. For a status of 400
 * or more it sets the errorMsg field, which doInBackground copies into the response. Each
 * exception is mapped to one of two fixed messages, so any failure reaches onFailure with a
 * non-empty error message.
 */
package com.synomex.restrequest;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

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
import java.util.Hashtable;
import java.util.Scanner;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 
 * This class is used to make a server request. Based on the request url
 * provided in the service request, it initiates the request with the server
 * and hands the response to the appropriate success or failure callback.
 * 
 */
public class RequestTask extends AsyncTask<ServiceRequest, String, ServiceResponse> {

	public static String REQUEST_TIMEDOUT = "Unable to connect server. Please try again.";
	public static String ERROR_OCCURED_ON_SERVER = "An error occured on server.";
	private static final String CLASSTAG = RequestTask.class.getSimpleName();

	private ServiceRequest serviceRequest;
	/**
	 * Written by initiateRequest and by the catch blocks, then copied into the response;
	 * onPostExecute treats any non-empty value as failure.
	 */
	private String errorMsg;

	@Override
	protected ServiceResponse doInBackground(ServiceRequest... params) {
		String responseString = null;

		System.currentTimeMillis();
		// Only the first request is sent; further requests passed to execute are ignored.
		serviceRequest = params[0];
		ServiceResponse serviceResponse = new ServiceResponse();
		serviceResponse.setIuiCallBack(serviceRequest.getIuiCallBack());
		try {
			if (serviceRequest == null) {
				return null;
			}
			serviceResponse.setServiceRequestTag(serviceRequest.tag);
			printRequestDetails();
			responseString = initiateRequest(null, serviceRequest);
			serviceResponse.setResponseString(responseString);
			serviceResponse.setErrorMsg(errorMsg);

		} catch (ClientProtocolException e) {
			LogUtility.printErrorMessage(CLASSTAG, e);
			
			errorMsg = ERROR_OCCURED_ON_SERVER;
			serviceResponse.setErrorMsg(errorMsg);
			return serviceResponse;
		} catch (SocketTimeoutException e) {
			LogUtility.printErrorMessage(CLASSTAG, e);
			errorMsg = REQUEST_TIMEDOUT;
			serviceResponse.setErrorMsg(errorMsg);
			return serviceResponse;
		} catch (ConnectTimeoutException e) {
			LogUtility.printErrorMessage(CLASSTAG, e);
			errorMsg = REQUEST_TIMEDOUT;
			serviceResponse.setErrorMsg(errorMsg);
			return serviceResponse;
		} catch (NoHttpResponseException e) {
			LogUtility.printErrorMessage(CLASSTAG, e);
			errorMsg = REQUEST_TIMEDOUT;
			serviceResponse.setErrorMsg(errorMsg);
			return serviceResponse;
		} catch (UnknownHostException e) {
			LogUtility.printErrorMessage(CLASSTAG, e);
			errorMsg = REQUEST_TIMEDOUT;
			serviceResponse.setErrorMsg(errorMsg);
			return serviceResponse;
		} catch (HttpHostConnectException e) {
			LogUtility.printErrorMessage(CLASSTAG, e);
			errorMsg = REQUEST_TIMEDOUT;
			serviceResponse.setErrorMsg(errorMsg);
			return serviceResponse;
		} catch (IOException e) {
			LogUtility.printErrorMessage(CLASSTAG, e);
			errorMsg = REQUEST_TIMEDOUT;
			serviceResponse.setErrorMsg(errorMsg);
			return serviceResponse;
		} catch (Exception e) {
			LogUtility.printErrorMessage(CLASSTAG, e);
			errorMsg = ERROR_OCCURED_ON_SERVER;
			serviceResponse.setErrorMsg(errorMsg);
			return serviceResponse;
		}
		serviceResponse.setResponseString(responseString);
		LogUtility.printDebugMessage("RequestTask:doInBackground response - "
				+ responseString);
		return serviceResponse;
	}

	@Override
	protected void onPostExecute(ServiceResponse serviceResponse) {
		// Any non-empty error message routes to onFailure, including a 4xx/5xx answer, whose body
		// stays in the response string.
		if (isCancelled() || !(TextUtils.isEmpty(serviceResponse.getErrorMsg()))) {
			LogUtility.printErrorMessage("RequestTask:onPostExecute - " + serviceResponse.getErrorMsg());
			serviceRequest.getManagerCallback().onFailure(serviceResponse);
		} else {
			serviceResponse.setServiceRequestTag(serviceRequest.tag);
			serviceRequest.getManagerCallback().onSuccess(serviceResponse);
			return;
		}
	}

	private void printRequestDetails() {
		if (serviceRequest != null) {
			LogUtility.printInfoMessage("Request URL = " + serviceRequest.getUrl());
			LogUtility.printInfoMessage("Request Body = " + serviceRequest.getAdditionalHTTPBody());
		}
	}

	private String initiateRequest(HttpURLConnection urlConnection, ServiceRequest serviceRequest)
			throws MalformedURLException, IOException, Exception {
		KinsisLog.putInfo("Request URL =" + serviceRequest.getUrl());
		// Headers from the request are set before Content-Type, so a Content-Type entry in the
		// header table is replaced by getContentType(). Connect and read timeouts are 60 seconds
		// each.
		urlConnection = Utility.getHttpOrHttpsURLConnection(new URL(serviceRequest.getUrl()));
		initHttpHeaders(serviceRequest, urlConnection);
		urlConnection.setRequestMethod(serviceRequest.getHTTPMethod());
		urlConnection.setRequestProperty("Content-Type", serviceRequest.getContentType());
		urlConnection.setConnectTimeout(60000);
		urlConnection.setReadTimeout(60000);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			urlConnection.setRequestProperty("Connection", "close");
			// Disables keep-alive for every URL connection in the process, not only this request.
			System.setProperty("http.keepAlive", "false");
		}

		if (!Utility.isEmpty(serviceRequest.getAdditionalHTTPBody())) {
			urlConnection.setDoOutput(true);
			// The length is counted in bytes in the default charset, the same charset PrintWriter
			// uses, so a non-ASCII character such as "é" that needs two bytes in UTF-8 is counted
			// correctly, where the string length would count one.
			urlConnection.setFixedLengthStreamingMode(serviceRequest.getAdditionalHTTPBody().getBytes().length);
			PrintWriter pw;
			try {
				pw = new PrintWriter(urlConnection.getOutputStream());
			} catch (IOException e) {
				// The connection is released before the error propagates, since the finally block
				// below is not reached from here.
				urlConnection.disconnect();
				throw e;
			}
			pw.print(serviceRequest.getAdditionalHTTPBody());
			pw.close();
		}
		String result = "";

		// handle the response
		Scanner inStream = null;
		try {
			int status = urlConnection.getResponseCode();
			// For codes of 400 and above the body comes from the error stream, so the server's
			// error text becomes the result, and the request is marked as failed.
			if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
				errorMsg = ERROR_OCCURED_ON_SERVER;
				inStream = new Scanner(urlConnection.getErrorStream());
			} else {
				inStream = new Scanner(urlConnection.getInputStream());
			}
			// read the result from the server
			while (inStream.hasNextLine()) {
				// Lines are joined without separators, so a body of "a\nb" becomes "ab".
				result += inStream.nextLine();
			}
			inStream.close();
		} catch (IOException ioe) {
			if (urlConnection != null) {
				try {
					int httpResponseCode = urlConnection.getResponseCode();
				} catch (Exception ioException) {
					// Nothing to do
				}
			}
			// Rethrown to doInBackground, which records REQUEST_TIMEDOUT.
			throw ioe;
		} finally {
			if (inStream != null) {
				inStream.close();
			}
			// The connection is released on success, on an HTTP error status and on an exception.
			urlConnection.disconnect();
		}

		return result;
	}

	private void initHttpHeaders(ServiceRequest serviceRequest, HttpURLConnection urlConnection) {
		Hashtable<String, String> headers = serviceRequest.getHTTPHeaders();
		// A null or empty table adds no headers.
		if (null != headers && !headers.isEmpty()) {
			for (String key : headers.keySet()) {
				urlConnection.setRequestProperty(key, headers.get(key));
			}
		}
	}
}
