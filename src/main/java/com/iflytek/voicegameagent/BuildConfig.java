package com.iflytek.voicegameagent;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.iflytek.voicegameagent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "q0000";
  public static final int VERSION_CODE = 1007;
  public static final String VERSION_NAME = "1.0.07.0060";
  public static final Boolean USE_TOUCH_MODE = true;
}
