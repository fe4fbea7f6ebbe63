/*
 * Supplies default login, domain and integration values as constants on the nested UserInfo
 * interface. Interface fields are static and final, so each is computed once when UserInfo is
 * first used, including the ones that run Utility checks or read a resource or a stored
 * preference.
 */
package com.synomex.constant;

import android.text.TextUtils;

import com.synomex.App;
import com.synomex.R;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.Utility;

public class DefaultLoginDetails {

    public interface UserInfo {
        String EMAIL_ID = getEmailId();
        private static String getEmailId() {
            Utility.isCampusAffairsLive();
            return "login@app.example";
        }

        String PASSWORD = getPassword();
        private static String getPassword(){
            Utility.isCampusAffairsLive();
            return "YOUR_PASSWORD";
        }

        /**
         * The checks run in order and the first true one wins: if both isHokuCMSLive and
         * isCampusAffairsLive are true, the hokucms value is chosen.
         */
        String DOMAIN_NAME = Utility.isHokuCMSLive() ? "hokucms" :
                (Utility.isCampusAffairsLive() ? "campuscalive" : "cherryconsulting");

        String integrationJson = "{" +
                "\"integrationID\" : \"58aec0e5df0a79373b59c535\"," +
                "\"label\" : \"" + Utility.getResString(R.string.app_name) + "\"," +
                "\"ver\" : 0," +
                "\"name\" : \"" +Utility.getResString(R.string.app_name) + "\"," +
                "\"sort\" : 1" +
                "}";

		/**
		 * COMMAND and COMMAND_NAME are declared further down, but they are string-literal
		 * constants, so their values are inlined here: cmd and fCmd both get the command path and
		 * dNm gets the display name.
		 */
		String commandJson = "{" +
                "\"cmd\" : \"" + UserInfo.COMMAND + "\"," +
                "\"fCmd\" : \"" + UserInfo.COMMAND + "\"," +
                "\"order\" : 1," +
                "\"ver\" : 1," +
                "\"dNm\" : \"" + UserInfo.COMMAND_NAME + "\"" +
                "}";

        String INTEGRATION_ID = "58aec0e5df0a79373b59c535";
        boolean IS_LOAD_FROM_CLIENT = true;
        String COMMAND = "/news_bytes";
        String COMMAND_NAME = "News Bytes";
        // Landing page file depends on whether a landing page has been stored for this app
        String FILENAME_OR_URL =
                TextUtils.isEmpty(new SynomexPref(App.getInstance().getApplicationContext()).getValue("setLandingPage_"+ Utility.getResString(R.string.app_name)))
                        ? "home_58aeacc60a4d8ab00a029fd5.html" :
                        "mobilenewsbytes_58aeacc60a4d8ab00a029fd5.html";
    }
}
