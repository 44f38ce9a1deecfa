/*
 * Constant holder for the app's custom message permission name, nested under permission.
 */
package com.alnora.zhijiao.android;

public final class Manifest {
  public static final class permission {
    /**
     * JPush 所需的权限定义 包含自定义权限
     */
    public static final String JPUSH_MESSAGE = "com.alnora.zhijiao.android.permission.JPUSH_MESSAGE";
  }
}
