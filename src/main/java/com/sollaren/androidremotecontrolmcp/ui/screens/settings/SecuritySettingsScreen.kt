/*
 * Edits the server's HTTPS setting and where its certificate comes from. When HTTPS is off, the
 * page stops after the switch. Choosing the custom source opens a document picker, and its result
 * reads the chosen file's bytes and passes them, with the typed password, to the certificate
 * manager. Only a successful import switches the source to custom; a failure keeps the source and
 * shows the error message. The hostname field, shown only for the generated certificate, writes
 * through the view model, which also reports whether the hostname has an error.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.data.model.CertificateSource
import com.sollaren.androidremotecontrolmcp.mcp.CertificateManager
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.MainViewModel

/**
 * HTTPS: the switch, and the certificate: generated for the hostname, or a PKCS12 file the user
 * imports with its password (checked by [CertificateManager.importCustomCertificate]).
 */
@Composable
fun SecuritySettingsScreen(
    onBack: () -> Unit,
    viewModel: MainViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // Keeps no state of its own beyond the files it writes, so this instance acts as the app's.
    val certificates = remember { CertificateManager(context.applicationContext) }
    val config by viewModel.serverConfig.collectAsStateWithLifecycle()
    val hostname by viewModel.hostnameInput.collectAsStateWithLifecycle()
    val hostnameError by viewModel.hostnameError.collectAsStateWithLifecycle()
    // Kept with remember, so the password is not saved with the instance state and is empty after
    // recreation.
    var password by remember { mutableStateOf("") }
    var importError by remember { mutableStateOf<String?>(null) }
    val picker =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            uri ?: return@rememberLauncherForActivityResult
            // If no stream can be opened, the import stops here with no error shown.
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@rememberLauncherForActivityResult
            // On success the error is cleared before the source is set, so an old message does not
            // stay under the new choice.
            certificates.importCustomCertificate(bytes, password)
                .onSuccess { importError = null; viewModel.updateCertificateSource(CertificateSource.CUSTOM) }
                .onFailure { importError = it.message }
        }
    SettingsPage(stringResource(R.string.settings_security_title), onBack) {
        SwitchRow(stringResource(R.string.config_https_enabled_label), config.httpsEnabled, viewModel::updateHttpsEnabled)
        // Returning from the content lambda skips the rest of the column, so the certificate
        // options and any import error are hidden but not reset.
        if (!config.httpsEnabled) return@SettingsPage
        SectionHeader(stringResource(R.string.config_certificate_title))
        ChoiceRow(stringResource(R.string.config_cert_auto_generated), config.certificateSource == CertificateSource.AUTO_GENERATED, { viewModel.updateCertificateSource(CertificateSource.AUTO_GENERATED) })
        OutlinedTextField(
            password, { password = it }, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text(stringResource(R.string.config_cert_password_label)) },
            visualTransformation = PasswordVisualTransformation(),
        )
        // Picking the file imports it with the password typed above.
        ChoiceRow(stringResource(R.string.config_cert_custom), config.certificateSource == CertificateSource.CUSTOM, { picker.launch(arrayOf("application/x-pkcs12", "application/octet-stream")) })
        // An exception without a message leaves this null, so a failed import can show no text.
        importError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (config.certificateSource == CertificateSource.AUTO_GENERATED) {
            // Only the presence of a hostname error is used here, to mark the field.
            OutlinedTextField(
                hostname, viewModel::updateCertificateHostname, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text(stringResource(R.string.config_hostname_label)) }, isError = hostnameError != null,
            )
        }
    }
}
