package com.sollaren.androidremotecontrolmcp.data.model

/** Runtime permissions that only some tool categories need. */
enum class OptionalToolPermission { CAMERA, MICROPHONE, LOCATION, NOTIFICATION_LISTENER }
