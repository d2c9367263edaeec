/*
 * Supplies NotificationSnoozeHandler objects to Dagger from a single NotificationProvider source
 * fixed when create() runs. Each get() reads that source and passes the value to newInstance,
 * which builds a fresh handler, so no handler is reused between calls.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.services.notifications.NotificationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationSnoozeHandler_Factory implements Factory<NotificationSnoozeHandler> {
  private final Provider<NotificationProvider> notificationProvider;

  private NotificationSnoozeHandler_Factory(Provider<NotificationProvider> notificationProvider) {
    this.notificationProvider = notificationProvider;
  }

  @Override
  public NotificationSnoozeHandler get() {
    // The source is asked again on every call, not read once when the factory is built.
    return newInstance(notificationProvider.get());
  }

  public static NotificationSnoozeHandler_Factory create(
      Provider<NotificationProvider> notificationProvider) {
    return new NotificationSnoozeHandler_Factory(notificationProvider);
  }

  public static NotificationSnoozeHandler newInstance(NotificationProvider notificationProvider) {
    return new NotificationSnoozeHandler(notificationProvider);
  }
}
