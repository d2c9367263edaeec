/*
 * Produces ScreenshotEncoder objects with no arguments; create returns one lazily built shared
 * factory, while get and newInstance build a new encoder per call.
 */
package com.sollaren.androidremotecontrolmcp.services.screencapture;

import dagger.internal.Factory;

public final class ScreenshotEncoder_Factory implements Factory<ScreenshotEncoder> {
  @Override
  public ScreenshotEncoder get() {
    return newInstance();
  }

  public static ScreenshotEncoder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ScreenshotEncoder newInstance() {
    return new ScreenshotEncoder();
  }

  /**
   * Loaded only when create first runs.
   */
  private static final class InstanceHolder {
    static final ScreenshotEncoder_Factory INSTANCE = new ScreenshotEncoder_Factory();
  }
}
