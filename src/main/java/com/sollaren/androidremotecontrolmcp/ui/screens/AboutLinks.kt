/*
 * Compile-time string constants for the About screen's outbound links. Because each is a const val
 * in an internal object, it is inlined where it is used within the module, so there is no runtime
 * state or call order to manage.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens

/**
 * URL constants used by the About screen.
 */
internal object AboutLinks {
    // License and credit pages
    const val PRIVACY_MODEL_URL =
        "https://huggingface.co/ai4privacy/llama-ai4privacy-multilingual-categorical-anonymiser-openpii"
    /**
     * This and the other repository links share one base path, so moving the repository means
     * updating all of them together.
     */
    const val THIRD_PARTY_LICENSES_URL =
        "https://github.com/example-user/android-remote-control-mcp/blob/main/THIRD_PARTY_LICENSES.md"
    const val LICENSE_URL =
        "https://github.com/example-user/android-remote-control-mcp/blob/main/LICENSE.md"

    // Attribution links
    const val DBIP_URL = "https://db-ip.com"

    // Social / project links
    const val GITHUB_URL =
        "https://github.com/example-user/android-remote-control-mcp"
    const val ISSUES_URL =
        "https://github.com/example-user/android-remote-control-mcp/issues"
    /**
     * These are plain strings with no validation; a malformed value only fails when something
     * tries to open it.
     */
    const val X_URL = "https://x.com/example_user"
    const val LINKEDIN_URL =
        "https://linkedin.com/in/example-user"
}
