/*
 * Supplies IbanDetector objects to Dagger: each get() returns a new detector, and create() always
 * returns one shared factory.
 */
package com.sollaren.androidremotecontrolmcp.privacy.detectors;

import dagger.internal.Factory;

public final class IbanDetector_Factory implements Factory<IbanDetector> {
  @Override
  public IbanDetector get() {
    return newInstance();
  }

  public static IbanDetector_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static IbanDetector newInstance() {
    return new IbanDetector();
  }

  /**
   * The single factory comes into being only when create() first reads INSTANCE and the JVM
   * initializes this class.
   */
  private static final class InstanceHolder {
    static final IbanDetector_Factory INSTANCE = new IbanDetector_Factory();
  }
}
