/*
 * Supplies NotificationOpenHandler objects to Dagger from one NotificationProvider source captured
 * by create(). Each get() pulls a value from that source and hands it to newInstance, which runs
 * the handler constructor, so every call returns a new handler.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.notifications.NotificationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationOpenHandler_Factory implements Factory<NotificationOpenHandler> {
  private final Provider<NotificationProvider> notificationProvider;

  private NotificationOpenHandler_Factory(Provider<NotificationProvider> notificationProvider) {
    this.notificationProvider = notificationProvider;
  }

  @Override
  public NotificationOpenHandler get() {
    return newInstance(notificationProvider.get());
  }

  public static NotificationOpenHandler_Factory create(
      Provider<NotificationProvider> notificationProvider) {
    return new NotificationOpenHandler_Factory(notificationProvider);
  }

  public static NotificationOpenHandler newInstance(NotificationProvider notificationProvider) {
    // Lets code outside injection build the handler from a value it already holds.
    return new NotificationOpenHandler(notificationProvider);
  }
}
