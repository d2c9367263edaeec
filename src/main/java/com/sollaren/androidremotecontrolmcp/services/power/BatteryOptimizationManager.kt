package com.sollaren.androidremotecontrolmcp.services.power

/**
 * Manager for battery optimization exemption.
 *
 * When exempted from battery optimization, the OS stops applying
 * background restrictions (DOZE, App Standby) to the app.
 *
 * The exemption cannot be revoked by the app itself; the user can
 * only grant or deny it via Android Settings. The app requests it
 * and does not attempt to revoke it.
 */
interface BatteryOptimizationManager {
    /**
     * Whether the app is currently exempted from battery optimization.
     */
    val isIgnoringBatteryOptimizations: Boolean

    /**
     * Requests the battery optimization exemption from the system.
     *
     * On FOSS builds this navigates to battery optimization settings.
     */
    fun requestExemption()
}
