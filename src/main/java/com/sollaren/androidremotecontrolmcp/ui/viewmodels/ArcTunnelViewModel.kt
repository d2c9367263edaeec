package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import com.sollaren.androidremotecontrolmcp.data.model.TunnelProviderType
import com.sollaren.androidremotecontrolmcp.data.repository.SettingsRepository
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelCtAlert
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelCtAlerts
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelEnrollment
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelEnrollmentState
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelEnv
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelHosts
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelRenewalState
import com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel.ArcTunnelRenewals
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The presentation layer of the Arc setup card. Exposes the editable base address, the stable handle, its
 * enrollment state, and a pending Certificate Transparency alert; turns user intent into calls on
 * [ArcTunnelEnrollment] (enroll / rotate) and settings writes.
 *
 * Settings work runs on [ioDispatcher].
 */
class ArcTunnelViewModel
    @Inject
    constructor(
        private val settingsRepository: SettingsRepository,
        private val enrollment: ArcTunnelEnrollment,
        private val renewals: ArcTunnelRenewals,
        private val ctAlerts: ArcTunnelCtAlerts,
        private val ioDispatcher: CoroutineDispatcher,
    ) : ViewModel() {
        private val _baseAddressInput = MutableStateFlow(ServerConfig.DEFAULT_ARC_TUNNEL_BASE_ADDRESS)
        val baseAddressInput: StateFlow<String> = _baseAddressInput.asStateFlow()

        private val _baseAddressValid = MutableStateFlow(true)

        /** Whether the editor's current text is an acceptable base address ([ArcTunnelHosts.isValidBaseAddress]). */
        val baseAddressValid: StateFlow<Boolean> = _baseAddressValid.asStateFlow()

        private val _url = MutableStateFlow<ArcTunnelUrlState>(ArcTunnelUrlState.Loading)

        /** The stable handle, re-read from the store whenever settings, enrollment or renewal state changes. */
        val url: StateFlow<ArcTunnelUrlState> = _url.asStateFlow()

        private val _enrollmentRequested = MutableStateFlow(false)

        /** Whether the user asked to enroll. */
        val enrollmentRequested: StateFlow<Boolean> = _enrollmentRequested.asStateFlow()

        /** Mirrors [ArcTunnelEnrollment]'s state. */
        val enrollmentState: StateFlow<ArcTunnelEnrollmentState> = enrollment.state

        /** The pending CT alert, if any. */
        val ctAlert: StateFlow<ArcTunnelCtAlert?> = ctAlerts.alert

        // The persisted base address last seen from settings — the change-detection anchor.
        @Volatile private var persistedBaseAddress: String? = null

        // The live Arc tunnel environment, kept current by the settings collector below; starts at the default
        // base address until the first settings emission.
        @Volatile private var env: ArcTunnelEnv = ArcTunnelEnv(ServerConfig.DEFAULT_ARC_TUNNEL_BASE_ADDRESS)

        init {
            viewModelScope.launch(ioDispatcher) {
                var previousSelected = false
                var ctRestored = false
                settingsRepository.serverConfig.collect { config ->
                    env = ArcTunnelEnv.from(config)

                    // persistedBaseAddress starts null, so the first emission always seeds the
                    // editor and sets the anchor that commitBaseAddress needs.
                    if (config.arcTunnelBaseAddress != persistedBaseAddress) {
                        // Re-seed the editor only when the persisted base address changes, so typing in
                        // progress is not overwritten by unrelated settings emissions.
                        persistedBaseAddress = config.arcTunnelBaseAddress
                        _baseAddressInput.value = config.arcTunnelBaseAddress
                        _baseAddressValid.value = true
                    }

                    val selected =
                        config.tunnelEnabled && config.tunnelProvider == TunnelProviderType.ARC_TUNNEL
                    // Clears only on a true-to-false transition; previousSelected starts false, so
                    // the first emission never clears a request.
                    if (previousSelected && !selected) {
                        // Leaving the Arc selection closes any open enrollment request.
                        _enrollmentRequested.value = false
                    }
                    previousSelected = selected

                    refreshUrl()

                    // Restore a saved CT alert exactly once, unless one is already shown in memory.
                    if (!ctRestored) {
                        // Set before the restore so exactly one attempt is made, even when nothing
                        // is saved.
                        ctRestored = true
                        // A saved alert must not replace one already raised in memory during this
                        // session.
                        if (ctAlerts.alert.value == null) {
                            enrollment.savedCtAlert(env)?.let(ctAlerts::restore)
                        }
                    }
                }
            }
            viewModelScope.launch(ioDispatcher) {
                // Any transition out of a non-idle enrollment state re-reads the saved handle; the initial
                // Idle emission triggers nothing.
                var previous: ArcTunnelEnrollmentState = ArcTunnelEnrollmentState.Idle
                enrollment.state.collect { current ->
                    if (previous !is ArcTunnelEnrollmentState.Idle) refreshUrl()
                    previous = current
                }
            }
            viewModelScope.launch(ioDispatcher) {
                // A finished renewal re-reads the saved handle.
                var previous: ArcTunnelRenewalState = ArcTunnelRenewalState.Idle
                renewals.state.collect { current ->
                    if (previous is ArcTunnelRenewalState.Renewing) refreshUrl()
                    previous = current
                }
            }
        }

        /**
         * Replace the base-address editor with the user's text, validating live.
         *
         * @param value The editor's full current text.
         */
        fun updateBaseAddressInput(value: String) {
            _baseAddressInput.value = value
            _baseAddressValid.value = ArcTunnelHosts.isValidBaseAddress(value)
        }

        /**
         * Persist the editor's base address on commit. Nothing is written before the persisted value is known,
         * and only a valid value that differs from the persisted one is written.
         */
        fun commitBaseAddress() {
            // Until the first settings emission the editor still shows the default, so committing
            // then would overwrite the stored base address; returning here prevents that.
            val anchor = persistedBaseAddress ?: return
            val input = _baseAddressInput.value
            // Re-validated here because the editor may hold text that failed live validation.
            if (ArcTunnelHosts.isValidBaseAddress(input) && input != anchor) {
                viewModelScope.launch(ioDispatcher) {
                    settingsRepository.updateArcTunnelBaseAddress(input)
                }
            }
        }

        /**
         * Toggle the local-only Certificate Transparency check.
         *
         * @param enabled Whether the CT check runs.
         */
        fun updateCtCheckEnabled(enabled: Boolean) {
            viewModelScope.launch(ioDispatcher) {
                settingsRepository.updateArcTunnelCtCheckEnabled(enabled)
            }
        }

        /**
         * Select the Arc provider, turn the tunnel on, then open the enrollment request.
         */
        fun enableFreeTunnel() {
            viewModelScope.launch(ioDispatcher) {
                settingsRepository.updateTunnelProvider(TunnelProviderType.ARC_TUNNEL)
                settingsRepository.updateTunnelEnabled(true)
                // Set only after both settings writes have run in this coroutine.
                _enrollmentRequested.value = true
            }
        }

        /**
         * Reopen the enrollment request.
         */
        fun requestEnrollment() {
            _enrollmentRequested.value = true
        }

        /**
         * Enroll under the on-screen base address when it validates, otherwise under the current environment.
         */
        fun enroll() {
            // Cleared right away, before the write and the enrollment request launched below run.
            _enrollmentRequested.value = false
            // Unvalidated text falls back to the environment's persisted base address.
            val base = _baseAddressInput.value
            val envForEnroll = if (ArcTunnelHosts.isValidBaseAddress(base)) {
                // copy keeps every other environment field from settings; only the base address
                // changes.
                env.copy(baseAddress = base)
            } else {
                env
            }
            viewModelScope.launch(ioDispatcher) {
                // Persist a base address that differs from the stored one before enrolling under it.
                if (envForEnroll.baseAddress != persistedBaseAddress) {
                    settingsRepository.updateArcTunnelBaseAddress(envForEnroll.baseAddress)
                }
                enrollment.requestEnroll(envForEnroll)
            }
        }

        /**
         * Drop the enrollment request and turn the tunnel off.
         */
        fun cancelEnrollment() {
            // The request closes at once; the tunnel is turned off afterwards on ioDispatcher.
            _enrollmentRequested.value = false
            viewModelScope.launch(ioDispatcher) {
                settingsRepository.updateTunnelEnabled(false)
            }
        }

        /**
         * Change the bound handle's name. Any pending CT alert is dismissed first.
         */
        fun rotateName() {
            viewModelScope.launch(ioDispatcher) {
                // The stored alert is dismissed before the in-memory one, and both before the
                // rotation starts.
                enrollment.dismissCtAlert(env)
                ctAlerts.dismiss()
                enrollment.requestRotate(env)
            }
        }

        /**
         * Dismiss the pending CT alert, both in the store and in memory.
         */
        fun dismissCtAlert() {
            viewModelScope.launch(ioDispatcher) {
                enrollment.dismissCtAlert(env)
                ctAlerts.dismiss()
            }
        }

        // Re-read the stable handle from the store — the only place the card's URL text comes from.
        private fun refreshUrl() {
            // Reads under whatever env holds now, which is the default until settings first
            // arrive.
            val savedUrl = enrollment.savedUrl(env)
            _url.value = savedUrl?.let { ArcTunnelUrlState.Enrolled(it) }
                ?: ArcTunnelUrlState.NotEnrolled
            // A saved handle means enrollment is done, so any open request is closed as well.
            if (savedUrl != null) _enrollmentRequested.value = false
        }
    }
