/*
 * Copies each emitted ServerConfig into the view model: first the config itself, then its text
 * inputs, with numeric values turned into strings, and clears the matching validation errors. Text
 * already in those inputs is overwritten on every emission.
 */
package com.sollaren.androidremotecontrolmcp.ui.viewmodels

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig
import kotlinx.coroutines.flow.FlowCollector

internal class ServerConfigCollector(private val viewModel: MainViewModel) : FlowCollector<ServerConfig> {
    override suspend fun emit(config: ServerConfig) {
        viewModel._serverConfig.value = config
        viewModel.portInput.value = config.port.toString()
        // Each error is cleared right after its input is reset, so no message stays attached to
        // the replaced text.
        viewModel.portError.value = null
        viewModel.specificBindAddressInput.value = config.specificBindAddress
        viewModel.tunnelLocalPortInput.value = config.tunnelLocalPort.toString()
        viewModel.tunnelLocalPortError.value = null
        // Hostname, tokens, domain, extra args and device slug are copied as strings without
        // conversion.
        viewModel.hostnameInput.value = config.certificateHostname
        viewModel.hostnameError.value = null
        viewModel.ngrokAuthtokenInput.value = config.ngrokAuthtoken
        viewModel.ngrokDomainInput.value = config.ngrokDomain
        viewModel.cloudflareTokenInput.value = config.cloudflareTunnelToken
        viewModel.cloudflareExtraArgsInput.value = config.cloudflareTunnelExtraArgs
        viewModel.fileSizeLimitInput.value = config.fileSizeLimitMb.toString()
        viewModel.fileSizeLimitError.value = null
        viewModel.downloadTimeoutInput.value = config.downloadTimeoutSeconds.toString()
        viewModel.downloadTimeoutError.value = null
        viewModel.deviceSlugInput.value = config.deviceSlug
        viewModel.deviceSlugError.value = null
    }
}
