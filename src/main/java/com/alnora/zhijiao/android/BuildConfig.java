package com.alnora.zhijiao.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alnora.zhijiao.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 20181121;
  public static final String VERSION_NAME = "2.1.3";
  // Fields from build type: release
  public static final String ZHIJIAO_SSO_BASE_URL = "http://login.learning.example";
  public static final String ZHIJIAO_NOMAL_BASE_URL = "http://api.learning.example";
}
