package org.ta.easy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "taxi.carlisle";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Carlisle";
  public static final int VERSION_CODE = 21410;
  public static final String VERSION_NAME = "2.53.0025";
  public static final String BRAND_DOMAIN = "https://brand-host.example";
  public static final String BRAND = "taxi_list_brand.php";
  public static final boolean BRAND_NAME = true;
}
