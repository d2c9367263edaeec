package com.sollaren.androidremotecontrolmcp.services.camera

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * A lightweight [LifecycleOwner] whose lifecycle is driven manually.
 *
 * The lifecycle is driven to [Lifecycle.State.RESUMED] by [start]
 * and back to [Lifecycle.State.DESTROYED] by [stop].
 */
class ServiceLifecycleOwner : LifecycleOwner {
    /**
     * createUnsafe skips the main-thread check, so start and stop may run on any thread; callers
     * must not run them concurrently.
     */
    private val lifecycleRegistry = LifecycleRegistry.createUnsafe(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Transitions the lifecycle through CREATED and STARTED to RESUMED.
     */
    fun start() {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    /**
     * Transitions the lifecycle through STARTED and CREATED to DESTROYED.
     */
    fun stop() {
        // Ending in DESTROYED lets lifecycle-aware observers of this owner release what they hold.
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }
}
