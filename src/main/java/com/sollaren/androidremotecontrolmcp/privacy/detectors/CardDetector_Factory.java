/*
 * Supplies CardDetector objects to Dagger: each get() builds a new detector, while every create()
 * call hands back the same single factory.
 */
package com.sollaren.androidremotecontrolmcp.privacy.detectors;

import dagger.internal.Factory;

public final class CardDetector_Factory implements Factory<CardDetector> {
  @Override
  public CardDetector get() {
    return newInstance();
  }

  public static CardDetector_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CardDetector newInstance() {
    return new CardDetector();
  }

  /**
   * The shared factory is made only when create() first reads INSTANCE, because the JVM
   * initializes this holder class on that first access.
   */
  private static final class InstanceHolder {
    static final CardDetector_Factory INSTANCE = new CardDetector_Factory();
  }
}
