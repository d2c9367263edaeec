package com.sollaren.androidremotecontrolmcp.startup

import android.content.Context

/**
 * Run flavor-specific startup migrations.
 *
 * No-op in this flavor.
 */
fun runFlavorStartupMigrations(context: Context) = Unit
