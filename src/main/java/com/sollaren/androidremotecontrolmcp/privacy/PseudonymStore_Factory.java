/*
 * Supplies PseudonymStore objects to Dagger with no dependencies; get makes a new store each time,
 * and create returns the one factory kept lazily in InstanceHolder.
 */
package com.sollaren.androidremotecontrolmcp.privacy;

import dagger.internal.Factory;

public final class PseudonymStore_Factory implements Factory<PseudonymStore> {
  @Override
  public PseudonymStore get() {
    return newInstance();
  }

  public static PseudonymStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PseudonymStore newInstance() {
    return new PseudonymStore();
  }

  private static final class InstanceHolder {
    static final PseudonymStore_Factory INSTANCE = new PseudonymStore_Factory();
  }
}
