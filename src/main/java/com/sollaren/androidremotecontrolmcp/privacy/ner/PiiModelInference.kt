package com.sollaren.androidremotecontrolmcp.privacy.ner

/** A run of text the model tagged with one entity [label] (`B-`/`I-` prefixes removed). */
data class NerEntity(val start: Int, val end: Int, val label: String)

/** The model behind [NerEngine]; an interface so the engine does not depend on ONNX Runtime. */
interface PiiModelInference {
    /** Entities found in [text], with character offsets into it. */
    suspend fun infer(text: String): List<NerEntity>
}
