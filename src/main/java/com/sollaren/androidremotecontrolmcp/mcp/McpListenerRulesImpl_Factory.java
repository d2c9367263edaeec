/*
 * Builds McpListenerRulesImpl, which takes no constructor arguments. The factory holds no state,
 * so create() reuses one instance that the JVM makes on first use of the holder class.
 */
package com.sollaren.androidremotecontrolmcp.mcp;

import dagger.internal.Factory;

public final class McpListenerRulesImpl_Factory implements Factory<McpListenerRulesImpl> {
  @Override
  public McpListenerRulesImpl get() {
    return newInstance();
  }

  public static McpListenerRulesImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static McpListenerRulesImpl newInstance() {
    return new McpListenerRulesImpl();
  }

  private static final class InstanceHolder {
    static final McpListenerRulesImpl_Factory INSTANCE = new McpListenerRulesImpl_Factory();
  }
}
