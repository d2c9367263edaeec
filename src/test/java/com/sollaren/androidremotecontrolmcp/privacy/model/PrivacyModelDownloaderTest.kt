package com.sollaren.androidremotecontrolmcp.privacy.model

import com.sollaren.androidremotecontrolmcp.privacy.ner.NerEntity
import com.sollaren.androidremotecontrolmcp.privacy.ner.OrtPiiModelRunner
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import stubs.PrivacyModelHost

/** The tiny test model made by `privacy-model/make_tiny_model.py`. */
internal val tinyModelDir = File(PrivacyModelHost::class.java.getResource("/privacy-model/model.onnx")!!.toURI()).parentFile!!

/** The real assets' names, served by the stand-in [host] with the tiny model's size and digest. */
internal fun servedAssets(host: PrivacyModelHost) =
    PrivacyModelAssets.ALL.map { asset ->
        val file = File(tinyModelDir, asset.fileName)
        val sha = MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
        asset.copy(url = host.url(asset.fileName), sizeBytes = file.length(), sha256 = sha)
    }

class PrivacyModelDownloaderTest {
    @get:Rule val folder = TemporaryFolder()

    private val host = PrivacyModelHost(tinyModelDir)
    private val store by lazy { PrivacyModelStore(folder.newFolder("privacy-model")) }
    private val downloader by lazy { PrivacyModelDownloader(store, Dispatchers.IO) }

    @After fun stopHost() = host.close()

    @Test
    fun `the tiny model is fetched, verified and labels a name and a city`() =
        runBlocking {
            downloader.assets = servedAssets(host)

            assertTrue(downloader.download().isSuccess)
            assertEquals(DownloadState.Completed, downloader.state.value)
            assertTrue(store.isReady())

            val runner = OrtPiiModelRunner(store, Dispatchers.Default)
            assertEquals(
                listOf(NerEntity(11, 22, "PERSON"), NerEntity(34, 38, "CITY")),
                runner.infer("My name is Alice Rossi, I live in Rome."),
            )
            runner.close()
        }

    @Test
    fun `a file whose hash is wrong is deleted and the store stays not ready`() =
        runBlocking {
            downloader.assets = servedAssets(host).map { if (it.fileName == "model.onnx") it.copy(sha256 = "0".repeat(64)) else it }

            val result = downloader.download()

            assertEquals("checksum mismatch for model.onnx", result.exceptionOrNull()?.message)
            assertEquals(DownloadState.Failed("checksum mismatch for model.onnx"), downloader.state.value)
            assertFalse(store.isReady())
            assertFalse(store.fileFor(PrivacyModelAssets.MODEL).exists())
            assertFalse(File(store.fileFor(PrivacyModelAssets.MODEL).path + ".part").exists())
        }
}
