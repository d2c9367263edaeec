package com.sollaren.androidremotecontrolmcp.data.repository

import com.sollaren.androidremotecontrolmcp.data.model.ServerLogEntry

/**
 * Where one log entry lies: line [line] of segment file [segmentSeq]. The log screen lists these
 * and reads whole entries only as it shows them.
 */
data class ServerLogIndexEntry(
    val id: String,
    val segmentSeq: Int,
    val line: Int,
    val timestamp: Long,
    val type: ServerLogEntry.Type,
)
