package com.sollaren.androidremotecontrolmcp.ui.screens

/**
 * Top-level screens the user can navigate to.
 */
enum class EmagiScreen {
    /** Landing page. */
    HOME,

    /** MCP setup guide. */
    SETUP,

    /** Tunnels management. */
    SHARE,

    /** Operations log. */
    LOG,

    /** App settings. */
    SETTINGS,

    /** About page. */
    ABOUT,

    /** MCP Advanced page. */
    ADVANCED,
}
