package com.sollaren.androidremotecontrolmcp.privacy.model

import com.sollaren.androidremotecontrolmcp.di.IoDispatcher
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.contentLength
import io.ktor.utils.io.readAvailable
import java.io.File
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.io.use
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Downloads the privacy-model assets to app-private storage managed by
 * [PrivacyModelStore], streaming each asset with Ktor
 * (`HttpStatement(...).execute { }` + `bodyAsChannel()`).
 *
 * Per asset:
 * 1. If the final file already exists with the expected size and SHA-256,
 *    it is skipped; otherwise it is downloaded from scratch.
 * 2. Stream the asset to `<file>.part`, updating a [MessageDigest] in
 *    lockstep with each chunk written.
 * 3. Compare the streamed digest against [PrivacyModelAssets.ModelAsset.sha256].
 * 4. On match: rename `<file>.part` to `<file>`. On mismatch:
 *    delete the part file, report [DownloadState.Failed], and do NOT mark
 *    the store ready.
 *
 * After the last asset verifies, writes the `.verified` marker via
 * [PrivacyModelStore.writeVerifiedMarker] and flips to
 * [DownloadState.Completed]. If any asset fails, the store is never
 * marked ready.
 */
@Singleton
@Suppress("TooGenericExceptionCaught", "SwallowedException")
class PrivacyModelDownloader
    @Inject
    constructor(
        private val store: PrivacyModelStore,
        @IoDispatcher private val ioDispatcher: CoroutineDispatcher,
    ) {
        private val _state = MutableStateFlow<DownloadState>(DownloadState.Idle)
        val state: StateFlow<DownloadState> = _state.asStateFlow()

        /**
         * Factory for the [HttpClient] used by [download]; defaults to an
         * `OkHttp`-backed client and can be replaced in tests.
         */
        internal var clientProvider: () -> HttpClient = { HttpClient(OkHttp) }

        /**
         * Assets to download; defaults to [PrivacyModelAssets.ALL] and can be
         * replaced in tests.
         */
        internal var assets: List<PrivacyModelAssets.ModelAsset> = PrivacyModelAssets.ALL

        suspend fun download(): Result<Unit> =
            withContext(ioDispatcher) {
                // A store that is already ready completes without creating a client.
                if (store.isReady()) {
                    _state.value = DownloadState.Completed
                    return@withContext Result.success(Unit)
                }
                store.clearPartialFiles()

                val client = clientProvider.invoke()
                try {
                    for (asset in assets) {
                        val destination = store.fileFor(asset)
                        // The length is checked before hashing, so a file of the wrong size is
                        // never read in full.
                        if (destination.exists() &&
                            destination.length() == asset.sizeBytes &&
                            sha256Hex(destination) == asset.sha256
                        ) {
                            continue
                        }
                        downloadAsset(client, asset, destination).onFailure { exception ->
                            _state.value = DownloadState.Failed(exception.message ?: "download failed")
                            // The first failing asset ends the run. Later assets are not fetched
                            // and the verified marker is not written.
                            return@withContext Result.failure(exception)
                        }
                    }
                    _state.value = DownloadState.Verifying
                    // The marker is reached only after every asset was either already valid or
                    // downloaded and verified.
                    store.writeVerifiedMarker()
                    _state.value = DownloadState.Completed
                    Result.success(Unit)
                } catch (e: Exception) {
                    _state.value = DownloadState.Failed(e.message ?: "download failed")
                    Result.failure(e)
                } finally {
                    // The client is closed on every exit path, including the early return on
                    // failure.
                    client.close()
                }
            }

        private suspend fun downloadAsset(
            client: HttpClient,
            asset: PrivacyModelAssets.ModelAsset,
            destination: File,
        ): Result<Unit> {
            val partFile = File(destination.parentFile, destination.name + ".part")
            return try {
                val digest = MessageDigest.getInstance("SHA-256")
                _state.value = DownloadState.Downloading(0, asset.fileName)
                client
                    .prepareGet(asset.url)
                    .execute { httpResponse ->
                        val total = httpResponse.contentLength() ?: asset.sizeBytes
                        val channel = httpResponse.bodyAsChannel()
                        val chunk = ByteArray(BUFFER_SIZE)
                        var downloaded = 0L
                        partFile.outputStream().use { out ->
                            while (!channel.isClosedForRead) {
                                val read = channel.readAvailable(chunk, 0, chunk.size)
                                // A zero-length read writes nothing and skips the digest. The loop
                                // ends only when the channel is closed for read.
                                if (read <= 0) {
                                    continue
                                }
                                out.write(chunk, 0, read)
                                // Hashing the same bytes that were written means the digest covers
                                // exactly the part file's contents.
                                digest.update(chunk, 0, read)
                                downloaded += read
                                // If there is no Content-Length, `total` falls back to
                                // `asset.sizeBytes`. For example, 32768 bytes of 65536 gives 50. A
                                // total of zero reports 0 rather than dividing by zero.
                                val percent = if (total > 0) ((downloaded * PERCENT) / total).toInt() else 0
                                _state.value = DownloadState.Downloading(percent, asset.fileName)
                            }
                        }
                    }

                _state.value = DownloadState.Verifying
                // Each byte is masked with 0xFF so negative bytes format as two hex digits instead
                // of a sign-extended value. The output is lowercase, so `asset.sha256` must be
                // lowercase hex for the comparison to match.
                val actualDigest = digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xFF) }
                if (actualDigest == asset.sha256) {
                    // `renameTo` reports failure by returning false, not by throwing, so the part
                    // file is removed here.
                    if (partFile.renameTo(destination)) {
                        Result.success(Unit)
                    } else {
                        partFile.delete()
                        Result.failure(IllegalStateException("rename failed for ${asset.fileName}"))
                    }
                } else {
                    partFile.delete()
                    Result.failure(IllegalStateException("checksum mismatch for ${asset.fileName}"))
                }
            } catch (e: Exception) {
                // Any exception during transfer or verification removes the part file before
                // returning a failure.
                partFile.delete()
                Result.failure(e)
            }
        }

        private fun sha256Hex(file: File): String {
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val chunk = ByteArray(BUFFER_SIZE)
                var read: Int
                // `read` returns -1 at end of stream, which stops the loop.
                while (input.read(chunk).also { read = it } >= 0) {
                    digest.update(chunk, 0, read)
                }
            }
            return digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xFF) }
        }

        companion object {
            private const val BUFFER_SIZE = 64 * 1024
            private const val PERCENT = 100
        }
    }
