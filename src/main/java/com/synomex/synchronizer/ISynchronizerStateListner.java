/*
 * Callbacks through which a SynchronizerBase reports start, state changes and finish.
 */
package com.synomex.synchronizer;

public interface ISynchronizerStateListner {
	public void synchronizerFinish(SynchronizerBase sender);
	public void synchronizerStart(SynchronizerBase sender);
	public void synchronizerStateChange(SynchronizerBase sender);
}
