/*
 * Builds UpdateCheckWorker by combining two arguments supplied when the worker is created, the
 * Context and WorkerParameters, with an UpdateCheckCoordinator and a SelfUpdateManager taken from
 * providers. It cannot implement Factory, because get needs those runtime arguments. The assisted
 * factory implementation calls it instead.
 */
package com.sollaren.androidremotecontrolmcp.services.update;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class UpdateCheckWorker_Factory {
  private final Provider<UpdateCheckCoordinator> coordinatorProvider;

  private final Provider<SelfUpdateManager> selfUpdateManagerProvider;

  private UpdateCheckWorker_Factory(Provider<UpdateCheckCoordinator> coordinatorProvider,
      Provider<SelfUpdateManager> selfUpdateManagerProvider) {
    this.coordinatorProvider = coordinatorProvider;
    this.selfUpdateManagerProvider = selfUpdateManagerProvider;
  }

  public UpdateCheckWorker get(Context context, WorkerParameters workerParams) {
    // The runtime arguments come first and the injected ones follow, matching the worker
    // constructor; both dependencies are resolved anew for each worker.
    return newInstance(context, workerParams, coordinatorProvider.get(), selfUpdateManagerProvider.get());
  }

  public static UpdateCheckWorker_Factory create(
      Provider<UpdateCheckCoordinator> coordinatorProvider,
      Provider<SelfUpdateManager> selfUpdateManagerProvider) {
    return new UpdateCheckWorker_Factory(coordinatorProvider, selfUpdateManagerProvider);
  }

  public static UpdateCheckWorker newInstance(Context context, WorkerParameters workerParams,
      UpdateCheckCoordinator coordinator, SelfUpdateManager selfUpdateManager) {
    // Other code can build a worker directly here when all four values are already at hand.
    return new UpdateCheckWorker(context, workerParams, coordinator, selfUpdateManager);
  }
}
