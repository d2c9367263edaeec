package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each emission overwrites every text input with the config's values and clears their errors, so
 * edits not yet in the config are discarded. Numeric fields are shown via toString, so a port of
 * 8080 becomes "8080".
 */
internal class ServerConfigCollector(private val viewModel: MainViewModel) : FlowCollector<ServerConfig> {
    override suspend fun emit(config: ServerConfig) {
        viewModel._serverConfig.value = config
        viewModel._portInput.value = config.port.toString()
        viewModel._portError.value = null
        viewModel._specificBindAddressInput.value = config.specificBindAddress
        viewModel._tunnelLocalPortInput.value = config.tunnelLocalPort.toString()
        viewModel._tunnelLocalPortError.value = null
        viewModel._hostnameInput.value = config.certificateHostname
        viewModel._hostnameError.value = null
        viewModel._ngrokAuthtokenInput.value = config.ngrokAuthtoken
        viewModel._ngrokDomainInput.value = config.ngrokDomain
        viewModel._cloudflareTokenInput.value = config.cloudflareTunnelToken
        viewModel._cloudflareExtraArgsInput.value = config.cloudflareTunnelExtraArgs
        viewModel._fileSizeLimitInput.value = config.fileSizeLimitMb.toString()
        viewModel._fileSizeLimitError.value = null
        viewModel._downloadTimeoutInput.value = config.downloadTimeoutSeconds.toString()
        viewModel._downloadTimeoutError.value = null
        viewModel._deviceSlugInput.value = config.deviceSlug
        viewModel._deviceSlugError.value = null
    }
}
