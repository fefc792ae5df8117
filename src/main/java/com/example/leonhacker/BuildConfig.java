package com.example.leonhacker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.leonhacker";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10100;
  public static final String VERSION_NAME = "1.1.0";
  public static final String API_BASE = System.getProperty("leon.api", "https://habits.example/api");
  public static final String CRASH_ENDPOINT = API_BASE + "/crash/CRASH_TOKEN_PLACEHOLDER";
}
