/*
 * Provides ElementFinder objects to Dagger; each get() returns a new finder, while create() always
 * returns the same factory.
 */
package com.sollaren.androidremotecontrolmcp.services.accessibility;

import dagger.internal.Factory;

public final class ElementFinder_Factory implements Factory<ElementFinder> {
  @Override
  public ElementFinder get() {
    return newInstance();
  }

  public static ElementFinder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ElementFinder newInstance() {
    return new ElementFinder();
  }

  /**
   * INSTANCE is built once, when the first create() call makes the JVM initialize this class.
   */
  private static final class InstanceHolder {
    static final ElementFinder_Factory INSTANCE = new ElementFinder_Factory();
  }
}
