package com.sollaren.androidremotecontrolmcp.privacy

import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig
import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository
import com.sollaren.androidremotecontrolmcp.di.IoDispatcher
import com.sollaren.androidremotecontrolmcp.privacy.model.DownloadState
import com.sollaren.androidremotecontrolmcp.privacy.model.PrivacyModelDownloader
import com.sollaren.androidremotecontrolmcp.privacy.model.PrivacyModelStore
import com.sollaren.androidremotecontrolmcp.privacy.ner.OrtPiiModelRunner
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Owns privacy mode's life: the setting, the model download the user consented to, and the loaded
 * runner. The detectors protect from the moment privacy mode is on; names and addresses are added
 * once the model is downloaded and verified.
 */
@Singleton
class PrivacyModeManager
    @Inject
    constructor(
        private val settingsRepository: SettingsRepository,
        private val store: PrivacyModelStore,
        private val downloader: PrivacyModelDownloader,
        private val runner: OrtPiiModelRunner,
        @IoDispatcher private val ioDispatcher: CoroutineDispatcher,
    ) {
        val downloadState: StateFlow<DownloadState> get() = downloader.state

        suspend fun currentConfig(): PrivacyModeConfig = settingsRepository.privacyConfig.first()

        suspend fun isNerAvailable(): Boolean = withContext(ioDispatcher) { store.isReady() }

        /**
         * Turns privacy mode on (after the consent dialog), then fetches and loads the model and
         * times it for the settings' estimate. A failed download leaves the detectors working.
         */
        suspend fun enable(): Result<Unit> {
            settingsRepository.updatePrivacyConfig { it.copy(enabled = true) }
            return downloader.download().mapCatching {
                runner.load()
                settingsRepository.updatePrivacyBenchmarkEstimateSeconds(benchmark())
            }
        }

        /** Turns privacy mode off and frees the model's memory; the files stay for next time. */
        suspend fun disable() {
            settingsRepository.updatePrivacyConfig { it.copy(enabled = false) }
            runner.close()
        }

        /** Seconds one screen-sized text takes through the model on this phone. */
        private suspend fun benchmark(): Double {
            val started = System.nanoTime()
            runner.infer(BENCHMARK_TEXT)
            return (System.nanoTime() - started) / NANOS_PER_SECOND
        }

        private companion object {
            const val NANOS_PER_SECOND = 1e9
            val BENCHMARK_TEXT =
                "Hello Maria Rossi, your parcel for Via Roma 12, Milano will arrive tomorrow. " +
                    "Call John Smith at the front desk if you are not at home. ".repeat(4)
        }
    }
