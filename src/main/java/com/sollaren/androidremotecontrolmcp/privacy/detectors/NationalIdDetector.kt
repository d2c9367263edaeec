package com.sollaren.androidremotecontrolmcp.privacy.detectors

import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig.Category
import com.sollaren.androidremotecontrolmcp.privacy.PiiSpan
import javax.inject.Inject

/**
 * National identity numbers whose format can be checked: the US Social Security number (area,
 * group and serial ranges the SSA never issues are refused) and the Italian codice fiscale (its
 * 16th character is the check letter of the first 15).
 */
class NationalIdDetector
    @Inject
    constructor() {
        fun detect(text: String): List<PiiSpan> =
            SSN.findAll(text).filter { ssnValid(it) }.map { span(it, "SSN") }.toList() +
                CODICE_FISCALE.findAll(text).filter { codiceFiscaleValid(it.value.uppercase()) }
                    .map { span(it, "TAX_ID") }.toList()

        private fun span(
            match: MatchResult,
            tag: String,
        ) = PiiSpan(match.range.first, match.range.last + 1, Category.NATIONAL_IDS, tag)

        private fun ssnValid(match: MatchResult): Boolean {
            val (area, group, serial) = match.destructured
            return area != "000" && area != "666" && !area.startsWith("9") && group != "00" && serial != "0000"
        }

        private companion object {
            val SSN = Regex("""(?<![\d-])(\d{3})-(\d{2})-(\d{4})(?![\d-])""")
            val CODICE_FISCALE = Regex("""\b[A-Za-z]{6}[0-9LMNPQRSTUVlmnpqrstuv]{2}[A-Za-z][0-9LMNPQRSTUVlmnpqrstuv]{2}[A-Za-z][0-9LMNPQRSTUVlmnpqrstuv]{3}[A-Za-z]\b""")

            /** Values of a character at an odd (1st, 3rd, ...) position; digits 0-9 share A-J's. */
            val ODD = intArrayOf(1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23)

            fun codiceFiscaleValid(code: String): Boolean {
                val sum =
                    code.take(15).withIndex().sumOf { (i, c) ->
                        val index = if (c.isDigit()) c - '0' else c - 'A'
                        if (i % 2 == 0) ODD[index] else index
                    }
                return code[15] == 'A' + sum % 26
            }
        }
    }
