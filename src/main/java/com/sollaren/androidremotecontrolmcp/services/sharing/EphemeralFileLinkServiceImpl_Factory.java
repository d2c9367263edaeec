/*
 * Provides EphemeralFileLinkServiceImpl objects built with no arguments, so the factory keeps no
 * state and a single instance of it is shared through create.
 */
package com.sollaren.androidremotecontrolmcp.services.sharing;

import dagger.internal.Factory;

public final class EphemeralFileLinkServiceImpl_Factory implements Factory<EphemeralFileLinkServiceImpl> {
  @Override
  public EphemeralFileLinkServiceImpl get() {
    return newInstance();
  }

  public static EphemeralFileLinkServiceImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Each call constructs a separate service object.
   */
  public static EphemeralFileLinkServiceImpl newInstance() {
    return new EphemeralFileLinkServiceImpl();
  }

  private static final class InstanceHolder {
    static final EphemeralFileLinkServiceImpl_Factory INSTANCE = new EphemeralFileLinkServiceImpl_Factory();
  }
}
