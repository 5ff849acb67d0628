package com.seldalia.module_common_business;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.seldalia.module_common_business";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "common";
}
