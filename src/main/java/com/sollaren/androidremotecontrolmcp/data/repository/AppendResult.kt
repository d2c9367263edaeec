package com.sollaren.androidremotecontrolmcp.data.repository

/**
 * Result of appending a new entry to the index.
 *
 * @property entry The newly appended index entry.
 * @property removedSegmentSeqs Segment sequence numbers removed from the index by the append.
 */
data class AppendResult(
    val entry: ServerLogIndexEntry,
    val removedSegmentSeqs: List<Int>,
)
