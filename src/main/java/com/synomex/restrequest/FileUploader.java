/*
 * Uploads files as a multipart form request on a background thread and reports the outcome to the
 * request's manager callback on the main thread. doInBackground keeps the ServiceRequest in a
 * field and builds a MultipartUtility with UTF-8 and the constructor's timeout. addMultipartData
 * attaches each file that the request's header table names, and finish()'s reply or an error
 * message goes into a ServiceResponse. onPostExecute treats any non-empty error message as
 * failure; otherwise it succeeds only when the reply is a JSON object whose statusCode is 0.
 */
package com.synomex.restrequest;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.synomex.utils.LogUtility;
import com.synomex.utils.MultipartUtility;
import com.synomex.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FileUploader is used to post the multipart form data.
 */
public class FileUploader extends AsyncTask<ServiceRequest, Integer, ServiceResponse> {

  private final String charset;
  private ServiceRequest serviceRequest;
  private String TAG = FileUploader.class.getSimpleName();
  /**
   * Passed unchanged to MultipartUtility for each upload.
   */
  private int requestTimeout;

  public FileUploader(int requestTimeout) {
    this.charset = "UTF-8";
    this.requestTimeout = requestTimeout;
  }

  @Override
  protected ServiceResponse doInBackground(ServiceRequest... params) {
    // Only the first request is used; it is kept in a field so onPostExecute can reach its manager
    // callback.
    serviceRequest = params[0];
    ServiceResponse serviceResponse = new ServiceResponse();
    // With no request, an empty response is returned and no connection is made.
    if (serviceRequest == null){
        return serviceResponse;
    }
    printRequestDetails();

    try {
      MultipartUtility multipart = new MultipartUtility(serviceRequest, charset, requestTimeout);
      // Set only after MultipartUtility is built, so a constructor failure reaches onPostExecute
      // without the callback.
      serviceResponse.setIuiCallBack(serviceRequest.getIuiCallBack());
      // False only for a null or empty header table; then finish() runs in the else branch, where
      // its exceptions reach the outer catch.
      if (addMultipartData(serviceRequest, multipart)){
          String errorMsg = "";
          try {
              String responseString = multipart.finish();
              LogUtility.printInfoMessage("Response : " + responseString);
              serviceResponse.setResponseString(responseString);
          } catch (Exception e) {
              errorMsg = e.getMessage();
              serviceResponse.setErrorMsg(errorMsg);
              LogUtility.printErrorMessage(FileUploader.class.getSimpleName(), e);
          }
          // After a successful finish errorMsg is still "", so a non-empty reply ends with an
          // empty error message, which onPostExecute reads as no error.
          if (Utility.isEmpty(errorMsg) && !Utility.isEmpty(serviceResponse.getResponseString())) {
              serviceResponse.setErrorMsg(errorMsg);
          }
      } else {
          serviceResponse.setResponseString(multipart.finish());
      }

    } catch (Exception e) {
        String errorMsg = "";
        errorMsg = e.getMessage();
        // An exception with an empty message gets a fixed network message, so onPostExecute still
        // sees an error and calls onFailure.
        if(TextUtils.isEmpty(errorMsg)){
            errorMsg = "Network is not available or weak, try again";
        }
        LogUtility.printErrorMessage(TAG + " - doInBackground : Exception occured " + errorMsg );
        serviceResponse.setErrorMsg(errorMsg);
        e.printStackTrace();
    }
    return serviceResponse;
  }

  private void printRequestDetails(){
      LogUtility.printInfoMessage("Request URL : " + serviceRequest.getUrl());
      LogUtility.printDebugMessage("Body : " + serviceRequest.getAdditionalHTTPBody());
  }

  @Override
  protected void onPostExecute(ServiceResponse result) {
    super.onPostExecute(result);
    // Errors are checked before the body, so a failed upload never reaches the JSON parse.
    if (!TextUtils.isEmpty(result.getErrorMsg())) {
        LogUtility.printErrorMessage("FileUploader:onPostExecute - " + result.getErrorMsg());
        serviceRequest.getManagerCallback().onFailure(result);
        return;
    }
    try {
      JSONObject serverResponse = new JSONObject(result.getResponseString());
      int statusCode = serverResponse.getInt("statusCode");
      if (statusCode == 0) {
        serviceRequest.getManagerCallback().onSuccess(result);
        return;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Reached for a nonzero statusCode, or when the reply isn't a JSON object or lacks an integer
    // statusCode and JSONException was caught.
    serviceRequest.getManagerCallback().onFailure(result);
  }

  /**
   * Add multipart data.
   *
   * @param serviceRequest the service request.
   * @param multipart the multipart utility to add multipart data.
   * @see MultipartUtility
   */
  public boolean addMultipartData(ServiceRequest serviceRequest, MultipartUtility multipart){

      // The header table is read as form field name to file path, not as HTTP headers.
      Hashtable<String, String> httpHeaders = serviceRequest.getHTTPHeaders();


    if (httpHeaders == null || httpHeaders.isEmpty()){
        return false;
      }


    Enumeration<String> enumeration = httpHeaders.keys();
    String fileFormKey ;
    while (enumeration.hasMoreElements()){
        fileFormKey = enumeration.nextElement();
        String filePath = httpHeaders.get(fileFormKey);
        File file = new File(filePath);
      // Missing or zero-length files are logged and skipped, so a table whose files are all
      // missing still returns true and posts no file parts.
      if (file != null && file.exists() && file.length() > 0){
        try {
            multipart.addFilePart(fileFormKey, file, this);
        } catch (IOException e) {
          e.printStackTrace();
          // Wrapped unchecked so it escapes this boolean method; doInBackground's outer catch
          // records the message, which is the IOException's toString and so never empty.
          throw new IllegalStateException(e);
        }
      } else {
        LogUtility.printDebugMessage(TAG + ":doInBackground - file not found " + filePath);
      }
    }

    return true;
  }
}
