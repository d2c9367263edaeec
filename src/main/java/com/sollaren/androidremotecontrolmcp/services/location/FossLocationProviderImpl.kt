package com.sollaren.androidremotecontrolmcp.services.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.sollaren.androidremotecontrolmcp.data.model.LocationData
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeoutException
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * [LocationProvider] on the platform LocationManager, so the FOSS build needs no Google Play
 * services. A missing permission fails with a [SecurityException], which the tool reports as
 * a permission error.
 */
class FossLocationProviderImpl
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
    ) : LocationProvider {
        @Suppress("MissingPermission") // checked first
        override suspend fun getLocation(freshFix: Boolean): Result<LocationData> =
            runCatching {
                if (PERMISSIONS.none { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
                    throw SecurityException("Location permission not granted. Grant it to the app in Android Settings.")
                }
                val manager = context.getSystemService(LocationManager::class.java)
                check(manager != null && LocationManagerCompat.isLocationEnabled(manager)) {
                    "Location is turned off on the device"
                }
                val enabled = PROVIDERS.filter { it in manager.allProviders && manager.isProviderEnabled(it) }
                val location =
                    if (freshFix) {
                        val provider = enabled.firstOrNull { it != LocationManager.PASSIVE_PROVIDER }
                        checkNotNull(provider) { "No location provider is enabled" }
                        withTimeoutOrNull(LocationProvider.FRESH_FIX_TIMEOUT_MS) { currentLocation(manager, provider) }
                            ?: throw TimeoutException("No location fix within ${LocationProvider.FRESH_FIX_TIMEOUT_MS} ms")
                    } else {
                        // The newest fix wins: an old precise fix says less about where the phone is now.
                        enabled.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
                            ?: throw IllegalStateException("No cached location; ask for a fresh fix")
                    }
                location.toLocationData()
            }

        @Suppress("MissingPermission")
        private suspend fun currentLocation(
            manager: LocationManager,
            provider: String,
        ): Location? =
            suspendCancellableCoroutine { continuation ->
                val signal = CancellationSignal()
                continuation.invokeOnCancellation { signal.cancel() }
                // A null fix (the provider gave up) is reported like a timeout.
                LocationManagerCompat.getCurrentLocation(manager, provider, signal, ContextCompat.getMainExecutor(context)) {
                    continuation.resume(it)
                }
            }

        private fun Location.toLocationData() =
            LocationData(
                latitude = latitude,
                longitude = longitude,
                accuracyMeters = if (hasAccuracy()) accuracy else null,
                altitudeMeters = if (hasAltitude()) altitude else null,
                timestampMs = time,
                provider = provider,
            )

        private companion object {
            val PERMISSIONS = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            val PROVIDERS =
                listOf(
                    LocationManager.GPS_PROVIDER,
                    LocationManager.NETWORK_PROVIDER,
                    LocationManager.FUSED_PROVIDER,
                    LocationManager.PASSIVE_PROVIDER,
                )
        }
    }
