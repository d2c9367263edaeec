package com.sollaren.androidremotecontrolmcp.privacy

import javax.inject.Inject

/**
 * Puts the real values back where the client writes placeholders it was shown (text to type, a
 * selector value, clipboard text), so privacy mode hides data from the client without breaking
 * what it does on the phone. Unknown placeholders and plain text stay as they are.
 */
class PlaceholderSubstitutor
    @Inject
    constructor(
        private val pseudonymStore: PseudonymStore,
    ) {
        fun substitute(value: String): String =
            PLACEHOLDER.replace(value) { pseudonymStore.originalFor(it.value) ?: it.value }

        private companion object {
            val PLACEHOLDER = Regex("""\[[A-Z_]+_[0-9a-f]+]""")
        }
    }
