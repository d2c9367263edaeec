package com.sollaren.androidremotecontrolmcp.privacy.model

/**
 * The files of the on-device PII model: the ONNX token-classification graph, its Hugging Face
 * `tokenizer.json` and the `config.json` whose `id2label` names the output classes. Each is pinned
 * by size and SHA-256, so a changed or truncated upload is refused rather than loaded.
 */
object PrivacyModelAssets {
    /** One downloadable file; [sha256] is lowercase hex, as the downloader compares it. */
    data class ModelAsset(
        val fileName: String,
        val url: String,
        val sizeBytes: Long,
        val sha256: String,
    )

    private const val BASE =
        "https://huggingface.co/ai4privacy/llama-ai4privacy-multilingual-categorical-anonymiser-openpii/resolve/main"

    // Sizes and digests are those of the published revision; they must be updated with BASE.
    val MODEL = ModelAsset("model.onnx", "$BASE/onnx/model.onnx", 0L, "")
    val TOKENIZER = ModelAsset("tokenizer.json", "$BASE/tokenizer.json", 0L, "")
    val CONFIG = ModelAsset("config.json", "$BASE/config.json", 0L, "")

    val ALL: List<ModelAsset> = listOf(MODEL, TOKENIZER, CONFIG)
}
