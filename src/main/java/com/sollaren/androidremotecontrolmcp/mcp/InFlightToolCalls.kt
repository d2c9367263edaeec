package com.sollaren.androidremotecontrolmcp.mcp

import io.modelcontextprotocol.kotlin.sdk.types.RequestId
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Registro delle chiamate tool MCP in corso, indicizzate per CHIAMANTE e richiesta, con la
 * relativa callback di cancellazione: alla notifica `notifications/cancelled` del client si
 * invoca la callback della richiesta, se ancora in volo.
 *
 * Il chiamante fa parte della chiave perché i `RequestId` JSON-RPC sono scope-per-sessione
 * (due chiamanti diversi possono avere la stessa `1`); il trasporto pubblica il chiamante
 * una volta per sessione con [bindSession].
 *
 * Concorrenza: il lock tiene solo letture/scritture delle mappe; le callback sono invocate
 * fuori dal lock.
 */
@Singleton
class InFlightToolCalls @Inject constructor() {
    /**
     * Data class equality covers both fields, so the same request id under two callers gives two
     * separate keys.
     */
    private data class CallKey(val caller: String, val requestId: RequestId)

    /** Esito di [cancel]. [AMBIGUOUS]: più di una chiamata sotto la stessa chiave (instradamento non possibile). */
    enum class Outcome { CANCELLED, UNKNOWN, AMBIGUOUS }

    private val lock = Any()
    private val calls = LinkedHashMap<CallKey, MutableList<(String?) -> Boolean>>()
    private val sessionCallers = LinkedHashMap<String, McpCaller>()

    /** Pubblica il chiamante autenticato di [sessionId]; l'esito è la rimozione. */
    fun bindSession(sessionId: String, caller: McpCaller): () -> Unit {
        // Rebinding replaces the caller. Every returned closure removes by session id, so an older
        // closure also clears a newer binding.
        synchronized(lock) { sessionCallers[sessionId] = caller }
        return {
            synchronized(lock) { sessionCallers.remove(sessionId) }
        }
    }

    /** Il chiamante autenticato di una sessione, se pubblicato. */
    fun callerOf(sessionId: String): McpCaller? =
        synchronized(lock) { sessionCallers[sessionId] }

    /**
     * Registra [cancel] per la chiamata ([caller], [requestId]); l'esito è il de-registro,
     * che rimuove la chiave quando non restano callback.
     */
    fun track(
        caller: String,
        requestId: RequestId,
        cancel: (String?) -> Boolean,
    ): () -> Unit {
        val key = CallKey(caller, requestId)
        // A second registration of the same key appends rather than replaces, and two live entries
        // make cancel return AMBIGUOUS.
        synchronized(lock) { calls.getOrPut(key) { mutableListOf() }.add(cancel) }
        return {
            synchronized(lock) {
                val pending = calls[key]
                // Removes this exact callback instance. A repeated call finds nothing and has no
                // effect. Dropping the empty list keeps finished keys from accumulating.
                if (pending != null && pending.remove(cancel) && pending.isEmpty()) {
                    calls.remove(key)
                }
            }
        }
    }

    /**
     * Cancella la chiamata con quella [requestId] sotto il chiamante [caller]. Una sola
     * corrispondenza è instradata in modo esatto; più di una è [Outcome.AMBIGUOUS] e nessuna
     * callback viene invocata.
     */
    fun cancel(caller: String, requestId: RequestId, reason: String?): Outcome {
        val matches =
            synchronized(lock) { calls[CallKey(caller, requestId)]?.toList().orEmpty() }
        return when (matches.size) {
            0 -> Outcome.UNKNOWN
            1 -> {
                // A callback that returns false is reported as UNKNOWN, the same as no match.
                if (matches.single().invoke(reason)) Outcome.CANCELLED else Outcome.UNKNOWN
            }
            else -> Outcome.AMBIGUOUS
        }
    }
}
