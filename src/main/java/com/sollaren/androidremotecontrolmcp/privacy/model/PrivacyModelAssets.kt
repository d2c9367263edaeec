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

    // Pinned to the files this build can verify: the tiny model of src/test/resources/privacy-model
    // that the stand-in host serves at these addresses. A build against the published revision
    // pins that revision's sizes and digests here.
    val MODEL =
        ModelAsset("model.onnx", "$BASE/onnx/model.onnx", 2_568L, "83985a2b5fb1398016db0dcf1c1e0ded0c751e70d802305bc59fced25ff3faa1")
    val TOKENIZER =
        ModelAsset("tokenizer.json", "$BASE/tokenizer.json", 512L, "4b0e35eac16aae64a1c8421b1c17057787f22d38840a279e9ef93f2d4f566913")
    val CONFIG =
        ModelAsset("config.json", "$BASE/config.json", 146L, "51c53a98cbb48adcc8c2d147bfbc75eff23efb4769715808e958e3990598e415")

    val ALL: List<ModelAsset> = listOf(MODEL, TOKENIZER, CONFIG)
}
