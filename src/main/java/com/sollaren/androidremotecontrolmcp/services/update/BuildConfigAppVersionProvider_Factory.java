/*
 * Supplies BuildConfigAppVersionProvider to Dagger through a factory with no dependencies, so each
 * get or newInstance call builds a fresh provider object.
 */
package com.sollaren.androidremotecontrolmcp.services.update;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class BuildConfigAppVersionProvider_Factory implements Factory<BuildConfigAppVersionProvider> {
  @Override
  public BuildConfigAppVersionProvider get() {
    return newInstance();
  }

  public static BuildConfigAppVersionProvider_Factory create() {
    // Every caller gets the same factory, which the holder class builds on first use through JVM
    // class initialization.
    return InstanceHolder.INSTANCE;
  }

  public static BuildConfigAppVersionProvider newInstance() {
    return new BuildConfigAppVersionProvider();
  }

  private static final class InstanceHolder {
    static final BuildConfigAppVersionProvider_Factory INSTANCE = new BuildConfigAppVersionProvider_Factory();
  }
}
