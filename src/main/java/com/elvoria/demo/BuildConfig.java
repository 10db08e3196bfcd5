package com.elvoria.demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.mpexternal.blzztjl.nearme.gamecenter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tosdkpro";
  public static final int VERSION_CODE = 999;
  public static final String VERSION_NAME = "9.9.9";
}
