/*
 * Exposes the app's custom JPush message permission name as a constant.
 */
package com.dordanix.yuerduo;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.dordanix.yuerduo.permission.JPUSH_MESSAGE";
  }
}
