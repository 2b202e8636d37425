package com.Dalrevex.Driver;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Dalrevex.Driver";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 690;
  public static final String VERSION_NAME = "5.0.1.3-261118-01-64";
}
