/*
 * Runs the six sign-up steps in a fixed order over one shared SignupParams, moving on only when
 * the current step reports success. start() builds the pool and fires its head. Every request
 * reports to onFinish, which resends the head, reports failure, or moves the head to the completed
 * list and fires the next. Only the head is ever in flight, so onFinish takes requestPool.get(0)
 * as the request that finished. The profile update waits for a public IP lookup before it is sent.
 */
package com.synomex.restrequest.SignUp;

import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class SignUpManager implements IWebSocketClientEvent{
protected SignupParams params;
/**
 * Step tags, listed in the order the pool is built; the failing one is passed to signupFailed.
 */
public static final int AUTHENTICATION_METHOD = 100;
public static final int PROCESS_INVITE = 101;
public static final int CREATE_INVITATION_USER = 102;
public static final int SYNC_ORGANIZATION = 103;
public static final int ACCEPT_INVITATION = 104;
public static final int UPDATE_PROFILE = 105;

private SignUpConsolidatedRequest.ISignUpCallbacks callbacks;

public void setCallbacks(SignUpConsolidatedRequest.ISignUpCallbacks callbacks) {
	this.callbacks = callbacks;
}

public SignUpConsolidatedRequest.ISignUpCallbacks getCallbacks() {
	return callbacks;
}


private List<SignUpConsolidatedRequest> requestPool;
private List<SignUpConsolidatedRequest> completedRequestPool;

public SignUpManager(SignupParams userProfile) {
	params = userProfile;
	// A fixed role ID is set before any request is built, and the invitation-user, sync and accept
	// steps send it.
	params.roleID = "5513ef90540b17f2d9634755";
}

/**
 * If creating a request throws, the exception is printed and the pool keeps only the steps added
 * before it, so the chain later ends early with signupSuccess.
 */
public void buildRequestPool(){
	try {
		requestPool = new ArrayList<SignUpConsolidatedRequest>();
		requestPool.add(serviceRequestForTag(AUTHENTICATION_METHOD));
		requestPool.add(serviceRequestForTag(PROCESS_INVITE));
		requestPool.add(serviceRequestForTag(CREATE_INVITATION_USER));
		requestPool.add(serviceRequestForTag(SYNC_ORGANIZATION));
		requestPool.add(serviceRequestForTag(ACCEPT_INVITATION));
		requestPool.add(serviceRequestForTag(UPDATE_PROFILE));
	} catch (Exception e) {
		e.printStackTrace();
	}
}

private SignUpConsolidatedRequest serviceRequestForTag(int signupStep) throws Exception{
	switch (signupStep) {
	case AUTHENTICATION_METHOD :
		return createAuthenticationRequest();
	case PROCESS_INVITE:
		return createProcessInviteRequest();
	case CREATE_INVITATION_USER:
		return createInvitationUserRequest();
	case SYNC_ORGANIZATION:
		return createSyncOrganizationRequest();
	case ACCEPT_INVITATION:
		return createAcceptInvitationRequest();
	case UPDATE_PROFILE:
		return createUpdateProfileRequest();
	}
return null;
}

private GetAuthenticationMethodReqeust createAuthenticationRequest() throws Exception{
    GetAuthenticationMethodReqeust request = new GetAuthenticationMethodReqeust(params);
	request.tag = AUTHENTICATION_METHOD;
	// The manager is the listener, so every reply of this step comes back to onFinish.
	request.setListener(this);
	return request;
}

private SyncOrganizationRequest createSyncOrganizationRequest() throws Exception{
    SyncOrganizationRequest request = new SyncOrganizationRequest(params);
	request.tag = SYNC_ORGANIZATION;
	request.setListener(this);
	return request;
}

private ProcessInviteRequest createProcessInviteRequest() throws Exception{
    ProcessInviteRequest request = new ProcessInviteRequest(params);
	request.tag = PROCESS_INVITE;
	request.setListener(this);
	return request;
}

private CreateInvitationUserRequest createInvitationUserRequest() throws Exception{
    CreateInvitationUserRequest request = new CreateInvitationUserRequest(params);
	request.tag = CREATE_INVITATION_USER;
	request.setListener(this);
	return request;
}

private AcceptInvitationRequest createAcceptInvitationRequest() throws Exception{
    AcceptInvitationRequest request = new AcceptInvitationRequest(params);
	request.tag = ACCEPT_INVITATION;
	request.setListener(this);
	return request;
}

private UpdateProfileRequest createUpdateProfileRequest() throws Exception{
    UpdateProfileRequest request = new UpdateProfileRequest(params);
	request.tag = UPDATE_PROFILE;
	request.setListener(this);
	return request;
}

public void start(){
	buildRequestPool();
	executeTopMostRequest();
}


/**
 * Must run after buildRequestPool, since requestPool is null until then.
 */
public void executeTopMostRequest() {
	
	// check for completion first 
	if (requestPool.size() == 0) {
		// All process success
			if(callbacks != null)
		callbacks.signupSuccess();
			// On an empty pool the chain is done, and processStateChanged is not called.
			return;
	}
	
	SignUpConsolidatedRequest request = requestPool.get(0);
	if (request instanceof  UpdateProfileRequest) {

		// The profile step is fired from the IP lookup callback instead of here.
		getPublicIp();
	} else {
		request.fire();
	}

	// Called on every send, retries included, with the request now at the head.
	if(callbacks!=null)callbacks.processStateChanged(request);
}

private void addToCompletedRequests(SignUpConsolidatedRequest task){
	if(completedRequestPool==null)
		completedRequestPool = new ArrayList<>();
	completedRequestPool.add(task);
}

@Override
public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent event) {
	if(error !=null){
		
		SignUpConsolidatedRequest request = requestPool.get(0);
		// failCount starts at 0. The first two errors raise it to 1 and 2 and resend; the third
		// sees 2 and reports failure. The pool is not advanced, so nothing further is sent.
		if(request.failCount > 1){
			// retried too often, report the failure
			if(callbacks != null)
			callbacks.signupFailed(error.getMsg(), requestPool.get(0).tag);			
		}else{
			request.failCount ++;
			executeTopMostRequest();
		}
	}else {
		// add to completed request and remove from pool
		addToCompletedRequests(requestPool.get(0));
		// Removing the head is what makes the next executeTopMostRequest fire the following step.
		requestPool.remove(0);
		executeTopMostRequest();
	}
}

/**
 * An error is handled like a failed step. On a null result nothing is sent, and the chain stops at
 * the profile update.
 */
private void getPublicIp() {
	Utility.getPublicIp(new IWebSocketClientEvent() {
		@Override
		public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent event) {
			if (error != null) {
				SignUpManager.this.onFinish(error, null, event);
				return;
			}

			if (result != null) {
				SignUpConsolidatedRequest request = requestPool.get(0);
				if (request != null && (request instanceof UpdateProfileRequest)) {
					request.fire();
				}
			}
		}
	});
}

}
