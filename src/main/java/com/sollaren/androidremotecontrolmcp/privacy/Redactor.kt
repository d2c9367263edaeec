package com.sollaren.androidremotecontrolmcp.privacy

import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig
import javax.inject.Inject

/** Writes the replacement of every found span: its tag (REDACT) or a stable placeholder (PSEUDONYMIZE). */
class Redactor
    @Inject
    constructor(
        private val pseudonymStore: PseudonymStore,
    ) {
        /** [spans] must be sorted and must not overlap. */
        fun apply(
            text: String,
            spans: List<PiiSpan>,
            config: PrivacyModeConfig,
        ): String =
            buildString {
                var position = 0
                for (span in spans) {
                    append(text, position, span.start)
                    append(
                        when (config.mode) {
                            PrivacyModeConfig.Mode.REDACT -> "[${span.tag}]"
                            PrivacyModeConfig.Mode.PSEUDONYMIZE ->
                                pseudonymStore.placeholderFor(span.tag, text.substring(span.start, span.end), config.format)
                        },
                    )
                    position = span.end
                }
                append(text, position, text.length)
            }
    }
