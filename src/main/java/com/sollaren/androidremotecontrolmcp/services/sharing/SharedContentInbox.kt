package com.sollaren.androidremotecontrolmcp.services.sharing

import com.sollaren.androidremotecontrolmcp.services.storage.FileBytesResult
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One share into the app. The files are copied when shared, because the sender's URI grant ends
 * with the receiving activity.
 */
data class SharedItem(
    val text: String?,
    val subject: String?,
    val files: List<FileBytesResult>,
    val receivedAt: Long,
)

/** What the user shares into the app waits here until the client fetches it. */
interface SharedContentInbox {
    fun add(item: SharedItem)

    /** Everything waiting, oldest first; it is handed out once. */
    fun drain(): List<SharedItem>
}

/**
 * Bounded, so shares nobody fetches don't grow without end: the oldest goes first. One instance
 * serves the share activity and the tool.
 */
@Singleton
class SharedContentInboxImpl
    @Inject
    constructor() : SharedContentInbox {
        private val items = ArrayDeque<SharedItem>()

        @Synchronized
        override fun add(item: SharedItem) {
            if (items.size == MAX_ITEMS) items.removeFirst()
            items.addLast(item)
        }

        @Synchronized
        override fun drain(): List<SharedItem> = items.toList().also { items.clear() }

        private companion object {
            const val MAX_ITEMS = 20
        }
    }
