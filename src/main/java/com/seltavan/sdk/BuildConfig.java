package com.seltavan.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String APPLICATION_ID = "com.seltavan.sdk";
  public static final String LIBRARY_PACKAGE_NAME = "com.seltavan.sdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "flavor1";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}
