package com.priraren.secureeraser;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenverio.secureeraser";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "versionSafe";
  public static final int VERSION_CODE = 202;
  public static final String VERSION_NAME = "2.0.2";
}
