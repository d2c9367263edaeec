/*
 * Pairs a parameter name with an integer display value.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

internal data class ParamEntry(val paramName: String, val displayName: Int)
