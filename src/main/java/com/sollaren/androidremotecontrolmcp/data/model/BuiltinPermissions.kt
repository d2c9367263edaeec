package com.sollaren.androidremotecontrolmcp.data.model

import kotlinx.serialization.Serializable

/** Write and delete access the user granted to one built-in storage location; both start off. */
@Serializable
data class BuiltinPermissions(
    val allowWrite: Boolean = false,
    val allowDelete: Boolean = false,
)
