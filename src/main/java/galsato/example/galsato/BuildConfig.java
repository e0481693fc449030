package galsato.example.galsato;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "galsato.example.galsato";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.0";
  // Field from default config.
  public static final int VERSION_CODE = 3;
}
