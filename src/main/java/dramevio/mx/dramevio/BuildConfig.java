package dramevio.mx.dramevio;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "dramevio.mx.cordica";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "premiumCordica";
  public static final int VERSION_CODE = 83;
  public static final String VERSION_NAME = "2.1.7";
  public static final boolean PREMIUM = true;
}
