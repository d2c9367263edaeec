package com.sollaren.androidremotecontrolmcp.services.notifications

/** One action button of a notification; [acceptsReply] when it takes typed text. */
data class NotificationActionInfo(
    val title: String,
    val acceptsReply: Boolean,
)

/** A notification in the shade, as notification_list reports it. */
data class NotificationInfo(
    val key: String,
    val packageName: String,
    val title: String?,
    val text: String?,
    val postTimeMs: Long,
    val actions: List<NotificationActionInfo>,
)

/**
 * The notifications of all apps, through the notification listener. Without notification access
 * every call fails with a [SecurityException]; an unknown key or action index fails with an
 * [IllegalArgumentException].
 */
interface NotificationProvider {
    fun list(): Result<List<NotificationInfo>>

    /** Fires the notification's tap target. */
    fun open(key: String): Result<Unit>

    fun dismiss(key: String): Result<Unit>

    fun snooze(
        key: String,
        durationMs: Long,
    ): Result<Unit>

    /** Fires action button [actionIndex] (as listed). */
    fun performAction(
        key: String,
        actionIndex: Int,
    ): Result<Unit>

    /** Sends [text] through the reply action [actionIndex], or the first action that takes a reply. */
    fun reply(
        key: String,
        text: String,
        actionIndex: Int?,
    ): Result<Unit>
}
