/*
 * Supplies NerCache objects to Dagger: get() builds a new cache each time, and create() always
 * returns one shared factory.
 */
package com.sollaren.androidremotecontrolmcp.privacy.ner;

import dagger.internal.Factory;

public final class NerCache_Factory implements Factory<NerCache> {
  @Override
  public NerCache get() {
    return newInstance();
  }

  public static NerCache_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NerCache newInstance() {
    return new NerCache();
  }

  /**
   * The shared factory is built when create() first reads INSTANCE and the JVM initializes this
   * holder.
   */
  private static final class InstanceHolder {
    static final NerCache_Factory INSTANCE = new NerCache_Factory();
  }
}
