package com.sollaren.androidremotecontrolmcp.mcp

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Istantanea thread-safe e in-memory degli MCP client attualmente connessi.
 *
 * `revision` cambia a ogni modifica, così gli osservatori possono reagire ai cambiamenti
 * senza leggere di continuo la struttura protetta da lock. Un client non è più considerato
 * connesso quando non ha richieste in corso ed è inattivo oltre [PRESENCE_TTL_MS].
 */
@Singleton
class McpClientPresence
    @Inject
    constructor() {
        private val lock = Any()
        private val byCaller = HashMap<String, Presence>()

        private val _revision = MutableStateFlow(0L)
        val revision: StateFlow<Long> = _revision.asStateFlow()

        /**
         * Registra l'inizio di una richiesta del chiamante e rimuove le voci inattive da troppo tempo.
         */
        fun onRequestStart(callerId: String, atMs: Long = System.currentTimeMillis()) {
            synchronized(lock) {
                // Pruning happens only here. With nothing in flight, entries idle over 10 minutes
                // are deleted, while those idle over 2 minutes are only hidden.
                pruneLocked(atMs)
                val presence = byCaller.getOrPut(callerId) { Presence(null, 0, atMs) }
                presence.inFlight += 1
                presence.lastActivityMs = atMs
            }
            bump()
        }

        /** Conclude una richiesta in corso del chiamante. */
        fun onRequestEnd(callerId: String, atMs: Long = System.currentTimeMillis()) {
            synchronized(lock) {
                // This return leaves the whole function, so an end for an unknown or pruned caller
                // causes no revision bump.
                val presence = byCaller[callerId] ?: return
                // The guard keeps the count at zero or above when an end has no matching start.
                if (presence.inFlight > 0) presence.inFlight -= 1
                presence.lastActivityMs = atMs
            }
            bump()
        }

        /** Memorizza un nome leggibile del client solo se non vuoto. */
        fun onClientName(callerId: String, name: String?) {
            val label = name?.trim()?.takeIf { it.isNotEmpty() } ?: return
            synchronized(lock) {
                // A name alone can create an entry with nothing in flight. It is hidden after 2
                // minutes and deleted by a later start's prune.
                val presence = byCaller.getOrPut(callerId) { Presence(null, 0, System.currentTimeMillis()) }
                presence.name = label
            }
            bump()
        }

        /** I client attualmente considerati connessi, dal più recente al meno recente. */
        fun connectedClients(nowMs: Long = System.currentTimeMillis()): List<ConnectedMcpClient> {
            synchronized(lock) {
                return byCaller.entries
                    .filterNot { (_, presence) ->
                        presence.inFlight <= 0 && nowMs - presence.lastActivityMs > PRESENCE_TTL_MS
                    }
                    .sortedByDescending { it.value.lastActivityMs }
                    .map { (callerId, presence) -> ConnectedMcpClient(callerId, presence.name) }
            }
        }

        /** Rimuove tutto lo stato di presenza. */
        fun clear() {
            synchronized(lock) { byCaller.clear() }
            bump()
        }

        private fun pruneLocked(nowMs: Long) {
            val iterator = byCaller.values.iterator()
            while (iterator.hasNext()) {
                val presence = iterator.next()
                if (presence.inFlight == 0 && nowMs - presence.lastActivityMs > RETENTION_MS) {
                    iterator.remove()
                }
            }
        }

        private fun bump() {
            // Every change yields a new number, so the StateFlow, which skips equal values, always
            // notifies collectors.
            _revision.update { it + 1L }
        }

        private class Presence(
            var name: String?,
            var inFlight: Int,
            var lastActivityMs: Long,
        )

        companion object {
            /** Dopo questa inattività senza richieste in corso, il client non è più considerato connesso. */
            const val PRESENCE_TTL_MS = 2 * 60_000L

            /** Dopo questa inattività senza richieste in corso, la voce viene rimossa. */
            private const val RETENTION_MS = 10 * 60_000L
        }
    }
