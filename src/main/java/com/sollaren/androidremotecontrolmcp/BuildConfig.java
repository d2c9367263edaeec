package com.sollaren.androidremotecontrolmcp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.example.androidremotecontrolmcp";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "foss";

  public static final int VERSION_CODE = 20011560;

  public static final String VERSION_NAME = "1.12.0-dev.223+b4c3ffb5";
}
