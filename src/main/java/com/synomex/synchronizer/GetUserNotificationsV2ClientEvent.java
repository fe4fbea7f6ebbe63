/*
 * Requests the user's notifications, sending the common emit object from constructEmitJSONObject
 * as the whole payload and falling back to the base payload if building it throws.
 */
package com.synomex.synchronizer;

import android.content.Context;

import org.json.JSONObject;

public class GetUserNotificationsV2ClientEvent extends RESTClientRequest
{ 
	protected String getEventName()
	{
		return "getUserNotificationsV2";
	}

    public GetUserNotificationsV2ClientEvent(Context context)
    {
        super(context);
    }
    
    protected JSONObject buildPayload()
    {
    	try
		{    		      
    		return constructEmitJSONObject(context);
    	}
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	
    	return super.buildPayload();
    }
}
