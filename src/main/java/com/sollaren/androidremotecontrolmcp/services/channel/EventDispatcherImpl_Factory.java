/*
 * Lets Dagger build EventDispatcherImpl objects that depend on a ServerLogRepository. create
 * stores the repository provider, and each get call takes one repository from it and passes it to
 * newInstance, which constructs the dispatcher.
 */
package com.sollaren.androidremotecontrolmcp.services.channel;

import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EventDispatcherImpl_Factory implements Factory<EventDispatcherImpl> {
  private final Provider<ServerLogRepository> serverLogProvider;

  private EventDispatcherImpl_Factory(Provider<ServerLogRepository> serverLogProvider) {
    this.serverLogProvider = serverLogProvider;
  }

  @Override
  public EventDispatcherImpl get() {
    // A fresh EventDispatcherImpl is constructed on each call; the repository it receives depends
    // on the provider.
    return newInstance(serverLogProvider.get());
  }

  public static EventDispatcherImpl_Factory create(
      Provider<ServerLogRepository> serverLogProvider) {
    return new EventDispatcherImpl_Factory(serverLogProvider);
  }

  public static EventDispatcherImpl newInstance(ServerLogRepository serverLog) {
    return new EventDispatcherImpl(serverLog);
  }
}
