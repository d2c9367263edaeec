package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits once immediately, then every [intervalMs], forever.
 */
internal suspend fun FlowCollector<Unit>.emitConnectedClients(intervalMs: Long = 3000L) {
    emit(Unit)
    // Only cancellation of the collecting coroutine ends this loop.
    while (true) {
        delay(intervalMs)
        emit(Unit)
    }
}
