/*
 * Permission name constants; the push permission is qualified with the application id as its
 * prefix.
 */
package com.elvoria.demo;

public final class Manifest {
  public static final class permission {
    public static final String INTERNAL_BROADCAST_PERMISSIONS = "INTERNAL_BROADCAST_PERMISSIONS";

    public static final String JPUSH_MESSAGE = "com.mpexternal.blzztjl.nearme.gamecenter.permission.JPUSH_MESSAGE";
  }
}
