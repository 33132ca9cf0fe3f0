package pl.edu.velrilia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.edu.velrilia.hebe";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hmsHebe";
  public static final int VERSION_CODE = 890;
  public static final String VERSION_NAME = "26.01.01 (H)";
  public static final String FLAVOR_services = "hms";
  public static final String FLAVOR_appId = "hebe";
}
