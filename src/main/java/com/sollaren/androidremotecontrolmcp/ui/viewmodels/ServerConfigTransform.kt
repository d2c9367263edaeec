/*
 * An identity function: returns the given ServerConfig unchanged and ignores the Int retry
 * attempt.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig

internal class ServerConfigTransform : suspend (
    ServerConfig,
    Int,
    ) -> ServerConfig {
    override suspend fun invoke(
        value: ServerConfig,
        retryAttempt: Int,
    ): ServerConfig = value
}
