package com.sollaren.androidremotecontrolmcp.services.mcp

import com.sollaren.androidremotecontrolmcp.services.notifications.NotificationProvider
import com.sollaren.androidremotecontrolmcp.services.sharing.EphemeralFileLinkService
import com.sollaren.androidremotecontrolmcp.services.sharing.SharedContentInbox

import javax.inject.Inject

/**
 * Grouped dependencies for the inbox tool family: the notification facade,
 * the shared-content inbox, and the ephemeral file link service.
 */
internal class InboxToolDeps
    /**
     * Holds no logic. The inbox tools read these three read-only properties and use whatever
     * instances the injector supplies.
     */
    @Inject
    constructor(
        val notificationProvider: NotificationProvider,
        val sharedContentInbox: SharedContentInbox,
        val ephemeralFileLinkService: EphemeralFileLinkService,
    )
