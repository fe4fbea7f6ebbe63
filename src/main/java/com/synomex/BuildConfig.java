package com.synomex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.clientapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "clientAppProd";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.3";
  public static final int APP_DEFAULT_THEME = 6;
  public static final String APP_FILE_HOST = "https://devfiles.appvendor.example";
  public static final String APP_URL_CONTENT_TYPE = "https://apps.appvendor.example";
  public static final String AUTHORITY = "com.clientapp.database";
  public static final String COFIG_REST_API_HOST = "https://login.appvendor.example";
  public static final String DB_NAME = "ClientAppDb";
  public static final int DB_VERSION = 42;
  public static final String DEFAULT_TEMPLATE_SUB_DOMAIN = "oneordererv1org";
  public static final String DOMAIN_NAME = "appvendor.example";
  public static final String ELASTIC_SEARCH_HOST = "https://login.appvendor.example";
  public static final String FILE_HOST = "https://files.appvendor.example";
  public static final String HEADER_COLOR = "#FFFFFF";
  public static final String INTEGRATION_HOST = "https://integration.appvendor.example";
  public static final boolean IS_DEFAULT_USER_LOGIN = Boolean.parseBoolean("false");
  public static final boolean IS_HIDE_FILE_SECTION = Boolean.parseBoolean("true");
  public static final boolean IS_HIDE_NOTE = Boolean.parseBoolean("true");
  public static final boolean IS_HIDE_POST = Boolean.parseBoolean("true");
  public static final boolean IS_IN_APPNOTIFICATION = Boolean.parseBoolean("true");
  public static final boolean LOAD_HTML_DIRECTLY = Boolean.parseBoolean("true");
  public static final String REST_API_HOST = "https://login.appvendor.example";
  public static final String SENDER_ID = "YOUR_SENDER_ID";
  public static final String SOCKET_HOST = "https://socket.appvendor.example";
  public static final String SYNC_MOBILE_FIRST = "smV8";
}
