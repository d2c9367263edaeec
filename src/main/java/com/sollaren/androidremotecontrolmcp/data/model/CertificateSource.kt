package com.sollaren.androidremotecontrolmcp.data.model

/**
 * Defines how the server's certificate is sourced.
 */
enum class CertificateSource {
    AUTO_GENERATED,
    CUSTOM;

    companion object {
        /**
         * Unknown or differently cased names fall back to AUTO_GENERATED.
         */
        fun fromName(name: String): CertificateSource =
            entries.find { it.name == name } ?: AUTO_GENERATED
    }
}
