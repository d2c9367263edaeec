package com.sollaren.androidremotecontrolmcp.privacy.ner

import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig.Category
import com.sollaren.androidremotecontrolmcp.privacy.PiiSpan
import javax.inject.Inject

/**
 * Finds what only a model can: names and addresses, which have no fixed shape. The model's labels
 * are mapped to the settings' categories; labels with no category here are dropped, since the
 * detectors check those values (cards, IBANs, ...) more strictly.
 */
class NerEngine
    @Inject
    constructor(
        private val inference: PiiModelInference,
        private val cache: NerCache,
    ) {
        suspend fun detect(text: String): List<PiiSpan> {
            val entities = cache.get(text) ?: inference.infer(text).also { cache.put(text, it) }
            return entities.mapNotNull { entity ->
                categoryOf(entity.label)?.let { PiiSpan(entity.start, entity.end, it, tagOf(it)) }
            }
        }

        private fun categoryOf(label: String): Category? =
            when (label.uppercase()) {
                in NAME_LABELS -> Category.NAMES
                in ADDRESS_LABELS -> Category.ADDRESSES
                else -> null
            }

        private fun tagOf(category: Category) = if (category == Category.NAMES) "NAME" else "ADDRESS"

        private companion object {
            val NAME_LABELS = setOf("PER", "PERSON", "NAME", "GIVENNAME", "SURNAME", "FIRSTNAME", "LASTNAME")
            val ADDRESS_LABELS =
                setOf("LOC", "ADDRESS", "STREET", "CITY", "ZIPCODE", "BUILDINGNUM", "SECONDARYADDRESS", "STATE")
        }
    }
