package com.sollaren.androidremotecontrolmcp.services.channel

import com.sollaren.androidremotecontrolmcp.data.model.ChannelEvent
import javax.inject.Inject

/** This build has no geofencing: nothing is requested and no event is ever sent. */
class NoOpGeofenceChannelController
    @Inject
    constructor() : GeofenceChannelController {
        override val locationRequested: Boolean = false

        override fun start(onEvent: (ChannelEvent) -> Unit) = Unit

        override fun stop() = Unit
    }
