package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.util.Log

import java.io.File
import java.io.IOException

/**
 * The disk record: one [ArcTunnelSavedIdentity] as JSON per environment. Keys
 * live in the [ArcTunnelKeyStore], not here, so the file holds only aliases,
 * public chains and the CT scan state. All public methods are
 * `@Synchronized`.
 *
 * **Unreadable/corrupt → treated as not enrolled** (see [load]).
 */
class ArcTunnelIdentityStore(
    root: File,
    private val hosts: ArcTunnelHosts,
    private val keys: ArcTunnelKeyStore,
) {
    /**
     * One file per envKey, so environments never share a record.
     */
    private val file = File(root, "${hosts.envKey}.json")

    /**
     * Persists the CURRENT state of [identity], carrying over the CT scan
     * state of the previously saved record.
     */
    @Synchronized
    fun save(identity: ArcTunnelIdentity) {
        val current = identity.state()
        // Calling load under the same monitor is fine because it is re-entrant. If the prior
        // record is missing or corrupt, the CT fields fall back to empty and zero.
        val prior = load()
        write(
            ArcTunnelSavedIdentity(
                name = identity.name,
                baseAddress = hosts.baseAddress,
                identityAlias = current.identityAlias,
                prevIdentityAlias = current.prevIdentityAlias,
                tlsAlias = current.tlsAlias,
                identityChain = ArcTunnelPem.chainPem(current.identityChain),
                publicChain = ArcTunnelPem.chainPem(current.publicChain),
                ca = current.caId,
                generation = current.generation,
                // Carry the prior record's CT scan state, so a rotation never
                // resets it.
                ctLastId = prior?.ctLastId ?: "",
                ctFlagged = prior?.ctFlagged ?: emptyList(),
                ctAlertPubkey = prior?.ctAlertPubkey ?: "",
                ctLastCheckMs = prior?.ctLastCheckMs ?: 0L,
            ),
        )
    }

    /**
     * Merges one CT scan's OUTCOME into the stored record WITHOUT touching the
     * enrolment fields; a null [newAlertPubkey] keeps the stored alert. Does
     * nothing when no record is stored.
     */
    @Synchronized
    fun mergeCtCheck(
        lastId: String,
        newFlagged: List<String>,
        newAlertPubkey: String?,
        checkedAtMs: Long,
    ) {
        val existing = load() ?: return
        // Flagged ids accumulate: stored [a, b] plus new [b, c] gives [a, b, c]. lastId and the
        // check time are replaced outright.
        write(
            existing.copy(
                ctLastId = lastId,
                ctFlagged = (existing.ctFlagged + newFlagged).distinct(),
                ctAlertPubkey = newAlertPubkey ?: existing.ctAlertPubkey,
                ctLastCheckMs = checkedAtMs,
            ),
        )
    }

    /** CLEARS the wrong-key alert, preserving everything else. */
    @Synchronized
    fun clearCtAlert() {
        val existing = load() ?: return
        write(existing.copy(ctAlertPubkey = ""))
    }

    /** The enrolled state, or null when not enrolled — OR when the file is unreadable/corrupt. */
    @Synchronized
    fun load(): ArcTunnelSavedIdentity? {
        if (!file.exists()) return null
        return try {
            arcTunnelJson.decodeFromString(ArcTunnelSavedIdentity.serializer(), file.readText())
        } catch (e: IOException) {
            Log.w(TAG, "unreadable identity file ${file.name}; treated as not enrolled", e)
            null
        } catch (e: IllegalArgumentException) { // SerializationException
            Log.w(TAG, "corrupt identity file ${file.name}; treated as not enrolled: ${e.javaClass.simpleName}")
            null
        }
    }

    /** Whether the stored record belongs to [identity]. */
    @Synchronized
    fun holds(identity: ArcTunnelIdentity): Boolean = load()?.name == identity.name

    /**
     * Wipes the stored identity and deletes its non-empty key aliases,
     * returning whether anything was present. Throws if the file cannot be
     * deleted.
     */
    @Synchronized
    fun forget(): Boolean {
        val current = load()
        // A corrupt file loads as null but still exists, so it is deleted and counts as present;
        // its aliases cannot be read, so no keys are deleted.
        if (current == null && !file.exists()) return false
        listOf(current?.identityAlias, current?.prevIdentityAlias, current?.tlsAlias)
            .filterNotNull()
            .filter { it.isNotEmpty() }
            .forEach(keys::deleteKey)
        // A failed delete throws IllegalStateException after the keys are already deleted.
        if (file.exists() && !file.delete()) {
            check(false) { "could not delete ${file.path}" }
        }
        return true
    }

    private fun write(saved: ArcTunnelSavedIdentity) {
        file.parentFile?.mkdirs()
        // Atomic: write a temp then rename, so a crash mid-write never leaves a
        // torn file that would then read as "not enrolled".
        val tmp = File("${file.path}.tmp")
        tmp.writeText(arcTunnelJson.encodeToString(ArcTunnelSavedIdentity.serializer(), saved))
        // On failure the temp file stays behind, and the next write overwrites it.
        check(tmp.renameTo(file)) { "could not move ${tmp.path} into place" }
    }

    private companion object {
        const val TAG = "MCP:ArcTunnelStore"
    }
}
