package com.sollaren.androidremotecontrolmcp.privacy.detectors

import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig.Category
import com.sollaren.androidremotecontrolmcp.privacy.PiiSpan
import java.math.BigInteger
import javax.inject.Inject

/**
 * IBANs, written solid or in groups of four: country code, two check digits, account part. Only
 * those that pass ISO 13616's mod-97 check count.
 */
class IbanDetector
    @Inject
    constructor() {
        fun detect(text: String): List<PiiSpan> =
            CANDIDATE.findAll(text)
                .mapNotNull { match ->
                    // The match is greedy: a word after the IBAN ("… 1332 EUR") can read as its last group.
                    listOf(match.value, match.value.substringBeforeLast(' '))
                        .firstOrNull { mod97Valid(it.filterNot { c -> c == ' ' }) }
                        ?.let { PiiSpan(match.range.first, match.range.first + it.length, Category.CARDS_IBAN, "IBAN") }
                }.toList()

        private companion object {
            val CANDIDATE = Regex("""\b[A-Z]{2}\d{2}(?: ?[A-Z0-9]{4}){2,7}(?: ?[A-Z0-9]{1,3})?\b""")
            val NINETY_SEVEN: BigInteger = BigInteger.valueOf(97)

            /** The first four characters move to the end, letters become 10..35, and the number mod 97 is 1. */
            fun mod97Valid(iban: String): Boolean {
                if (iban.length !in 15..34) return false
                val numeric = (iban.substring(4) + iban.take(4)).map { it.digitToInt(36) }.joinToString("")
                return BigInteger(numeric).mod(NINETY_SEVEN) == BigInteger.ONE
            }
        }
    }
