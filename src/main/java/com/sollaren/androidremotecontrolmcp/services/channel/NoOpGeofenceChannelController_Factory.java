/*
 * Lets Dagger build NoOpGeofenceChannelController objects, which take no dependencies, through a
 * single shared factory object.
 */
package com.sollaren.androidremotecontrolmcp.services.channel;

import dagger.internal.Factory;

public final class NoOpGeofenceChannelController_Factory implements Factory<NoOpGeofenceChannelController> {
  @Override
  public NoOpGeofenceChannelController get() {
    return newInstance();
  }

  public static NoOpGeofenceChannelController_Factory create() {
    // Returns the same factory object on every call, held by the nested class below.
    return InstanceHolder.INSTANCE;
  }

  public static NoOpGeofenceChannelController newInstance() {
    return new NoOpGeofenceChannelController();
  }

  /**
   * The JVM creates INSTANCE only when this holder class is first used, which happens on the first
   * create call.
   */
  private static final class InstanceHolder {
    static final NoOpGeofenceChannelController_Factory INSTANCE = new NoOpGeofenceChannelController_Factory();
  }
}
