package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import kotlinx.serialization.json.Json

/**
 * The one JSON setup for the tunnel's REST bodies, control payloads, CT answers and the saved
 * identity. Unknown keys are ignored: CertSpotter issuances and server answers carry fields this
 * client does not model, and an added field must not break an older client.
 */
internal val arcTunnelJson: Json = Json { ignoreUnknownKeys = true }
