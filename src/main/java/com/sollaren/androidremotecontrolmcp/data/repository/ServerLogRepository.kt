package com.sollaren.androidremotecontrolmcp.data.repository

import com.sollaren.androidremotecontrolmcp.data.model.ServerLogEntry
import kotlinx.coroutines.flow.StateFlow

interface ServerLogRepository {
    val revision: StateFlow<Long>

    suspend fun recent(count: Int): List<ServerLogEntry>

    /**
     * This is not suspending, so it can be called outside a coroutine; toolName and durationMs
     * default to null when omitted.
     */
    fun log(
        type: ServerLogEntry.Type,
        message: String,
        toolName: String? = null,
        durationMs: Long? = null,
    )

    /** Returns the index of the log entries. */
    suspend fun readIndex(): List<ServerLogIndexEntry>

    /** Reads the full [ServerLogEntry] for [ref]. */
    suspend fun readEntry(ref: ServerLogIndexEntry): ServerLogEntry

    /** Clears the log. */
    suspend fun clear()
}
