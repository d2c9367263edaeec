/*
 * Supplies AccessibilityServiceProviderImpl objects to Dagger: get() constructs a new one on each
 * call, and create() always returns the same factory object.
 */
package com.sollaren.androidremotecontrolmcp.services.accessibility;

import dagger.internal.Factory;

public final class AccessibilityServiceProviderImpl_Factory implements Factory<AccessibilityServiceProviderImpl> {
  @Override
  public AccessibilityServiceProviderImpl get() {
    return newInstance();
  }

  public static AccessibilityServiceProviderImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AccessibilityServiceProviderImpl newInstance() {
    return new AccessibilityServiceProviderImpl();
  }

  /**
   * The shared factory is built once, the first time create() reads INSTANCE and the JVM
   * initializes this holder class.
   */
  private static final class InstanceHolder {
    static final AccessibilityServiceProviderImpl_Factory INSTANCE = new AccessibilityServiceProviderImpl_Factory();
  }
}
