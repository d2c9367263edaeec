package com.sollaren.androidremotecontrolmcp.privacy

import javax.inject.Inject

/**
 * Reads the privacy settings once per batch, so all texts of one tool result are treated alike,
 * and redacts each text with the model only when it is downloaded.
 */
class PrivacyPipelineImpl
    @Inject
    constructor(
        private val manager: PrivacyModeManager,
        private val engine: RedactionEngine,
    ) : PrivacyPipeline {
        override suspend fun process(texts: List<String?>): List<String?> {
            val config = manager.currentConfig()
            if (!config.enabled) return texts
            val useNer = manager.isNerAvailable()
            return texts.map { text -> text?.let { engine.redact(it, config, useNer) } }
        }
    }
