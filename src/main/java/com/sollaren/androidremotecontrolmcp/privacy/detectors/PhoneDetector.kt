package com.sollaren.androidremotecontrolmcp.privacy.detectors

import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig.Category
import com.sollaren.androidremotecontrolmcp.privacy.PiiSpan
import javax.inject.Inject

/**
 * Phone numbers, international (`+` or `00`) or national, with blanks, dashes, slashes or brackets.
 * E.164 allows at most 15 digits; national numbers need at least 10, so dates and 9-digit ids
 * (SSNs, account numbers) are left.
 * Dots are not taken as separators, which keeps IP and version numbers out.
 */
class PhoneDetector
    @Inject
    constructor() {
        fun detect(text: String): List<PiiSpan> =
            CANDIDATE.findAll(text)
                .filter { match ->
                    val digits = match.value.count { it.isDigit() }
                    val international = match.value.removePrefix("(").let { it.startsWith("+") || it.startsWith("00") }
                    digits <= MAX_DIGITS && digits >= (if (international) MIN_INTERNATIONAL else MIN_NATIONAL)
                }.map { PiiSpan(it.range.first, it.range.last + 1, Category.PHONES, "PHONE") }
                .toList()

        private companion object {
            const val MAX_DIGITS = 15
            const val MIN_INTERNATIONAL = 8
            const val MIN_NATIONAL = 10
            val CANDIDATE = Regex("""(?<![\w+.])(?:\+|\(\+?)?\d[\d ()/-]{5,}\d(?!\w|\.\d)""")
        }
    }
