package com.sollaren.androidremotecontrolmcp.privacy

import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig.PlaceholderFormat
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Two-way map between personal values and the placeholders that stand for them. One instance is
 * shared by [Redactor] (which hands placeholders out) and [PlaceholderSubstitutor] (which turns
 * them back when the client writes one), so the same value always gets the same placeholder.
 */
@Singleton
class PseudonymStore
    @Inject
    constructor() {
        private val placeholders = HashMap<Triple<PlaceholderFormat, String, String>, String>()
        private val originals = HashMap<String, String>()
        private val counters = HashMap<String, Int>()

        /** `[EMAIL_1]` (a counter per tag) or `[EMAIL_3f9a21c0]` (a hash of the value). */
        @Synchronized
        fun placeholderFor(
            tag: String,
            original: String,
            format: PlaceholderFormat,
        ): String =
            placeholders.getOrPut(Triple(format, tag, original)) {
                val id =
                    when (format) {
                        PlaceholderFormat.NUMBERED -> counters.merge(tag, 1, Int::plus).toString()
                        PlaceholderFormat.HASHED -> hash("$tag:$original")
                    }
                "[${tag}_$id]".also { originals[it] = original }
            }

        @Synchronized
        fun originalFor(placeholder: String): String? = originals[placeholder]

        /** Forgets every mapping, e.g. when the server stops; old placeholders then stay as typed. */
        @Synchronized
        fun clear() {
            placeholders.clear()
            originals.clear()
            counters.clear()
        }

        private fun hash(value: String): String =
            MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).take(HASH_BYTES)
                .joinToString("") { "%02x".format(it.toInt() and 0xFF) }

        private companion object {
            const val HASH_BYTES = 4
        }
    }
