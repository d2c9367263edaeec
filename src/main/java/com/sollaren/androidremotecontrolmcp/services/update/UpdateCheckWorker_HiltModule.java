/*
 * Registers the worker's assisted factory in Hilt's worker factory map under the worker's fully
 * qualified class name.
 */
package com.sollaren.androidremotecontrolmcp.services.update;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public interface UpdateCheckWorker_HiltModule {
  // A lookup by the worker's class name finds no factory unless this key equals that name exactly.
  @Binds
  @IntoMap
  @StringKey("com.sollaren.androidremotecontrolmcp.services.update.UpdateCheckWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      UpdateCheckWorker_AssistedFactory factory);
}
