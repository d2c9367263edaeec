/*
 * Supplies CompactTreeFormatter objects to Dagger: get() creates a new formatter on each call, and
 * create() always returns one shared factory.
 */
package com.sollaren.androidremotecontrolmcp.services.accessibility;

import dagger.internal.Factory;

public final class CompactTreeFormatter_Factory implements Factory<CompactTreeFormatter> {
  @Override
  public CompactTreeFormatter get() {
    return newInstance();
  }

  public static CompactTreeFormatter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CompactTreeFormatter newInstance() {
    return new CompactTreeFormatter();
  }

  /**
   * The shared factory appears when create() first reads INSTANCE and the JVM initializes this
   * holder.
   */
  private static final class InstanceHolder {
    static final CompactTreeFormatter_Factory INSTANCE = new CompactTreeFormatter_Factory();
  }
}
