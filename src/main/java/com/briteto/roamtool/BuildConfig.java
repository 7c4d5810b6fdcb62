package com.briteto.roamtool;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.gamestore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gamestore";
  public static final int VERSION_CODE = 1003043;
  public static final String VERSION_NAME = "1.3.43";
  public static final String HTML_URL = "https://portal.example/mh/";
  public static final String CLOND_GAME_SETTING_PAGE_HTML_URL = "https://portal.example/mh/";
  public static final String NOT_LOGGED_IN_PAGE_HTML_URL = "https://portal.example/mh/";
  public static final String HOST = "https://portal.example/";
  public static final String AS_HOST = "https://portal.example/";
  public static final String UPDATE_INFO_URL = "https://portal.example/api/version/retval";
}
