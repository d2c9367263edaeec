package com.sollaren.androidremotecontrolmcp.services.mcp

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import com.sollaren.androidremotecontrolmcp.mcp.HttpsMaterial
import com.sollaren.androidremotecontrolmcp.mcp.InFlightToolCalls
import com.sollaren.androidremotecontrolmcp.mcp.McpClientPresence
import com.sollaren.androidremotecontrolmcp.mcp.auth.McpAuthConfig
import com.sollaren.androidremotecontrolmcp.mcp.contentTypeOrOctetStream
import com.sollaren.androidremotecontrolmcp.mcp.installMcpBasePlugins
import com.sollaren.androidremotecontrolmcp.mcp.installMcpStatelessTransport
import com.sollaren.androidremotecontrolmcp.services.sharing.EphemeralFileLinkService
import com.sollaren.androidremotecontrolmcp.services.tunnel.TunnelListenerHost
import com.sollaren.androidremotecontrolmcp.services.tunnel.TunnelTlsContext
import com.sollaren.androidremotecontrolmcp.services.tunnel.TunnelTlsMaterial
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.install
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.connector
import io.ktor.server.engine.embeddedServer
import io.ktor.server.application.serverConfig
import io.ktor.server.engine.sslConnector
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine
import io.ktor.server.plugins.forwardedheaders.XForwardedHeaders
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import io.modelcontextprotocol.kotlin.sdk.server.Server
import kotlinx.coroutines.runBlocking

/**
 * The one MCP application every listener serves: base plugins with [auth] (the file-link prefix
 * added to its public paths, since a link's token is its only credential), the file links, the
 * OAuth routes [oauthRoutes] installs, and the stateless transport with a fresh [newServer] per
 * request, which tells [onInitialize] of each caller that starts an MCP session. Kept out of
 * McpServerService so it runs without the Hilt graph.
 */
internal fun Application.mcpApplication(
    config: ServerConfig,
    auth: McpAuthConfig.() -> Unit,
    oauthRoutes: Application.() -> Unit,
    links: EphemeralFileLinkService,
    inFlightToolCalls: InFlightToolCalls,
    presence: McpClientPresence,
    onInitialize: (callerId: String) -> Unit,
    newServer: () -> Server,
) {
    installMcpBasePlugins {
        auth()
        publicPathPrefixes = publicPathPrefixes + EphemeralFileLinkService.PATH_PREFIX
    }
    oauthRoutes()
    routing {
        get(EphemeralFileLinkService.PATH_PREFIX + "{token}") {
            val file = links.resolve(call.parameters["token"].orEmpty())
            if (file == null) call.respond(HttpStatusCode.NotFound) else call.respondBytes(file.bytes, contentTypeOrOctetStream(file.mimeType))
        }
    }
    installMcpStatelessTransport(config.publicUrlOverride, inFlightToolCalls, presence, onInitialize, newServer)
}

/** Starts Netty on [config]'s port and binding address, with HTTPS when [https] is given. */
internal fun startMcpHttpServer(
    config: ServerConfig,
    https: HttpsMaterial?,
    module: Application.() -> Unit,
): EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration> =
    embeddedServer(Netty, serverConfig { module(module) }) {
        if (https == null) {
            connector {
                host = config.bindHost
                port = config.port
            }
        } else {
            sslConnector(https.keyStore, "mcp-server", { https.keyStorePassword }, { https.keyStorePassword }) {
                host = config.bindHost
                port = config.port
            }
        }
    }.start(wait = false)

/**
 * The plain loopback listener on [port] that cloudflared or ngrok forward to, an application of
 * its own so that only its requests take their scheme, host and client address from the
 * X-Forwarded headers: each reaches it from the tunnel's agent on 127.0.0.1, which names the
 * public ones there.
 */
internal fun startMcpTunnelHttpServer(
    port: Int,
    module: Application.() -> Unit,
): EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration> =
    embeddedServer(Netty, serverConfig { module { install(XForwardedHeaders); module() } }) {
        connector {
            host = "127.0.0.1"
            this.port = port
        }
    }.start(wait = false)

/**
 * The ARC tunnel's listener: the same MCP application on loopback, behind the tunnel's own key
 * and certificate. TLS is the first handler of every channel; h2c then serves whichever protocol
 * ALPN chose, h2 by its preface or HTTP/1.1.
 */
internal class McpTunnelListenerHost(
    private val module: Application.() -> Unit,
) : TunnelListenerHost {
    @Volatile
    private var server: EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration>? = null

    override fun startTlsListener(
        material: TunnelTlsMaterial,
        pinnedPort: Int?,
        onRequest: () -> Unit,
    ): Int {
        val tls = TunnelTlsContext.create(material)
        val started =
            embeddedServer(
                Netty,
                serverConfig {
                    module {
                        intercept(ApplicationCallPipeline.Setup) { onRequest() }
                        module()
                    }
                },
            ) {
                connector {
                    host = "127.0.0.1"
                    port = pinnedPort ?: 0
                }
                enableH2c = true
                channelPipelineConfig = { addFirst(TunnelTlsContext.HANDLER_NAME, TunnelTlsContext.newHandler(tls, channel().alloc())) }
            }.start(wait = false)
        server = started
        return runBlocking { started.engine.resolvedConnectors().first().port }
    }

    override fun stopTlsListener() {
        server?.stop(0, STOP_TIMEOUT_MS)
        server = null
    }

    private companion object {
        const val STOP_TIMEOUT_MS = 1000L
    }
}
