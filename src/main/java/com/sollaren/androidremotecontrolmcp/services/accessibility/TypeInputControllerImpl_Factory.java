/*
 * Supplies TypeInputControllerImpl objects to Dagger: get() builds a new controller each time,
 * while create() always returns one shared factory.
 */
package com.sollaren.androidremotecontrolmcp.services.accessibility;

import dagger.internal.Factory;

public final class TypeInputControllerImpl_Factory implements Factory<TypeInputControllerImpl> {
  @Override
  public TypeInputControllerImpl get() {
    return newInstance();
  }

  public static TypeInputControllerImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TypeInputControllerImpl newInstance() {
    return new TypeInputControllerImpl();
  }

  /**
   * The JVM initializes this holder on first access, so the factory is built when create() first
   * reads INSTANCE.
   */
  private static final class InstanceHolder {
    static final TypeInputControllerImpl_Factory INSTANCE = new TypeInputControllerImpl_Factory();
  }
}
