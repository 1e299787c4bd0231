/*
 * Exposes the app's custom push-message permission name as a string constant.
 */
package com.calnolia.swcommunity;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.calnolia.swcommunity.permission.JPUSH_MESSAGE";
  }
}
