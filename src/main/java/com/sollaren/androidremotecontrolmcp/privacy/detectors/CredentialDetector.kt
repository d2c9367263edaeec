package com.sollaren.androidremotecontrolmcp.privacy.detectors

import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig.Category
import com.sollaren.androidremotecontrolmcp.privacy.PiiSpan
import javax.inject.Inject

/**
 * Secrets: tokens in the fixed shapes their issuers use (OpenAI-style `sk-`, GitHub `ghp_`..., AWS
 * `AKIA`, JWTs, PEM private keys), and the value after a `password=`/`token:`-style label. For a
 * labelled secret only the value is replaced, so the client still sees what the field was.
 */
class CredentialDetector
    @Inject
    constructor() {
        fun detect(text: String): List<PiiSpan> =
            TOKENS.flatMap { pattern -> pattern.findAll(text).map { span(it.range) } } +
                LABELLED.findAll(text).map { span(it.groups[1]!!.range) }

        private fun span(range: IntRange) = PiiSpan(range.first, range.last + 1, Category.CREDENTIALS, "SECRET")

        private companion object {
            val TOKENS =
                listOf(
                    Regex("""\bsk-[A-Za-z0-9_-]{20,}"""),
                    Regex("""\bgh[pousr]_[A-Za-z0-9]{36,}\b"""),
                    Regex("""\b(?:AKIA|ASIA)[0-9A-Z]{16}\b"""),
                    Regex("""\beyJ[\w-]{8,}\.eyJ[\w-]{8,}\.[\w-]{8,}"""),
                    Regex("""-----BEGIN [A-Z ]*PRIVATE KEY-----[\s\S]*?-----END [A-Z ]*PRIVATE KEY-----"""),
                )
            val LABELLED =
                Regex("""(?i)\b(?:password|passwd|pwd|passcode|secret|api[_-]?key|access[_-]?token|token)\s*[:=]\s*(\S+)""")
        }
    }
