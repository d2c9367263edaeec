package com.sollaren.androidremotecontrolmcp.services.power

import android.content.Context
import android.os.PowerManager

/**
 * Whether the system exempts this app from battery optimization. Top-level so that code without
 * an injected [BatteryOptimizationManager] (setup checks, services) reads the same answer.
 */
fun isIgnoringBatteryOptimizations(context: Context): Boolean =
    context.getSystemService(PowerManager::class.java)?.isIgnoringBatteryOptimizations(context.packageName) == true
