package com.sollaren.androidremotecontrolmcp.privacy

import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig.Category
import javax.inject.Inject

/**
 * Values that have no telling shape of their own but are named by the label before them, as in
 * forms and settings screens: a PIN or CVV, an ID number after "passport" or "codice fiscale", an
 * address after "address:". Only the value is replaced; the label stays, so the screen still reads.
 */
class ContextExtractor
    @Inject
    constructor() {
        fun extract(text: String): List<PiiSpan> =
            RULES.flatMap { (pattern, category, tag) ->
                pattern.findAll(text).map { match ->
                    val value = match.groups[1]!!.range
                    PiiSpan(value.first, value.last + 1, category, tag)
                }
            }

        private companion object {
            val RULES =
                listOf(
                    Triple(
                        Regex("""(?i)\b(?:pin|cvv|cvc|otp|security code|verification code)\b\W{0,3}(\d{3,8})\b"""),
                        Category.CREDENTIALS,
                        "SECRET",
                    ),
                    Triple(
                        Regex(
                            """(?i)\b(?:ssn|social security(?: number)?|tax id|codice fiscale|passport(?: no\.?| number)?|""" +
                                """national id|id number)\W{0,3}([A-Z0-9][A-Z0-9-]{4,19})\b""",
                        ),
                        Category.NATIONAL_IDS,
                        "ID",
                    ),
                    Triple(
                        Regex("""(?i)\b(?:address|indirizzo|adresse)\s*:\s*([^\n;]{5,80})"""),
                        Category.ADDRESSES,
                        "ADDRESS",
                    ),
                )
        }
    }
