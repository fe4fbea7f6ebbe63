/*
 * Each sign-up step subclasses this class to supply its event name, payload and reply parsing,
 * while sending and reply handling stay here. fire() builds the payload at once and queues the
 * fireAsyncTask call on ChatManager.taskQueue, passing this object as the data listener. The reply
 * comes to onSuccess or onError, and both end in a single listener onFinish call, posted to the
 * looper's thread when a looper is set. All steps share one SignupParams object, so fields that
 * one parser fills are read by later payloads.
 */
package com.synomex.restrequest.SignUp;

import android.os.Handler;
import android.os.Looper;

import com.synomex.service.ChatManager;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;

import org.json.JSONObject;

/*
	Base class for the sign-up requests sent on the socket.
	@see ISignUpCallbacks
 */
public class SignUpConsolidatedRequest extends WebSocketClientEvent implements ChatManager.DataListener<JSONObject> {
	

	protected SignupParams params;
	
	/**
	 * SignUpManager raises this on each failed attempt and stops retrying once it exceeds 1.
	 */
	protected int failCount; // for keeping the track that how many time this task has been tried after failure
	
	int statusCode;
	
	public SignUpConsolidatedRequest(SignupParams userProfile) {
		params = userProfile;
		initialize();
	}
	
	public interface ISignUpCallbacks {
		void signupSuccess();

		void signupFailed(String errorMessage, int tag);

		void processStateChanged(SignUpConsolidatedRequest currentProcess);
	}

	int tag;

	protected JSONObject buildPayload() {JSONObject data = new JSONObject(); return data;}

	public void fire()
	{
		// Only send when a listener is there to receive the result.
		if(getListener()!=null){	
			
			try {

				final JSONObject jsonObject = buildPayload();
				
					ChatManager.taskQueue.postRunnable(new Runnable() {
						
						@Override
						public void run() {
							fireAsyncTask(getEventName(), jsonObject, SignUpConsolidatedRequest.this);
				}
					});
		
		} catch (Exception e) {
			LogUtility.printErrorMessage(SignUpConsolidatedRequest.class.getSimpleName(),e);
			onError(new com.synomex.model.Error(-1,e.getMessage()).createJSONObject());
		}
		}
		else{
			com.synomex.model.Error error=new com.synomex.model.Error(-1, "Web socket should not be null");
			// Nothing is sent and no onFinish follows, so the manager's chain does not move on.
			LogUtility.printErrorMessage(this.getClass().getSimpleName()+" = "+error.toString());
		}

	}
	

	protected String getEventName() {
		return "";
	}

	@Override
	public void onSuccess(JSONObject response) {
		try {
			parseResponse(response);
			if (looper != null) {
			new Handler(looper).post(new Runnable() {
				@Override
				public void run() {
					// The result handed on is the shared params object, not the raw reply.
					getListener().onFinish(null, params,SignUpConsolidatedRequest.this);
				}
			});

			} else {
				getListener().onFinish(null,params,this);
			}
		} catch (Exception e) {
		// A parseResponse that throws, as SyncOrganizationRequest does, turns the success into a
		// failed attempt.
		onError(new com.synomex.model.Error(-1, e.getMessage()).createJSONObject());
		}

	}

	protected void parseResponse(JSONObject response) {
		
	}

	@Override
	public void onError(JSONObject response) {
		final com.synomex.model.Error error = com.synomex.model.Error.createError(response);
		if (looper != null) {
			new Handler(looper).post(new Runnable() {
				@Override
				public void run() {
					getListener().onFinish(error, null, SignUpConsolidatedRequest.this);
				}
			});

		} else {
			getListener().onFinish(error, null, this);
		}}


}
