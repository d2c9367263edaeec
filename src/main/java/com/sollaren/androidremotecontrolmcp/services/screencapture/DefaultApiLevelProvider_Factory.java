/*
 * Hands out new DefaultApiLevelProvider objects through one shared factory, since their
 * constructor takes no arguments.
 */
package com.sollaren.androidremotecontrolmcp.services.screencapture;

import dagger.internal.Factory;

public final class DefaultApiLevelProvider_Factory implements Factory<DefaultApiLevelProvider> {
  @Override
  public DefaultApiLevelProvider get() {
    return newInstance();
  }

  public static DefaultApiLevelProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DefaultApiLevelProvider newInstance() {
    return new DefaultApiLevelProvider();
  }

  /**
   * The nested holder defers building the shared factory until create first touches it, and the
   * JVM runs this initializer once.
   */
  private static final class InstanceHolder {
    static final DefaultApiLevelProvider_Factory INSTANCE = new DefaultApiLevelProvider_Factory();
  }
}
