/*
 * Provides EmailDetector objects to Dagger; every get() constructs a new detector, but create()
 * always yields the same factory.
 */
package com.sollaren.androidremotecontrolmcp.privacy.detectors;

import dagger.internal.Factory;

public final class EmailDetector_Factory implements Factory<EmailDetector> {
  @Override
  public EmailDetector get() {
    return newInstance();
  }

  public static EmailDetector_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EmailDetector newInstance() {
    return new EmailDetector();
  }

  /**
   * INSTANCE is created on the first create() call, when the JVM loads and initializes this holder
   * class.
   */
  private static final class InstanceHolder {
    static final EmailDetector_Factory INSTANCE = new EmailDetector_Factory();
  }
}
