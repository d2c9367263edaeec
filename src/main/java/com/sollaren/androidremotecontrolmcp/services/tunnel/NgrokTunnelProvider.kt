package com.sollaren.androidremotecontrolmcp.services.tunnel

import com.dravodor.Forwarder
import com.dravodor.Session
import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import com.sollaren.androidremotecontrolmcp.data.model.TunnelEndpoint
import com.sollaren.androidremotecontrolmcp.data.model.TunnelProviderType
import com.sollaren.androidremotecontrolmcp.data.model.TunnelStatus
import java.io.IOException
import java.net.URL
import javax.inject.Inject
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * An ngrok HTTP endpoint, on the user's reserved domain when one is set, forwarding to the local
 * plain-HTTP listener. The SDK's calls block, so they run on the IO dispatcher; a thread waits on
 * the forwarder so that an endpoint ngrok closes shows as an error.
 */
class NgrokTunnelProvider
    @Inject
    constructor() : TunnelProvider {
        private val _status = MutableStateFlow<TunnelStatus>(TunnelStatus.Disconnected)
        override val status: StateFlow<TunnelStatus> = _status.asStateFlow()

        private var session: Session? = null

        /** The bound endpoint; cleared before a deliberate stop, so its end is not an error. */
        @Volatile private var forwarder: Forwarder.Endpoint? = null

        override suspend fun start(
            localPort: Int,
            config: ServerConfig,
        ) = withContext(Dispatchers.IO) {
            stop()
            if (config.ngrokAuthtoken.isBlank()) {
                _status.value = TunnelStatus.Error("The ngrok authtoken is empty")
                return@withContext
            }
            _status.value = TunnelStatus.Connecting
            try {
                val opened = Session.withAuthtoken(config.ngrokAuthtoken.trim()).connect().also { session = it }
                val endpoint = opened.httpEndpoint()
                if (config.ngrokDomain.isNotBlank()) endpoint.domain(config.ngrokDomain.trim())
                val bound = endpoint.forward(URL("http://localhost:$localPort"))
                forwarder = bound
                _status.value = TunnelStatus.Connected(listOf(TunnelEndpoint(bound.url, true)), TunnelProviderType.NGROK)
                thread(isDaemon = true, name = "ngrok") {
                    val reason = runCatching { bound.join() }.exceptionOrNull()?.message
                    if (forwarder === bound) _status.value = TunnelStatus.Error("The ngrok endpoint closed" + (reason?.let { ": $it" } ?: ""))
                }
            } catch (e: IOException) {
                close()
                _status.value = TunnelStatus.Error(e.message ?: e.javaClass.simpleName)
            }
        }

        override suspend fun stop() =
            withContext(Dispatchers.IO) {
                close()
                _status.value = TunnelStatus.Disconnected
            }

        private fun close() {
            val bound = forwarder
            forwarder = null
            runCatching { bound?.close() }
            runCatching { session?.close() }
            session = null
        }
    }
