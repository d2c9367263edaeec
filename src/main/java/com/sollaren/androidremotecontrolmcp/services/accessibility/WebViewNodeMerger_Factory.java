/*
 * Provides WebViewNodeMerger objects to Dagger; every get() constructs a new merger, and create()
 * always returns the same factory.
 */
package com.sollaren.androidremotecontrolmcp.services.accessibility;

import dagger.internal.Factory;

public final class WebViewNodeMerger_Factory implements Factory<WebViewNodeMerger> {
  @Override
  public WebViewNodeMerger get() {
    return newInstance();
  }

  public static WebViewNodeMerger_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WebViewNodeMerger newInstance() {
    return new WebViewNodeMerger();
  }

  /**
   * INSTANCE comes into existence only when create() first reads it, because the JVM initializes
   * this holder class then.
   */
  private static final class InstanceHolder {
    static final WebViewNodeMerger_Factory INSTANCE = new WebViewNodeMerger_Factory();
  }
}
