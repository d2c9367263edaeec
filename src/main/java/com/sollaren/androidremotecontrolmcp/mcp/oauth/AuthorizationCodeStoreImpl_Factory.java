/*
 * Supplies AuthorizationCodeStoreImpl objects. get() does not cache, so each call constructs a
 * separate store.
 */
package com.sollaren.androidremotecontrolmcp.mcp.oauth;

import dagger.internal.Factory;

public final class AuthorizationCodeStoreImpl_Factory implements Factory<AuthorizationCodeStoreImpl> {
  @Override
  public AuthorizationCodeStoreImpl get() {
    return newInstance();
  }

  public static AuthorizationCodeStoreImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AuthorizationCodeStoreImpl newInstance() {
    return new AuthorizationCodeStoreImpl();
  }

  /**
   * The JVM initializes INSTANCE once, when create() first touches this holder class, so no
   * locking is required.
   */
  private static final class InstanceHolder {
    static final AuthorizationCodeStoreImpl_Factory INSTANCE = new AuthorizationCodeStoreImpl_Factory();
  }
}
