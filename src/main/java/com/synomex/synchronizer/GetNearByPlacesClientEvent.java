/*
 * Sends a nearby-places query as a JSON POST to the full URL given by the caller. The constructor
 * fixes position, radius and URL. buildPayload adds coordinates, range, stored credentials and
 * fixed query flags to requestJson, attaches mapRefreshJson when set, and deep-merges any extra
 * caller data. fire reports an error instead of sending when there is no network; otherwise the
 * inherited flow runs and fireAsyncTask makes the blocking HTTP call.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.App;
import com.synomex.R;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class GetNearByPlacesClientEvent extends RESTClientRequest
{
	private Context mContext;
	private double latitude;
	private double longitude; 
	private int radius;
	/**
	 * Extra caller fields; when set, buildPayload returns Utility.deepMerge of this object and the
	 * built request instead of the request alone.
	 */
	private JSONObject jsonObjectOtherRequestData;
	private JSONObject mapRefreshJson;
	private String apiFullUrl;
	/**
	 * Starts as an empty object and is filled in place by buildPayload, so keys a caller put here
	 * beforehand are sent too; JSONObject.put replaces keys, so building twice overwrites rather
	 * than duplicates.
	 */
	private JSONObject requestJson;
	
	public JSONObject getMapRefreshJson() {
		return mapRefreshJson;
	}

	public void setMapRefreshJson(JSONObject mapRefreshJson) {
		this.mapRefreshJson = mapRefreshJson;
	}
	
	public JSONObject getRequestJson() {
		return requestJson;
	}

	public void setRequestJson(JSONObject requestJson) {
		this.requestJson = requestJson;
	}

	/**
	 * fireAsyncTask uses its eventName argument only in a log line and always posts to apiFullUrl.
	 */
	protected String getEventName()
	{
		return "";
	}
	
	public GetNearByPlacesClientEvent(Context context, double latitude, double longitude, int radius, String apiFullUrl)
	{
		super(context);
		this.mContext = context;
		this.radius = radius;
		this.latitude = latitude;
		this.longitude = longitude;
		this.apiFullUrl = apiFullUrl;
		this.requestJson = new JSONObject();
	}
	
	public void setOtherRequestData(JSONObject jsonObject){
		this.jsonObjectOtherRequestData = jsonObject;
	}
	
	public JSONObject getOtherRequestData(JSONObject otherRequestData){
		return jsonObjectOtherRequestData;
	}
	
	protected JSONObject buildPayload()
	{
		try
		{
			SynomexPref synomexPref = new SynomexPref(App.getInstance().getApplicationContext());
		
			// Numbers go out as strings: a radius of 500 becomes "500" and a latitude of 12.5
			// becomes "12.5".
			JSONObject jsonObjectRequest = requestJson == null ? new JSONObject() : requestJson;
	        jsonObjectRequest.put("long", String.valueOf(longitude));
	        jsonObjectRequest.put("lat", String.valueOf(latitude));
	        jsonObjectRequest.put("range", String.valueOf(radius));
	        jsonObjectRequest.put("tokenKey", synomexPref.getValue("authToken"));
	        jsonObjectRequest.put("secretKey", synomexPref.getValue("authSecretKey"));
	        jsonObjectRequest.put("queryMode", "mylist");
	        jsonObjectRequest.put("isMobile", true);
	        jsonObjectRequest.put("isiPad", false);
	        
	        if(mapRefreshJson != null)
	        {
	        	jsonObjectRequest.put("refreshMapJson", mapRefreshJson);
	        }
	        if(jsonObjectOtherRequestData!= null)
	        {
	        	return Utility.deepMerge(jsonObjectOtherRequestData, jsonObjectRequest);
	        }
	        return jsonObjectRequest;
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
         // Any exception while building drops every field above and sends the base payload
         // instead.
         return super.buildPayload();
    }
	
    @Override
    public void fire() 
    {
    	// With no connectivity nothing is sent: an Error with code -1 and the localized message
    	// goes to onError, and the return skips super.fire().
    	if(!Utility.isNetworkAvailable(context))
		  {
                  try
                  {
        		com.synomex.model.Error error = new com.synomex.model.Error(-1, getContext().getString(R.string.network_connection_unavailable));
                    LogUtility.printErrorMessage(getClass().getSimpleName() + " = " + error.toString());      		
        		onError(error.createJSONObject());
                  }

                  catch (Exception e)
                  {
                      e.printStackTrace();
                  }
        	return;
		  }
    	super.fire();
    }
    
	@Override
	protected Response fireAsyncTask(String eventName, JSONObject data) throws IOException {
		LogUtility.printInfoMessage(TAG + " : fireEvent :: " +eventName +" REQUEST ");
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		OkHttpClient client = new OkHttpClient();
		String url = apiFullUrl;
		KinsisLog.putInfo("Request URL = " +url);
		
		RequestBody body = RequestBody.create(JSON, data.toString());
		
		Request request = new Request.Builder()
		        .url(url)
		        .post(body)
		        .build();
		// Blocks the calling thread, using a new OkHttpClient for each call; the returned Response
		// goes to the caller, which must read and close it.
		return client.newCall(request).execute();
		 
	}
}
