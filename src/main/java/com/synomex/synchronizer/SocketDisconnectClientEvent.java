/*
 * Asks the server to disconnect the socket, then tears down the local connection. The payload is
 * the common emit object from constructEmitJSONObject, or an empty object if that throws. The base
 * fire adds the token. On a successful reply, parseResponse has SocketIOFactory destroy the socket
 * connection before the listener is told.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.socketio.SocketIOFactory;
import com.synomex.utils.LogUtility;

import org.json.JSONObject;

public class SocketDisconnectClientEvent extends SocketClientEventRequest
{
	private final String CLASSTAG = GCMRegistrationIdSyncEvent.class.getSimpleName();

	public SocketDisconnectClientEvent( Context argContext ) throws Exception
	{
		super( argContext );
		// The check runs after super has already stored the context, so a null context still ends
		// in IllegalArgumentException.
		if ( argContext == null )
			throw new IllegalArgumentException( "Invalid context" );
		context = argContext;
	}

	@Override
	protected JSONObject buildPayload()
	{
		try
		{
			return createDisconnectJson();
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
		return super.buildPayload();
	}

	private JSONObject createDisconnectJson()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj = constructEmitJSONObject( context );
		}
		catch ( Exception e )
		{
			LogUtility.printErrorMessage( CLASSTAG, e );
		}
		return jsonObj;
	}

	@Override
	protected void parseResponse( JSONObject rootJSON )
	{
		super.parseResponse( rootJSON );
		SocketIOFactory.getInstance().destroySocketConnection();

	}

	@Override
	protected String getEventName()
	{
		return "disconnectSocket";
	}
}
