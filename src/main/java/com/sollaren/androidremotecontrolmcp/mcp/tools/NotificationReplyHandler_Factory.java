/*
 * Supplies NotificationReplyHandler objects to Dagger, pairing a NotificationProvider source with
 * a PlaceholderSubstitutor source. The constructor is private, so create() is the only way to
 * build the factory. get() reads each source once per call and forwards both values to
 * newInstance, which constructs a new handler every time with nothing cached.
 */
package com.sollaren.androidremotecontrolmcp.mcp.tools;

import com.sollaren.androidremotecontrolmcp.privacy.PlaceholderSubstitutor;
import com.sollaren.androidremotecontrolmcp.services.notifications.NotificationProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationReplyHandler_Factory implements Factory<NotificationReplyHandler> {
  private final Provider<NotificationProvider> notificationProvider;

  private final Provider<PlaceholderSubstitutor> substitutorProvider;

  private NotificationReplyHandler_Factory(Provider<NotificationProvider> notificationProvider,
      Provider<PlaceholderSubstitutor> substitutorProvider) {
    this.notificationProvider = notificationProvider;
    this.substitutorProvider = substitutorProvider;
  }

  @Override
  public NotificationReplyHandler get() {
    return newInstance(notificationProvider.get(), substitutorProvider.get());
  }

  public static NotificationReplyHandler_Factory create(
      Provider<NotificationProvider> notificationProvider,
      Provider<PlaceholderSubstitutor> substitutorProvider) {
    return new NotificationReplyHandler_Factory(notificationProvider, substitutorProvider);
  }

  public static NotificationReplyHandler newInstance(NotificationProvider notificationProvider,
      PlaceholderSubstitutor substitutor) {
    // Argument order matches the constructor, with the notification source first and the
    // substitutor second.
    return new NotificationReplyHandler(notificationProvider, substitutor);
  }
}
