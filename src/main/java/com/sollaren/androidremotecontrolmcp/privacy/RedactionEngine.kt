package com.sollaren.androidremotecontrolmcp.privacy

import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig
import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig.Category
import com.sollaren.androidremotecontrolmcp.privacy.ner.NerEngine
import javax.inject.Inject

/**
 * Joins the three finders (detectors, labelled context, the model) and keeps only the categories
 * the user chose. Where finds overlap, the one starting first wins, and the longer one at equal
 * starts (then the finder listed first), so a phone number inside an address never splits it.
 */
class RedactionEngine
    @Inject
    constructor(
        private val deterministicEngine: DeterministicEngine,
        private val nerEngine: NerEngine,
        private val contextExtractor: ContextExtractor,
        private val redactor: Redactor,
    ) {
        /** [useNer] is false while the model is not downloaded: names and addresses then pass. */
        suspend fun redact(
            text: String,
            config: PrivacyModeConfig,
            useNer: Boolean,
        ): String {
            if (text.isBlank()) return text
            val wantsNer = useNer && config.categories.any { it in NER_CATEGORIES }
            val spans =
                deterministicEngine.detect(text) + contextExtractor.extract(text) +
                    (if (wantsNer) nerEngine.detect(text) else emptyList())
            val kept = mutableListOf<PiiSpan>()
            spans.filter { it.category in config.categories }
                .sortedWith(compareBy<PiiSpan> { it.start }.thenByDescending { it.end })
                .forEach { span -> if (kept.isEmpty() || span.start >= kept.last().end) kept += span }
            return if (kept.isEmpty()) text else redactor.apply(text, kept, config)
        }

        private companion object {
            val NER_CATEGORIES = setOf(Category.NAMES, Category.ADDRESSES)
        }
    }
