package com.sollaren.androidremotecontrolmcp.privacy.detectors

import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig.Category
import com.sollaren.androidremotecontrolmcp.privacy.PiiSpan
import javax.inject.Inject

/** E-mail addresses: a local part, `@`, and a domain with a dot-separated top level of letters. */
class EmailDetector
    @Inject
    constructor() {
        fun detect(text: String): List<PiiSpan> =
            EMAIL.findAll(text).map { PiiSpan(it.range.first, it.range.last + 1, Category.EMAILS, "EMAIL") }.toList()

        private companion object {
            val EMAIL = Regex("""(?<![\w.%+-])[\w.%+-]+@(?:[A-Za-z0-9-]+\.)+[A-Za-z]{2,}(?![\w-])""")
        }
    }
