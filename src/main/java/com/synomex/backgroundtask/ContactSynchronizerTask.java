/*
 * Runs a contact synchronization off the main thread, passing the first parameter's execution mode
 * to the shared ContactSynchronizer instance and returning nothing.
 */
package com.synomex.backgroundtask;

import android.os.AsyncTask;

import com.synomex.synchronizer.ContactSynchronizer;
import com.synomex.synchronizer.SynchronizerBase;

public class ContactSynchronizerTask extends AsyncTask<SynchronizerBase.ExecutionMode, String, String> {
    @Override
    protected String doInBackground(SynchronizerBase.ExecutionMode... params) {
        SynchronizerBase.ExecutionMode mode = params[0];
        ContactSynchronizer.getInstance().sync(mode);
        return null;
    }
}
