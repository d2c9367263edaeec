package com.sollaren.androidremotecontrolmcp.services.hub

import android.content.Context
import android.util.Log
import com.sollaren.androidremotecontrolmcp.data.model.TunnelStatus
import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Registers the tunnel URL with the hub's `/pcreg` service. Signals and bearer
 * only, no content.
 *
 * Triggers only on `Connected` (never on a stopped/absent tunnel) and re-sends
 * every [TICK_MS] while connected — the liveness tick.
 *
 * No-bearer safeguard: with the bearer blank there is no phone identity for the
 * hub, so it does not register.
 *
 * A network failure retries once after [RETRY_MS]; any other rejection does NOT
 * retry.
 */
@Singleton
class TunnelRegistrar
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
        private val settingsRepository: SettingsRepository,
        private val ioDispatcher: CoroutineDispatcher,
    ) {
        /** Outcome of one registration POST — drives the retry decision. */
        internal enum class Outcome { OK, REJECTED, NETWORK_ERROR }

        /** Source of the "notify me on status changes" opt-in. */
        internal var listenerAccess: Flow<Boolean> = notificationAccess(context)

        /** Performs one registration POST; replaceable. */
        internal var send: (String, String, String, Boolean) -> Outcome = ::post

        private val client: OkHttpClient by lazy {
            OkHttpClient
                .Builder()
                .connectTimeout(CONNECT_TIMEOUT_S, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_S, TimeUnit.SECONDS)
                .build()
        }

        /**
         * The registrable state: the tunnel URL, the bearer that signs it, and the
         * validated status-listener flag.
         */
        private class Registration(
            val url: String,
            val bearer: String,
            val notify: Boolean,
        )

        /**
         * Starts observing [tunnelStatus] and (re)registering. Uses `collectLatest`,
         * so a changed registration cancels the running loop. [listenerAccess] is
         * folded in as an extra source so toggling notification access sends a fresh
         * registration, and a null registration cancels the pending tick.
         */
        fun launchIn(
            scope: CoroutineScope,
            tunnelStatus: StateFlow<TunnelStatus?>,
        ): Job =
            scope.launch(ioDispatcher) {
                /**
                 * combine emits only once every source has emitted at least once. Registration is
                 * not a data class, so the distinctUntilChanged below compares url, bearer and
                 * notify field by field. Reference equality would treat every emission as a change
                 * and restart the loop.
                 */
                combine(tunnelStatus, settingsRepository.serverConfig, settingsRepository.eventChannelConfig, listenerAccess) {
                        // The result is null when the tunnel is not Connected, when no valid
                        // endpoint yields a registrable URL, or when the bearer is blank. The
                        // first valid endpoint that yields one wins. notify needs listener access,
                        // the event channel and its notifications all enabled.
                        status, config, eventConfig, listener ->
                    (status as? TunnelStatus.Connected)
                        ?.endpoints
                        ?.filter { it.valid }
                        ?.firstNotNullOfOrNull { PhonePairing.registrableTunnelUrl(it.url) }
                        ?.takeUnless { config.bearerToken.isBlank() }
                        ?.let { Registration(it, config.bearerToken, listener && eventConfig.enabled && eventConfig.notifications.enabled) }
                }.distinctUntilChanged { a, b -> a?.url == b?.url && a?.bearer == b?.bearer && a?.notify == b?.notify }
                    .collectLatest { registration ->
                        if (registration == null) return@collectLatest
                        // A new registration from collectLatest cancels this loop at either delay,
                        // so a stale URL is never re-sent after a change.
                        while (currentCoroutineContext().isActive) {
                            val id = PhonePairing.phoneId(registration.bearer)
                            // Only a network error gets one retry; REJECTED waits for the next
                            // tick. The retry's outcome is ignored, so a second failure also just
                            // waits for the tick.
                            if (send(registration.url, id, registration.bearer, registration.notify) == Outcome.NETWORK_ERROR) {
                                delay(RETRY_MS)
                                send(registration.url, id, registration.bearer, registration.notify)
                            }
                            // TICK_MS is 10 × 60 × 1000 = 600000 ms, so a connected tunnel is
                            // re-registered every 10 minutes.
                            delay(TICK_MS)
                        }
                    }
            }

        /**
         * Signs and POSTs one registration. Returns the [Outcome] so the caller can
         * retry only the network case. 404 is treated as a success; nothing is
         * reported to the user (best-effort).
         */
        private fun post(
            url: String,
            id: String,
            bearer: String,
            notify: Boolean,
        ): Outcome {
            // The timestamp is in whole seconds, e.g. 12345678 ms becomes 12345. The same ts is
            // signed and sent in the body.
            val ts = System.currentTimeMillis() / 1000L
            val signature = PhonePairing.registrationSignature(bearer, id, url, ts)
            val payload = PhonePairing.registrationBody(id, url, ts, signature, notify)
            return try {
                val request =
                    Request
                        .Builder()
                        .url("https://hub.example/pcreg/reg")
                        .post(payload.toRequestBody(JSON_MEDIA_TYPE))
                        .build()
                // use closes the response, so its connection is released on every branch.
                client.newCall(request).execute().use { response ->
                    when (response.code) {
                        HTTP_OK -> {
                            Log.i(TAG, "Tunnel URL registered with the hub")
                            Outcome.OK
                        }
                        // 404 counts as OK, so it is neither retried nor logged.
                        HTTP_NOT_FOUND -> Outcome.OK
                        else -> {
                            Log.w(TAG, "Hub declined registration (status ${response.code})")
                            Outcome.REJECTED
                        }
                    }
                }
            } catch (e: IOException) {
                // Only the exception class name is logged, not its message.
                Log.w(TAG, "Tunnel registration network error: ${e.javaClass.simpleName}")
                // Only IOException maps here. Any other exception propagates out of the loop and
                // ends the launched job.
                Outcome.NETWORK_ERROR
            }
        }

        private companion object {
            const val TAG = "MCP:TunnelRegistrar"
            const val HTTP_OK = 200
            const val HTTP_NOT_FOUND = 404
            const val TICK_MS = 10L * 60L * 1000L
            const val RETRY_MS = 60L * 1000L
            const val CONNECT_TIMEOUT_S = 15L
            const val READ_TIMEOUT_S = 30L
            val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
        }
    }
