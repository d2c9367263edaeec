/*
 * Builds NotificationProviderImpl objects for Dagger, reading the Context from a Provider at each
 * get call instead of holding one itself.
 */
package com.sollaren.androidremotecontrolmcp.services.notifications;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationProviderImpl_Factory implements Factory<NotificationProviderImpl> {
  private final Provider<Context> contextProvider;

  private NotificationProviderImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationProviderImpl get() {
    // Every call constructs a new object; nothing in this class caches it.
    return newInstance(contextProvider.get());
  }

  public static NotificationProviderImpl_Factory create(Provider<Context> contextProvider) {
    return new NotificationProviderImpl_Factory(contextProvider);
  }

  public static NotificationProviderImpl newInstance(Context context) {
    return new NotificationProviderImpl(context);
  }
}
