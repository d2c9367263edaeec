/*
 * Supplies ContextExtractor instances to Dagger: get and newInstance each build a fresh object
 * with no dependencies, while create always hands back the one factory held lazily in
 * InstanceHolder.
 */
package com.sollaren.androidremotecontrolmcp.privacy;

import dagger.internal.Factory;

public final class ContextExtractor_Factory implements Factory<ContextExtractor> {
  @Override
  public ContextExtractor get() {
    return newInstance();
  }

  public static ContextExtractor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ContextExtractor newInstance() {
    return new ContextExtractor();
  }

  private static final class InstanceHolder {
    static final ContextExtractor_Factory INSTANCE = new ContextExtractor_Factory();
  }
}
