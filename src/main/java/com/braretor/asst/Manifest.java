/*
 * Declares the app's JPush message permission name as a constant.
 */
package com.braretor.asst;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.braretor.asst.permission.JPUSH_MESSAGE";
  }
}
