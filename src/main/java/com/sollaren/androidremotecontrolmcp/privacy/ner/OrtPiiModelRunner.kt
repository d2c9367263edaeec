package com.sollaren.androidremotecontrolmcp.privacy.ner

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import com.sollaren.androidremotecontrolmcp.di.DefaultDispatcher
import com.sollaren.androidremotecontrolmcp.privacy.model.PrivacyModelAssets
import com.sollaren.androidremotecontrolmcp.privacy.model.PrivacyModelStore
import java.nio.LongBuffer
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Runs the downloaded token-classification model with ONNX Runtime. The model, its WordPiece
 * `tokenizer.json` and the `id2label` of `config.json` are read from [store] on first use, so
 * nothing is loaded while privacy mode is off. Inference is CPU work, hence the default
 * dispatcher; one mutex serialises runs with [close], so a session is never closed mid-run.
 */
@Singleton
class OrtPiiModelRunner
    @Inject
    constructor(
        private val store: PrivacyModelStore,
        @DefaultDispatcher private val dispatcher: CoroutineDispatcher,
    ) : PiiModelInference {
        private val mutex = Mutex()
        private var model: LoadedModel? = null

        /** Loads the model now (e.g. right after the download), so the first tool call doesn't wait. */
        suspend fun load() {
            withContext(dispatcher) { mutex.withLock { loaded() } }
        }

        suspend fun close() {
            mutex.withLock {
                model?.session?.close()
                model = null
            }
        }

        override suspend fun infer(text: String): List<NerEntity> =
            withContext(dispatcher) {
                mutex.withLock {
                    val loaded = loaded()
                    val tokens = loaded.tokenizer.tokenize(text)
                    val labels = tokens.chunked(loaded.maxTokens).flatMap { loaded.classify(it) }
                    merge(text, tokens, labels)
                }
            }

        private fun loaded(): LoadedModel {
            model?.let { return it }
            check(store.isReady()) { "privacy model is not downloaded" }
            val config = Json.parseToJsonElement(store.fileFor(PrivacyModelAssets.CONFIG).readText()).jsonObject
            val id2label = config.getValue("id2label").jsonObject
            val labels = List(id2label.size) { id2label.getValue(it.toString()).jsonPrimitive.content }
            val maxPositions = config["max_position_embeddings"]?.jsonPrimitive?.intOrNull ?: DEFAULT_MAX_POSITIONS
            val tokenizer =
                WordPieceTokenizer(Json.parseToJsonElement(store.fileFor(PrivacyModelAssets.TOKENIZER).readText()).jsonObject)
            val env = OrtEnvironment.getEnvironment()
            val session = env.createSession(store.fileFor(PrivacyModelAssets.MODEL).path)
            // Two positions stay free for the [CLS]/[SEP] pair around each chunk.
            return LoadedModel(env, session, tokenizer, labels, maxPositions - 2).also { model = it }
        }

        /**
         * Joins labelled tokens into entities: a `##` piece takes the type of the word it continues,
         * whatever its own label (models often label only a word's first piece); an `I-` (or
         * prefix-less, categorical) label continues an entity of the same type across blanks.
         */
        internal fun merge(
            text: String,
            tokens: List<Token>,
            labels: List<String>,
        ): List<NerEntity> {
            val entities = mutableListOf<NerEntity>()
            var type = OUTSIDE
            tokens.forEachIndexed { i, token ->
                if (!token.continued) type = labels[i].removePrefix("B-").removePrefix("I-")
                val last = entities.lastOrNull()
                val continues =
                    last != null && last.label == type && last.end <= token.start &&
                        (token.start == last.end || (!labels[i].startsWith("B-") && text.substring(last.end, token.start).isBlank()))
                when {
                    type == OUTSIDE -> Unit
                    continues -> entities[entities.lastIndex] = last!!.copy(end = token.end)
                    else -> entities += NerEntity(token.start, token.end, type)
                }
            }
            return entities
        }

        internal class Token(val id: Long, val start: Int, val end: Int, val continued: Boolean = false)

        private class LoadedModel(
            val env: OrtEnvironment,
            val session: OrtSession,
            val tokenizer: WordPieceTokenizer,
            val labels: List<String>,
            val maxTokens: Int,
        ) {
            /** Labels of [chunk]'s tokens: argmax of the logits, the special positions dropped. */
            fun classify(chunk: List<Token>): List<String> {
                val ids = listOfNotNull(tokenizer.cls) + chunk.map { it.id } + listOfNotNull(tokenizer.sep)
                val shape = longArrayOf(1, ids.size.toLong())
                val tensors =
                    mapOf(
                        "input_ids" to ids.toLongArray(),
                        "attention_mask" to LongArray(ids.size) { 1 },
                        "token_type_ids" to LongArray(ids.size),
                    ).filterKeys { it in session.inputNames }
                        .mapValues { OnnxTensor.createTensor(env, LongBuffer.wrap(it.value), shape) }
                try {
                    session.run(tensors).use { result ->
                        @Suppress("UNCHECKED_CAST")
                        val logits = (result.get(0).value as Array<Array<FloatArray>>)[0]
                        val offset = if (tokenizer.cls != null) 1 else 0
                        return chunk.indices.map { i ->
                            val row = logits[i + offset]
                            labels[row.indices.maxBy { row[it] }]
                        }
                    }
                } finally {
                    tensors.values.forEach { it.close() }
                }
            }
        }

        /**
         * The WordPiece model of a Hugging Face `tokenizer.json`: BERT pre-tokenisation (blanks split,
         * each punctuation mark a word), optional lowercasing, greedy longest-match sub-words.
         * Offsets point into the original text, so entities map back to it.
         */
        private class WordPieceTokenizer(json: JsonObject) {
            private val modelJson = json.getValue("model").jsonObject
            private val vocab = modelJson.getValue("vocab").jsonObject.mapValues { it.value.jsonPrimitive.content.toLong() }
            private val unk = vocab.getValue(modelJson["unk_token"]?.jsonPrimitive?.contentOrNull ?: "[UNK]")
            private val prefix = modelJson["continuing_subword_prefix"]?.jsonPrimitive?.contentOrNull ?: "##"
            private val lowercase =
                (json["normalizer"] as? JsonObject)?.get("lowercase")?.jsonPrimitive?.booleanOrNull ?: false
            val cls = vocab["[CLS]"]
            val sep = vocab["[SEP]"]

            fun tokenize(text: String): List<Token> {
                val normalized = if (lowercase) text.lowercase() else text
                // lowercase() can change the length of rare characters; offsets then fall back to
                // the unnormalised text.
                val source = if (normalized.length == text.length) normalized else text
                return WORD.findAll(source).flatMap { pieces(it.value, it.range.first) }.toList()
            }

            private fun pieces(
                word: String,
                offset: Int,
            ): List<Token> {
                fun piece(
                    from: Int,
                    to: Int,
                ) = (if (from > 0) prefix else "") + word.substring(from, to)
                val out = mutableListOf<Token>()
                var start = 0
                while (start < word.length) {
                    // A word with a part that no vocabulary entry covers becomes one unknown token.
                    val end =
                        (word.length downTo start + 1).firstOrNull { piece(start, it) in vocab }
                            ?: return listOf(Token(unk, offset, offset + word.length))
                    out += Token(vocab.getValue(piece(start, end)), offset + start, offset + end, start > 0)
                    start = end
                }
                return out
            }
        }

        private companion object {
            const val OUTSIDE = "O"
            const val DEFAULT_MAX_POSITIONS = 512
            val WORD = Regex("""[\p{L}\p{N}\p{M}]+|[^\s\p{L}\p{N}\p{M}]""")
        }
    }
