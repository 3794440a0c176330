package com.elravo.bios;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.elravo.bios";
  public static final String BUILD_FLAG="20260309-143228";
  public static final String BUILD_TYPE="release";
  public static final int BIOS_VER = 201;
}
