package com.lanberio.paassdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.lanberio.paassdk";
  public static final String BUILD_TYPE = "release";
  public static final String sdkcommit = "7785f75b2c584cd00bb0cb7ddc15a206fc4a8da3";
  public static final String coresdkcommit = "";
  public static final boolean ISDEBUG = false;
  public static final String FLAVOR = "";
  @Deprecated
  public static final String APPLICATION_ID = "com.lanberio.paassdk";
  public static final int VERSION_CODE = 10502;
  public static final String VERSION_NAME = "1.0.5.4";
}
