/*
 * Supplies SharedContentInboxImpl objects from a stateless, shared factory; the inbox constructor
 * takes no arguments.
 */
package com.sollaren.androidremotecontrolmcp.services.sharing;

import dagger.internal.Factory;

public final class SharedContentInboxImpl_Factory implements Factory<SharedContentInboxImpl> {
  @Override
  public SharedContentInboxImpl get() {
    // A new inbox comes back on each call, so sharing one inbox has to be arranged outside this
    // class.
    return newInstance();
  }

  public static SharedContentInboxImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SharedContentInboxImpl newInstance() {
    return new SharedContentInboxImpl();
  }

  private static final class InstanceHolder {
    static final SharedContentInboxImpl_Factory INSTANCE = new SharedContentInboxImpl_Factory();
  }
}
