/*
 * Hands Dagger ScreenStateSnapshotCacheImpl objects. Each get() constructs a new cache object, and
 * every create() call returns a single shared factory.
 */
package com.sollaren.androidremotecontrolmcp.services.accessibility;

import dagger.internal.Factory;

public final class ScreenStateSnapshotCacheImpl_Factory implements Factory<ScreenStateSnapshotCacheImpl> {
  @Override
  public ScreenStateSnapshotCacheImpl get() {
    return newInstance();
  }

  public static ScreenStateSnapshotCacheImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ScreenStateSnapshotCacheImpl newInstance() {
    return new ScreenStateSnapshotCacheImpl();
  }

  /**
   * The shared factory is created only on the first create() call, when the JVM initializes this
   * holder class.
   */
  private static final class InstanceHolder {
    static final ScreenStateSnapshotCacheImpl_Factory INSTANCE = new ScreenStateSnapshotCacheImpl_Factory();
  }
}
