package com.fenrotix.suanming;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenrotix.suanming";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20261115;
  public static final String VERSION_NAME = "1.0.59";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
}
