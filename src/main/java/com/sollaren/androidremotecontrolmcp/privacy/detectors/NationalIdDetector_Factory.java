/*
 * Hands Dagger NationalIdDetector objects: get() builds a new one per call, while create() always
 * returns the same factory object.
 */
package com.sollaren.androidremotecontrolmcp.privacy.detectors;

import dagger.internal.Factory;

public final class NationalIdDetector_Factory implements Factory<NationalIdDetector> {
  @Override
  public NationalIdDetector get() {
    return newInstance();
  }

  public static NationalIdDetector_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NationalIdDetector newInstance() {
    return new NationalIdDetector();
  }

  /**
   * The JVM initializes this holder only on first access, so the shared factory is built the first
   * time create() runs.
   */
  private static final class InstanceHolder {
    static final NationalIdDetector_Factory INSTANCE = new NationalIdDetector_Factory();
  }
}
