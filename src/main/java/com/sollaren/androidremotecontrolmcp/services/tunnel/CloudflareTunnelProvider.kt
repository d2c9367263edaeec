package com.sollaren.androidremotecontrolmcp.services.tunnel

import com.sollaren.androidremotecontrolmcp.data.model.CloudflareTunnelMode
import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import com.sollaren.androidremotecontrolmcp.data.model.TunnelEndpoint
import com.sollaren.androidremotecontrolmcp.data.model.TunnelProviderType
import com.sollaren.androidremotecontrolmcp.data.model.TunnelStatus
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Runs cloudflared as a child process and reads its log for the public address. FREE mode asks
 * for a quick tunnel with a random trycloudflare.com name, which cloudflared prints in a box;
 * TOKEN mode runs the user's named tunnel, whose hostnames live in the ingress rules set in
 * Cloudflare's dashboard, which cloudflared logs when it receives them. A route whose service is
 * not this device's [localPort][start] is reported as an invalid endpoint.
 */
class CloudflareTunnelProvider
    @Inject
    constructor(
        private val binaryResolver: CloudflaredBinaryResolver,
    ) : TunnelProvider {
        private val _status = MutableStateFlow<TunnelStatus>(TunnelStatus.Disconnected)
        override val status: StateFlow<TunnelStatus> = _status.asStateFlow()

        /** The running process; cleared before a deliberate stop, so its end is not an error. */
        private var process: Process? = null

        override suspend fun start(
            localPort: Int,
            config: ServerConfig,
        ) = withContext(Dispatchers.IO) {
            stop()
            val binary = binaryResolver.resolve()
            val named = config.cloudflareTunnelMode == CloudflareTunnelMode.TOKEN
            val failure =
                when {
                    binary == null -> "cloudflared is not available on this device"
                    named && config.cloudflareTunnelToken.isBlank() -> "The Cloudflare tunnel token is empty"
                    else -> null
                }
            if (failure != null) {
                _status.value = TunnelStatus.Error(failure)
                return@withContext
            }
            val service = "http://localhost:$localPort"
            // Extra arguments are options of the tunnel command, so they go before `run`/`--url`.
            val command =
                listOf(binary!!.path, "tunnel", "--no-autoupdate") + splitArgs(config.cloudflareTunnelExtraArgs) +
                    if (named) listOf("run") else listOf("--url", service)
            // The token goes through the environment cloudflared reads, so no process list shows it.
            val builder = ProcessBuilder(command).redirectErrorStream(true)
            if (named) builder.environment()["TUNNEL_TOKEN"] = config.cloudflareTunnelToken.trim()
            _status.value = TunnelStatus.Connecting
            val started =
                try {
                    builder.start()
                } catch (e: IOException) {
                    _status.value = TunnelStatus.Error("cloudflared could not start: ${e.message}")
                    return@withContext
                }
            synchronized(this@CloudflareTunnelProvider) { process = started }
            thread(isDaemon = true, name = "cloudflared") { watch(started, named, service) }
        }

        override suspend fun stop() =
            withContext(Dispatchers.IO) {
                val running = synchronized(this@CloudflareTunnelProvider) { process.also { process = null } }
                if (running != null) {
                    running.destroy()
                    if (!running.waitFor(STOP_WAIT_S, TimeUnit.SECONDS)) running.destroyForcibly().waitFor()
                }
                _status.value = TunnelStatus.Disconnected
            }

        /** Reads the process's log until it ends; an end that [stop] did not ask for is an error. */
        private fun watch(
            running: Process,
            named: Boolean,
            service: String,
        ) {
            var last = ""
            running.inputStream.bufferedReader().forEachLine { line ->
                if (line.isNotBlank()) last = line.trim()
                val endpoints =
                    if (named) {
                        routes(line, service)
                    } else {
                        QUICK_URL.find(line)?.groupValues?.get(1)?.let { listOf(TunnelEndpoint(it, true)) }
                    }
                if (endpoints != null) report(running, TunnelStatus.Connected(endpoints, TunnelProviderType.CLOUDFLARE))
            }
            val code = running.waitFor()
            report(running, TunnelStatus.Error("cloudflared exited with code $code" + if (last.isEmpty()) "" else ": $last"))
        }

        private fun report(
            running: Process,
            status: TunnelStatus,
        ) = synchronized(this) { if (process === running) _status.value = status }

        /**
         * The public hostnames of a named tunnel, from a line like
         * `Updated to new configuration config="{\"ingress\":[{\"hostname\":…,\"service\":…}]}"`;
         * null for any other line. An empty list means the tunnel has no public route yet.
         */
        private fun routes(
            line: String,
            service: String,
        ): List<TunnelEndpoint>? {
            val quoted = NAMED_CONFIG.find(line)?.groupValues?.get(1) ?: return null
            val config = runCatching { Json.parseToJsonElement(quoted.replace("\\\"", "\"").replace("\\\\", "\\")) }.getOrNull()
            val rules = config?.jsonObject?.get("ingress")?.jsonArray ?: return emptyList()
            return rules.mapNotNull { rule ->
                val hostname = rule.jsonObject["hostname"]?.jsonPrimitive?.content ?: return@mapNotNull null
                val target = rule.jsonObject["service"]?.jsonPrimitive?.content?.trimEnd('/')
                TunnelEndpoint("https://$hostname", target == service || target == service.replace("localhost", "127.0.0.1"))
            }
        }

        private companion object {
            const val STOP_WAIT_S = 5L

            /** The quick tunnel's address, printed alone in a box: `|  https://….trycloudflare.com  |`. */
            val QUICK_URL = Regex("""\|\s+(https?://\S+)\s+\|""")
            val NAMED_CONFIG = Regex("""Updated to new configuration config="(.*)"\s+version=""")
            val ARG = Regex(""""([^"]*)"|'([^']*)'|(\S+)""")

            /** Splits the raw extra-arguments setting like a shell would, honouring quotes. */
            fun splitArgs(raw: String): List<String> =
                ARG.findAll(raw).map { it.groupValues[1].ifEmpty { it.groupValues[2] }.ifEmpty { it.groupValues[3] } }.toList()
        }
    }
