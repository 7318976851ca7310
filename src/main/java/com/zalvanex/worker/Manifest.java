/*
 * Holds the JPUSH_MESSAGE permission name as a string constant.
 */
package com.zalvanex.worker;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.zalvanex.worker.permission.JPUSH_MESSAGE";
  }
}
