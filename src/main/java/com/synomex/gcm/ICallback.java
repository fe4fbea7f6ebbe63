package com.synomex.gcm;

/**
 * Receives GCMRequestTask results on the main thread, each tagged with the action that produced
 * it.
 */
public interface ICallback {

	/**
	 * This method will invoked when get App ID call success.
	 * 
	 * @param result
	 */
	void onGCMRequestSuccess(String result, GCMRequestTask.EVENT_ACTION action);

	/**
	 * This method will invoked when get App ID call fail.
	 * 
	 * @param errMsg
	 */
	void onGCMRequestFailed(String errMsg, GCMRequestTask.EVENT_ACTION action);
}
