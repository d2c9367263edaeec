/*
 * Produces InFlightToolCalls objects, which take no dependencies. create() always returns one
 * shared factory, while each get() or newInstance call constructs a new object.
 */
package com.sollaren.androidremotecontrolmcp.mcp;

import dagger.internal.Factory;

public final class InFlightToolCalls_Factory implements Factory<InFlightToolCalls> {
  @Override
  public InFlightToolCalls get() {
    return newInstance();
  }

  public static InFlightToolCalls_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static InFlightToolCalls newInstance() {
    return new InFlightToolCalls();
  }

  private static final class InstanceHolder {
    static final InFlightToolCalls_Factory INSTANCE = new InFlightToolCalls_Factory();
  }
}
