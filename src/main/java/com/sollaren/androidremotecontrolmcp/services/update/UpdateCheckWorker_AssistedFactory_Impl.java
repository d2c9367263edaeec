/*
 * Implements the worker's assisted factory by passing the runtime Context and WorkerParameters to
 * UpdateCheckWorker_Factory, which adds the injected coordinator and self-update manager. Both
 * static methods wrap a new implementation in an InstanceFactory. One returns it as a javax.inject
 * Provider and the other as Dagger's internal Provider.
 */
package com.sollaren.androidremotecontrolmcp.services.update;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class UpdateCheckWorker_AssistedFactory_Impl implements UpdateCheckWorker_AssistedFactory {
  private final UpdateCheckWorker_Factory delegateFactory;

  UpdateCheckWorker_AssistedFactory_Impl(UpdateCheckWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public UpdateCheckWorker create(Context context, WorkerParameters parameters) {
    // Each call builds a separate worker; this class keeps no state beyond the delegate factory.
    return delegateFactory.get(context, parameters);
  }

  public static Provider<UpdateCheckWorker_AssistedFactory> create(
      UpdateCheckWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UpdateCheckWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<UpdateCheckWorker_AssistedFactory> createFactoryProvider(
      UpdateCheckWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UpdateCheckWorker_AssistedFactory_Impl(delegateFactory));
  }
}
