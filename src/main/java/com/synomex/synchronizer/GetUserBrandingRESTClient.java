/*
 * Requests the user's branding by event name, with inherited payload building and parsing
 * unchanged.
 */
package com.synomex.synchronizer;

import android.content.Context;

public class GetUserBrandingRESTClient extends RESTClientRequest
{
	public GetUserBrandingRESTClient(Context context)
	{
		super(context);
	}

	protected String getEventName()
	{
		return "getUserBranding";
	}

}
