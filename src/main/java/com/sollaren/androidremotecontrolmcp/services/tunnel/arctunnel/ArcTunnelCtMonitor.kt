package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.util.Log
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Client-side certificate-transparency (CT) monitor: it asks the public CT log index
 * whether a certificate was issued for our FQDN that commits to a public key we do NOT
 * hold. It runs only on the requests admitted by [ArcTunnelCtTrigger] and, on a match,
 * raises a "possible compromise" alert naming the offending key.
 *
 * The CT backend is CertSpotter's issuances endpoint (queried with
 * `match_wildcards=true` and `expand=dns_names`). [onRequest] rolls + throttles and runs
 * [check] detached so it never delays a tunnel request; a failed lookup is logged and
 * treated as "no data" (a network hiccup must not raise a false compromise alert).
 */
class ArcTunnelCtMonitor(
    private val deps: Deps,
    private val scope: CoroutineScope,
    private val enabled: Boolean,
    private val options: Options = Options(),
) {
    /** The monitor's collaborators, grouped together. */
    class Deps(
        val identity: ArcTunnelIdentity,
        val store: ArcTunnelIdentityStore,
        val keys: ArcTunnelKeyStore,
        val alerts: ArcTunnelCtAlerts,
    )

    /** Injectable knobs: the CertSpotter base URL, the RNG for the frequency roll, and the
     * minimum interval between checks. */
    data class Options(
        val baseUrl: String = API_BASE,
        val random: Random = Random.Default,
        val minIntervalMs: Long = ArcTunnelCtTrigger.MIN_INTERVAL_MS,
    )

    /**
     * Guards against overlapping checks: only the request that flips this from false to true
     * launches a check, and the flag stays set until that check ends.
     */
    private val inFlight = AtomicBoolean(false)
    /**
     * Seeded from the persisted checkpoint so the throttle survives a restart. It is 0 when
     * nothing is stored, so the first roll that passes runs a check at once.
     */
    private val lastCheckMs = AtomicLong(deps.store.load()?.ctLastCheckMs ?: 0L)

    /**
     * callTimeout caps each lookup end to end at TIMEOUT_S (20 s), which also bounds how long
     * inFlight stays set.
     */
    private val client =
        OkHttpClient.Builder()
            .callTimeout(TIMEOUT_S, TimeUnit.SECONDS)
            .build()

    fun close() {
        client.connectionPool.evictAll()
    }

    /** Re-arms a previously raised compromise alert after a process restart, from the
     * persisted context, without re-running a network check. */
    fun restoreAlert() {
        val identity = deps.store.load()
        val pubkey = identity?.ctAlertPubkey.orEmpty()
        if (pubkey.isNotEmpty()) {
            deps.alerts.restore(ArcTunnelCtAlert(deps.identity.fqdn(), pubkey))
        }
    }

    /**
     * Call on each client request. Cheaply rolls a fresh frequency sample and checks the
     * throttle inline (no network), and only when both pass launches a detached [check] —
     * the request proceeds regardless of the outcome. No-op while disabled.
     */
    fun onRequest() {
        // The roll is in [0, 100). With PERCENT = 1 only a 0 passes, about one request in 100.
        val roll = options.random.nextInt(ArcTunnelCtTrigger.ROLL_RANGE)
        val now = System.currentTimeMillis()
        // With a last check at t, the next check can run no earlier than t + 1_800_000 ms, and
        // only when a roll also passes.
        val due = ArcTunnelCtTrigger.shouldCheck(enabled, roll, now, lastCheckMs.get(), options.minIntervalMs)
        // The throttle is tested before the flag, so a request that isn't due never takes it.
        if (!due || !inFlight.compareAndSet(false, true)) return
        scope.launch(Dispatchers.IO) {
            try {
                check()
            } finally {
                // The flag is released in finally, so a check that throws does not block all later
                // checks.
                inFlight.set(false)
            }
        }
    }

    /** Fetches CT entries for the FQDN and alerts on any certificate issued to a key we do
     * not hold. Success (including "no unexpected entry") or a failed lookup both advance
     * the stored checkpoint + `last_check_ms`. */
    suspend fun check() {
        // Without a stored identity there is no key to compare against. The check returns without
        // advancing lastCheckMs.
        val identity = deps.store.load() ?: return
        val now = System.currentTimeMillis()
        val ours = ArcTunnelPem.publicKeySha256(deps.keys.publicKey(identity.tlsAlias))
        val entries = fetchOrEmpty(deps.identity.fqdn(), identity.ctLastId)

        // Seeded with keys already alerted on, so a known key never alerts again. Adding to it in
        // the loop makes the same key repeated within one batch raise only once.
        val knownFlagged = identity.ctFlagged.toMutableList()
        val newFlagged = mutableListOf<String>()
        val unexpected =
            entries.filter {
                // Entries with an empty key hash can't be compared, so they are skipped.
                it.pubkeySha256.isNotEmpty() && it.pubkeySha256 != ours && it.pubkeySha256 !in knownFlagged
            }
        for (entry in unexpected) {
            knownFlagged += entry.pubkeySha256
            newFlagged += entry.pubkeySha256
            Log.w(TAG, "certificate for ${deps.identity.fqdn()} issued to another key (ct id ${entry.id})")
            deps.alerts.raise(ArcTunnelCtAlert(deps.identity.fqdn(), entry.pubkeySha256))
        }
        // The last entry is taken as the newest checkpoint.
        deps.store.mergeCtCheck(entries.lastOrNull()?.id ?: identity.ctLastId, newFlagged, newFlagged.lastOrNull(), now)
        lastCheckMs.set(now)
    }

    /** Fetches the CT entries, swallowing a network/parse failure to an empty list (treated
     * as "no data") so a transient error never fabricates a compromise alert. */
    private suspend fun fetchOrEmpty(fqdn: String, after: String): List<ArcTunnelCtIssuance> =
        try {
            fetch(fqdn, after)
        } catch (e: IOException) {
            // A network hiccup is a missed check, never a false alert.
            Log.w(TAG, "certificate transparency lookup failed", e)
            emptyList()
        } catch (e: IllegalArgumentException) {
            // kotlinx.serialization's SerializationException extends IllegalArgumentException, so
            // malformed JSON ends up here.
            Log.w(TAG, "certificate transparency answer not understood: ${e.javaClass.simpleName}")
            emptyList()
        }

    /** Fetches the issuance entries for [fqdn] newer than [after] from CertSpotter (base
     * domain + wildcards, with the DNS names expanded). */
    private suspend fun fetch(fqdn: String, after: String): List<ArcTunnelCtIssuance> {
        val url =
            options.baseUrl.toHttpUrl().newBuilder()
                .addPathSegments("v1/issuances")
                .addQueryParameter("domain", fqdn)
                .addQueryParameter("match_wildcards", "true")
                .addQueryParameter("expand", "dns_names")
                .apply { if (after.isNotEmpty()) addQueryParameter("after", after) }
                .build()
        val call = client.newCall(Request.Builder().url(url).get().build())
        val (code, body) = ArcTunnelHttp.await(call)
        // A non-200 answer is turned into an IOException so fetchOrEmpty counts it as a missed
        // check rather than an alert.
        if (code != 200) throw IOException("cert spotter answered $code")
        return arcTunnelJson.decodeFromString(
            ListSerializer(ArcTunnelCtIssuance.serializer()),
            body,
        )
    }

    companion object {
        private const val API_BASE = "https://api.certspotter.com/"
        private const val TAG = "MCP:ArcTunnelCt"
        private const val TIMEOUT_S = 20L
    }
}
