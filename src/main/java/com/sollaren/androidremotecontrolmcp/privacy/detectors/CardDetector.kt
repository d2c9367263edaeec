package com.sollaren.androidremotecontrolmcp.privacy.detectors

import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig.Category
import com.sollaren.androidremotecontrolmcp.privacy.PiiSpan
import javax.inject.Inject

/**
 * Payment card numbers: 13 to 19 digits, grouped by blanks or dashes, that pass the Luhn check.
 * The check keeps order numbers, timestamps and other long digit runs out.
 */
class CardDetector
    @Inject
    constructor() {
        fun detect(text: String): List<PiiSpan> =
            CANDIDATE.findAll(text)
                .mapNotNull { match ->
                    // The match is greedy: a number after the card ("… 1111 12/27") can read as its last group.
                    listOf(match.value, match.value.dropLastWhile { it.isDigit() }.dropLast(1))
                        .firstOrNull { luhnValid(it.filter { c -> c.isDigit() }) }
                        ?.let { PiiSpan(match.range.first, match.range.first + it.length, Category.CARDS_IBAN, "CARD") }
                }.toList()

        internal companion object {
            private val CANDIDATE = Regex("""(?<![\d-])\d(?:[ -]?\d){12,18}(?![\d-])""")

            /** From the right, every second digit is doubled (9 subtracted above 9); the sum ends in 0. */
            fun luhnValid(digits: String): Boolean =
                digits.length in 13..19 &&
                    digits.reversed().withIndex().sumOf { (i, c) ->
                        val d = c.digitToInt()
                        if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
                    } % 10 == 0
        }
    }
