/*
 * Part of the device stand-in (stubs/device): the app as a phone set up for this machine runs it. Before App starts,
 * the first AppConfigs row (the app's own setting for its REST, socket, file, integration and search hosts) points
 * at the replacement server; everything else is the app's own start.
 */
package com.synomex.device;

import android.provider.Settings;

import com.synomex.App;
import com.synomex.dao.AppConfigsDAO;
import com.synomex.model.configs.AppConfigs;

/** App with its first AppConfigs row set to the replacement server's hosts, on a device that has its own id. */
public class DeviceApp extends App {
    @Override
    public void onCreate() {
        // A phone has an ANDROID_ID; the app names its sessions with it (and ends its own when the server says so).
        if (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        }
        ReplacementServer server = ReplacementServer.get();
        if (AppConfigsDAO.getStoredAppConfigs(this) == null) {
            AppConfigs configs = new AppConfigs();
            configs.setRestSerURL(server.restHost);
            configs.setSocketSerURL(server.socketHost);
            configs.setFileSerURL(server.restHost);
            configs.setIntegrationSerURL(server.restHost);
            configs.setElasticSearchUrl(server.restHost);
            try {
                new AppConfigsDAO(this, configs).save();
            } catch (Exception e) {
                throw new IllegalStateException("cannot store the AppConfigs row", e);
            }
        }
        super.onCreate();
    }
}
