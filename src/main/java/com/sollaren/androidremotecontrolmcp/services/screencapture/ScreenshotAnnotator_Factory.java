/*
 * Supplies a new ScreenshotAnnotator on each get call; because the annotator needs no
 * dependencies, create always returns the same factory object.
 */
package com.sollaren.androidremotecontrolmcp.services.screencapture;

import dagger.internal.Factory;

public final class ScreenshotAnnotator_Factory implements Factory<ScreenshotAnnotator> {
  @Override
  public ScreenshotAnnotator get() {
    return newInstance();
  }

  public static ScreenshotAnnotator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ScreenshotAnnotator newInstance() {
    return new ScreenshotAnnotator();
  }

  /**
   * Initialized once, on first access from create.
   */
  private static final class InstanceHolder {
    static final ScreenshotAnnotator_Factory INSTANCE = new ScreenshotAnnotator_Factory();
  }
}
