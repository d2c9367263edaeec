package com.sollaren.androidremotecontrolmcp.privacy.ner

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Remembers the entities of recent texts. Screens are re-read often with the same labels, and a
 * model run costs far more than a lookup. Bounded, least recently used first out; singleton so the
 * server can clear it when it stops.
 */
@Singleton
class NerCache
    @Inject
    constructor() {
        private val entries =
            object : LinkedHashMap<String, List<NerEntity>>(MAX_ENTRIES, LOAD_FACTOR, true) {
                override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, List<NerEntity>>?) =
                    size > MAX_ENTRIES
            }

        @Synchronized
        fun get(text: String): List<NerEntity>? = entries[text]

        @Synchronized
        fun put(
            text: String,
            entities: List<NerEntity>,
        ) {
            entries[text] = entities
        }

        @Synchronized
        fun clear() = entries.clear()

        private companion object {
            const val MAX_ENTRIES = 512
            const val LOAD_FACTOR = 0.75f
        }
    }
