package com.sollaren.androidremotecontrolmcp.services.channel

import com.sollaren.androidremotecontrolmcp.data.model.ChannelEvent

/** Geofence events for the channel, where the build has geofencing. */
interface GeofenceChannelController {
    /** Whether geofencing wants location, which makes the channel's service a location service too. */
    val locationRequested: Boolean

    fun start(onEvent: (ChannelEvent) -> Unit)

    fun stop()
}
