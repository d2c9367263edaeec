/*
 * Declares the assisted factory type through which Hilt's WorkManager integration builds
 * UpdateCheckWorker from a runtime Context and WorkerParameters.
 */
package com.sollaren.androidremotecontrolmcp.services.update;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public interface UpdateCheckWorker_AssistedFactory extends WorkerAssistedFactory<UpdateCheckWorker> {
}
