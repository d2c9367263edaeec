/*
 * Provides PhoneDetector objects to Dagger; each get() makes a new detector, and every create()
 * call returns one shared factory.
 */
package com.sollaren.androidremotecontrolmcp.privacy.detectors;

import dagger.internal.Factory;

public final class PhoneDetector_Factory implements Factory<PhoneDetector> {
  @Override
  public PhoneDetector get() {
    return newInstance();
  }

  public static PhoneDetector_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PhoneDetector newInstance() {
    return new PhoneDetector();
  }

  /**
   * INSTANCE is set up once, on the first create() call, when the JVM initializes this holder
   * class.
   */
  private static final class InstanceHolder {
    static final PhoneDetector_Factory INSTANCE = new PhoneDetector_Factory();
  }
}
