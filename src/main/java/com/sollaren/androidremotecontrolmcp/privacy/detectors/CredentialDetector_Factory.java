/*
 * Gives Dagger CredentialDetector objects: get() makes a new detector each time, and create()
 * always returns one shared factory instance.
 */
package com.sollaren.androidremotecontrolmcp.privacy.detectors;

import dagger.internal.Factory;

public final class CredentialDetector_Factory implements Factory<CredentialDetector> {
  @Override
  public CredentialDetector get() {
    return newInstance();
  }

  public static CredentialDetector_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CredentialDetector newInstance() {
    return new CredentialDetector();
  }

  /**
   * The holder class delays building the shared factory until create() first touches INSTANCE; the
   * JVM then initializes it exactly once.
   */
  private static final class InstanceHolder {
    static final CredentialDetector_Factory INSTANCE = new CredentialDetector_Factory();
  }
}
