package com.synomex.service;

import android.text.TextUtils;

import com.synomex.App;
import com.synomex.R;
import com.synomex.constant.AppConstant;
import com.synomex.dao.AppConfigsDAO;
import com.synomex.model.configs.AppConfigs;
import com.synomex.utils.Utility;

/**
 * Permits to manage the application configurations.
 * 
 */
public class AppConfigManager {
	/**
	 * Single shared instance, created on first getInstance call.
	 */
	static AppConfigManager appConfigManager = null;
	private AppConfigs appConfigs = null;
	private AppConfigManager() {
	}

	public static synchronized AppConfigManager getInstance() {
		if (appConfigManager == null)
			appConfigManager = new AppConfigManager();
		return appConfigManager;
	}

	/**
	 * With nothing stored, a fresh AppConfigs is used and the URL constants are not rewritten.
	 * With a stored config, the constants are refreshed from it at once.
	 */
	public void loadAppConfig() {
		appConfigs = AppConfigsDAO.getStoredAppConfigs(App.getInstance()
				.getApplicationContext());
		if (null == appConfigs)
			appConfigs = new AppConfigs();
		else {
			updateAppConfigURLs();
		}
	}

	public void setAppConfigs(AppConfigs appConfigs) {
		this.appConfigs = appConfigs;
	}

	/**
	 * Loads lazily on first access. After loadAppConfig this is never null, because an empty
	 * AppConfigs replaces a missing stored one.
	 */
	public static AppConfigs getAppConfig() {
		if (AppConfigManager.getInstance().appConfigs == null) {
			AppConfigManager.getInstance().loadAppConfig();
		}
		return getInstance().appConfigs;
	}

	/**
	 * True only when both the REST and the socket URL are non-empty. Every other field is ignored.
	 */
	public static boolean isAppConfigsApiSuccess() {
		if (AppConfigManager.getInstance().appConfigs == null) {
			return false;
		} else if (TextUtils.isEmpty(AppConfigManager.getInstance().appConfigs
				.getRestSerURL())
				|| TextUtils.isEmpty(AppConfigManager.getInstance().appConfigs
						.getSocketSerURL())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * This method updates all base application urls.
	 */
	public static void updateAppConfigURLs() {
		// Precedence: stored socket URL first, then IntegrationManager.SOCKET_HOST, then the
		// built-in host.
		AppConstant.SocketFactory.SOCKET_TO_HOST_NEW = TextUtils
				.isEmpty(getAppConfig().getSocketSerURL()) ? !TextUtils
				.isEmpty(IntegrationManager.SOCKET_HOST) ? IntegrationManager.SOCKET_HOST
				: "https://socket.appvendor.example"
				: getAppConfig().getSocketSerURL();
		AppConstant.SocketFactory.BASE_FILE_DOMAIN_URL = TextUtils
				.isEmpty(getAppConfig().getFileSerURL()) ? "https://files.appvendor.example"
				: getAppConfig().getFileSerURL();
		// This one never reads the stored config, only IntegrationManager.APP_FILE_URL or its
		// default.
		AppConstant.SocketFactory.BASE_APPS_FILE_DOMAIN_URL = !TextUtils
				.isEmpty(IntegrationManager.APP_FILE_URL) ? IntegrationManager.APP_FILE_URL
				: "https://devfiles.appvendor.example";
		AppConstant.SocketFactory.INTEGRATION_COMMAND_DOMAIN_URL = TextUtils
				.isEmpty(getAppConfig().getIntegrationSerURL()) ? "https://integration.appvendor.example"
				: getAppConfig().getIntegrationSerURL();
		AppConstant.SocketFactory.ELASTIC_SEARCH_DOMAIN_URL = TextUtils
				.isEmpty(getAppConfig().getElasticSearchUrl()) ? "https://login.appvendor.example"
				: getAppConfig().getElasticSearchUrl();

		AppConstant.REST_URLS.BASE_URL = !TextUtils.isEmpty(getAppConfig()
				.getRestSerURL()) ? getAppConfig().getRestSerURL()
				: "https://login.appvendor.example";
		// The legal URLs fall back to string resources rather than a hard-coded host.
		AppConstant.TermOrPrivacy_URLS.PRIVACY_POLICY_URL = TextUtils
				.isEmpty(getAppConfig().getPrivacyPolicyURL()) ? Utility
				.getResString(R.string.private_policy_url) : getAppConfig()
				.getPrivacyPolicyURL();
		AppConstant.TermOrPrivacy_URLS.TERMS_OF_SERVICES_URL = TextUtils
				.isEmpty(getAppConfig().getTermsOfServiceURL()) ? Utility
				.getResString(R.string.terms_url) : getAppConfig()
				.getTermsOfServiceURL();
	}

	/**
	 * Saves the default application configuration settings.
	 */
	private void saveDefaultAppConfigSettings() {

		// Same socket precedence as updateAppConfigURLs, minus the stored value.
		appConfigs.setSocketSerURL(!TextUtils.isEmpty(IntegrationManager.SOCKET_HOST) ? IntegrationManager.SOCKET_HOST
				: "https://socket.appvendor.example");
		appConfigs.setRestSerURL("https://login.appvendor.example");
		appConfigs.setElasticSearchUrl("https://login.appvendor.example");
		appConfigs.setHost("appvendor.example");
		appConfigs
				.setIntegrationSerURL("https://integration.appvendor.example");

		appConfigs.setFileSerURL("https://files.appvendor.example");

		appConfigs.setDefaultTab(1);
		appConfigs.setDefaultTheme(1);
		appConfigs.setByPassLogin(0);
		appConfigs
				.setTermsOfServiceURL(App
						.getInstance()
						.getApplicationContext()
						.getResources()
						.getString(R.string.terms_url));
		appConfigs.setPrivacyPolicyURL(App.getInstance()
				.getApplicationContext().getResources()
				.getString(R.string.private_policy_url));
		appConfigs.setSearchDomain("https://login.appvendor.example");

		// Persisted, so a later loadAppConfig finds these values and applies them through
		// updateAppConfigURLs.
		appConfigs.save(App.getInstance().getApplicationContext());

	}

}
