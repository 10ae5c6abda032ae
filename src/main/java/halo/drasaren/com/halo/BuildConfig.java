package halo.drasaren.com.halo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "halo.drasaren.com.halo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "drasaren";
  public static final int VERSION_CODE = 415;
  public static final String VERSION_NAME = "6.7.5";
  public static final boolean ANDROID_DEBUG = false;
}
