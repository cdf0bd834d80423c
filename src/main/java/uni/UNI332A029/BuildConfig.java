package uni.UNI332A029;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.UNI332A029";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0.13";
  public static final String OAK = "YOUR_OAK_PLACEHOLDER";
}
