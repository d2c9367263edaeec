package com.sollaren.androidremotecontrolmcp.services.power

import android.content.Context
import android.content.Intent
import android.provider.Settings
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * FOSS implementation of [BatteryOptimizationManager].
 *
 * The [isIgnoringBatteryOptimizations] check delegates to the shared
 * [isIgnoringBatteryOptimizations] top-level function. The [requestExemption]
 * navigates to the battery optimization settings screen.
 */
class FossBatteryOptimizationManagerImpl
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
    ) : BatteryOptimizationManager {
        // Re-read on every access, so a grant made in Settings later is seen.
        override val isIgnoringBatteryOptimizations: Boolean
            get() = isIgnoringBatteryOptimizations(context)

        override fun requestExemption() {
            // The application context is not an Activity, so without FLAG_ACTIVITY_NEW_TASK
            // Android refuses to start the settings screen.
            context.startActivity(
                Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }
