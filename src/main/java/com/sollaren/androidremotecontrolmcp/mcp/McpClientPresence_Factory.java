/*
 * Creates McpClientPresence objects, which need no dependencies. Every get() builds a new one, and
 * create() returns the single factory kept in a lazily loaded holder class.
 */
package com.sollaren.androidremotecontrolmcp.mcp;

import dagger.internal.Factory;

public final class McpClientPresence_Factory implements Factory<McpClientPresence> {
  @Override
  public McpClientPresence get() {
    return newInstance();
  }

  public static McpClientPresence_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static McpClientPresence newInstance() {
    return new McpClientPresence();
  }

  private static final class InstanceHolder {
    static final McpClientPresence_Factory INSTANCE = new McpClientPresence_Factory();
  }
}
