package com.dravizo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name built from the application id, so it differs per white-label package.
     */
    public static final String C2D_MESSAGE = "com.oohlalamobiledsu.permission.C2D_MESSAGE";
  }
}
