/*
 * Creates ScreenshotRedactor objects, which take no constructor arguments; every create call
 * yields the same factory, and every get call yields a distinct redactor.
 */
package com.sollaren.androidremotecontrolmcp.services.screencapture;

import dagger.internal.Factory;

public final class ScreenshotRedactor_Factory implements Factory<ScreenshotRedactor> {
  @Override
  public ScreenshotRedactor get() {
    return newInstance();
  }

  public static ScreenshotRedactor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ScreenshotRedactor newInstance() {
    return new ScreenshotRedactor();
  }

  /**
   * Holds that shared factory, built on first use.
   */
  private static final class InstanceHolder {
    static final ScreenshotRedactor_Factory INSTANCE = new ScreenshotRedactor_Factory();
  }
}
