package com.sollaren.androidremotecontrolmcp.ui.screens

/**
 * Coarse state buckets for the home screen.
 */
internal enum class HomeState {
    /**
     * Adding a bucket breaks compilation of exhaustive when expressions over this enum.
     */
    CONNECTED,

    CONNECTING,

    NEEDS_SETUP,

    ERROR,
}
