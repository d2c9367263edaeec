package com.sollaren.androidremotecontrolmcp.mcp

/**
 * Esito delle regole di validazione del listener persistito.
 */
data class ListenerSettingsCheck(
    /** Errore sull'indirizzo bind esplicito, se presente e invalido. */
    val specificAddressError: String? = null,
    /** Errore sulla porta del tunnel, se presente. */
    val tunnelPortError: String? = null,
) {
    /** Primo errore in ordine di priorità, o null se è tutto ok. */
    val startError: String?
        get() = specificAddressError ?: tunnelPortError
}
