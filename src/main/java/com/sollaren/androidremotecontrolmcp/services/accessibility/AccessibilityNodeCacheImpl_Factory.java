/*
 * Provides AccessibilityNodeCacheImpl objects to Dagger. Each get() builds a new cache object,
 * while create() always returns one shared factory.
 */
package com.sollaren.androidremotecontrolmcp.services.accessibility;

import dagger.internal.Factory;

public final class AccessibilityNodeCacheImpl_Factory implements Factory<AccessibilityNodeCacheImpl> {
  @Override
  public AccessibilityNodeCacheImpl get() {
    return newInstance();
  }

  public static AccessibilityNodeCacheImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AccessibilityNodeCacheImpl newInstance() {
    return new AccessibilityNodeCacheImpl();
  }

  /**
   * INSTANCE is created only when create() first touches this holder, because the JVM initializes
   * the class on first access.
   */
  private static final class InstanceHolder {
    static final AccessibilityNodeCacheImpl_Factory INSTANCE = new AccessibilityNodeCacheImpl_Factory();
  }
}
