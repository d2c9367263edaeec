/*
 * Supplies the running device's SDK level through ApiLevelProvider, so callers can be given
 * another implementation.
 */
package com.sollaren.androidremotecontrolmcp.services.screencapture

import android.os.Build
import javax.inject.Inject

/**
 * Production implementation that delegates to [Build.VERSION.SDK_INT].
 */
class DefaultApiLevelProvider
    @Inject
    constructor() : ApiLevelProvider {
        // Read on each access.
        override val sdkInt: Int
            get() = Build.VERSION.SDK_INT
    }
