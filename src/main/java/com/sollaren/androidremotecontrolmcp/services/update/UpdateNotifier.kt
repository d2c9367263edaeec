package com.sollaren.androidremotecontrolmcp.services.update

import com.sollaren.androidremotecontrolmcp.data.model.AvailableUpdate

/**
 * Tells the user that a newer build exists. [UpdateCheckCoordinator] calls it at most once per
 * version, so an implementation need not remember what it has shown.
 */
interface UpdateNotifier {
    fun notifyUpdateAvailable(update: AvailableUpdate)
}
