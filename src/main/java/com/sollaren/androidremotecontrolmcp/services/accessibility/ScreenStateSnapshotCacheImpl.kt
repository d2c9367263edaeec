package com.sollaren.androidremotecontrolmcp.services.accessibility

import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject

/** [ScreenStateSnapshotCache] in one atomic reference: tool calls may run concurrently. */
class ScreenStateSnapshotCacheImpl @Inject constructor() : ScreenStateSnapshotCache {
    private val snapshot = AtomicReference<ScreenStateSnapshot?>(null)

    override fun get(): ScreenStateSnapshot? = snapshot.get()

    override fun put(snapshot: ScreenStateSnapshot) = this.snapshot.set(snapshot)

    override fun forget(caller: String) {
        snapshot.updateAndGet { it?.copy(sentTo = it.sentTo - caller) }
    }

    override fun invalidate() = snapshot.set(null)
}
