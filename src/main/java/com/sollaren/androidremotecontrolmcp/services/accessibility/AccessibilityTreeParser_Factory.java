/*
 * Gives Dagger AccessibilityTreeParser objects; every get() makes a new parser, while create()
 * always returns a single shared factory.
 */
package com.sollaren.androidremotecontrolmcp.services.accessibility;

import dagger.internal.Factory;

public final class AccessibilityTreeParser_Factory implements Factory<AccessibilityTreeParser> {
  @Override
  public AccessibilityTreeParser get() {
    return newInstance();
  }

  public static AccessibilityTreeParser_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AccessibilityTreeParser newInstance() {
    return new AccessibilityTreeParser();
  }

  /**
   * The JVM initializes this holder class on first access, so INSTANCE is built when create()
   * first runs.
   */
  private static final class InstanceHolder {
    static final AccessibilityTreeParser_Factory INSTANCE = new AccessibilityTreeParser_Factory();
  }
}
