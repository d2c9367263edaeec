package com.sollaren.androidremotecontrolmcp.services.channel

import com.sollaren.androidremotecontrolmcp.data.model.ChannelConnectionStatus
import com.sollaren.androidremotecontrolmcp.data.model.ChannelEvent
import com.sollaren.androidremotecontrolmcp.data.model.ServerLogEntry
import com.sollaren.androidremotecontrolmcp.data.repository.ServerLogRepository
import java.io.IOException
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * POSTs each event as JSON with the token as a bearer. Events that can't be delivered wait, up to
 * [MAX_PENDING], and go out in order with the next event or health check; the endpoint's state is
 * [status]. A health check with nothing waiting sends a `ping` event.
 */
@Singleton
class EventDispatcherImpl
    @Inject
    constructor(
        private val serverLog: ServerLogRepository,
    ) : EventDispatcher {
        private val client = OkHttpClient()
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        private val mutex = Mutex()
        private val pending = ArrayDeque<ChannelEvent>()
        private val _status = MutableStateFlow<ChannelConnectionStatus>(ChannelConnectionStatus.Idle)
        override val status: StateFlow<ChannelConnectionStatus> = _status.asStateFlow()

        @Volatile private var target: Pair<String, String>? = null

        override fun start(
            endpointUrl: String,
            authToken: String,
        ) {
            target = endpointUrl to authToken
            serverLog.log(ServerLogEntry.Type.CHANNEL, "Event channel targeting $endpointUrl")
            scope.launch { healthCheck() }
        }

        override fun dispatch(event: ChannelEvent) {
            scope.launch {
                mutex.withLock {
                    if (pending.size == MAX_PENDING) pending.removeFirst()
                    pending.addLast(event)
                    flush()
                }
            }
        }

        override suspend fun healthCheck() {
            mutex.withLock {
                if (pending.isEmpty()) pending.addLast(ChannelEvent("ping", Instant.now().toString(), JsonObject(emptyMap())))
                flush()
            }
        }

        override fun stop() {
            target = null
            _status.value = ChannelConnectionStatus.Idle
        }

        /** Sends the waiting events in order, stopping at the first that fails; [mutex] is held. */
        private fun flush() {
            val (url, token) = target ?: return
            while (pending.isNotEmpty()) {
                val error = post(url, token, pending.first())
                if (error != null) {
                    if (_status.value != ChannelConnectionStatus.Error(error)) {
                        serverLog.log(ServerLogEntry.Type.CHANNEL, "Event channel delivery failed: $error")
                    }
                    _status.value = ChannelConnectionStatus.Error(error)
                    return
                }
                pending.removeFirst()
                _status.value = ChannelConnectionStatus.Active
            }
        }

        private fun post(
            url: String,
            token: String,
            event: ChannelEvent,
        ): String? =
            try {
                val body = Json.encodeToString(ChannelEvent.serializer(), event).toRequestBody(JSON)
                val request = Request.Builder().url(url).header("Authorization", "Bearer $token").post(body).build()
                client.newCall(request).execute().use { if (it.isSuccessful) null else "HTTP ${it.code}" }
            } catch (e: IOException) {
                e.message ?: e.javaClass.simpleName
            } catch (e: IllegalArgumentException) {
                e.message ?: "Invalid endpoint URL"
            }

        private companion object {
            const val MAX_PENDING = 100
            val JSON = "application/json".toMediaType()
        }
    }
