/*
 * Receives broadcasts with an empty onReceive. A private helper clears the cached branding logo
 * from memory and disk.
 */
package com.synomex.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synomex.App;
import com.synomex.R;
import com.synomex.utils.Utility;

import java.io.File;

public class ReloadConfigReceiver extends BroadcastReceiver {

    /**
     * Uses the app name string as the key for both the memory cache entry and the thumbnail file
     * path, so both copies go. A null path or a missing file is skipped.
     */
    private void removeBrandingLogoFromCache() {
        App.getInstance().removeBitmapToMemoryCache(App.getInstance().getApplicationContext().getString(R.string.app_name));
        File file = Utility.generateLocalFilePathForThumbnail(App.getInstance().getApplicationContext().getString(R.string.app_name));
        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
