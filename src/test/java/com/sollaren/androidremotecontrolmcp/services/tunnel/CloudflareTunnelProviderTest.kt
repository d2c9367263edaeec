package com.sollaren.androidremotecontrolmcp.services.tunnel

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import com.sollaren.androidremotecontrolmcp.data.model.TunnelProviderType
import com.sollaren.androidremotecontrolmcp.data.model.TunnelStatus
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CloudflareTunnelProviderTest {
    private val origin = LocalOrigin()
    private val provider = CloudflareTunnelProvider(object : CloudflaredBinaryResolver {
        override fun resolve() = File("stubs/cloudflared/cloudflared")
    })
    private val config = ServerConfig(tunnelProvider = TunnelProviderType.CLOUDFLARE, tunnelLocalPort = origin.port)

    @After fun tearDown() = runBlocking {
        provider.stop()
        origin.close()
    }

    @Test
    fun `a quick tunnel reports the printed address, carries requests to the origin and ends on stop`() =
        runBlocking {
            provider.start(origin.port, config)

            val connected = withTimeout(TIMEOUT) { provider.status.first { it !is TunnelStatus.Connecting } } as TunnelStatus.Connected
            assertEquals(TunnelProviderType.CLOUDFLARE, connected.providerType)
            val url = connected.endpoints.single().url
            assertTrue(connected.endpoints.single().valid)
            assertEquals("origin saw /mcp", fetch("$url/mcp"))

            provider.stop()
            assertEquals(TunnelStatus.Disconnected, provider.status.value)
            assertNull(fetch("$url/mcp"))
        }

    @Test
    fun `a binary that exits at once is an error carrying its last words`() =
        runBlocking {
            provider.start(origin.port, config.copy(cloudflareTunnelExtraArgs = "--protocol-typo http2"))

            val status = withTimeout(TIMEOUT) { provider.status.first { it is TunnelStatus.Error } } as TunnelStatus.Error
            assertEquals("cloudflared exited with code 1: Incorrect Usage: flag provided but not defined: --protocol-typo", status.message)
        }

    private companion object {
        const val TIMEOUT = 10_000L
    }
}
