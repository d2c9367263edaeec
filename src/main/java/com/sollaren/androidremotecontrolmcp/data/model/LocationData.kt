package com.sollaren.androidremotecontrolmcp.data.model

/** A location fix as the location tool reports it. */
data class LocationData(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float?,
    val altitudeMeters: Double?,
    val timestampMs: Long,
    val provider: String?,
)
