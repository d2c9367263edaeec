package com.sollaren.androidremotecontrolmcp.privacy

/** What [PrivacyToolGate] runs tool output through; bound to [PrivacyPipelineImpl]. */
interface PrivacyPipeline {
    /** [texts] redacted as the privacy settings say, in the same order; nulls stay null. */
    suspend fun process(texts: List<String?>): List<String?>
}
