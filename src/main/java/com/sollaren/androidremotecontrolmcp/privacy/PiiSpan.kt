package com.sollaren.androidremotecontrolmcp.privacy

import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig.Category

/**
 * Personal data found at `[start, end)` of a text. [category] is what the settings switch on and
 * off; [tag] names the kind (CARD, IBAN, SSN, ...) in the placeholder that replaces it.
 */
data class PiiSpan(val start: Int, val end: Int, val category: Category, val tag: String)
