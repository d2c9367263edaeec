/*
 * Controls privacy mode from the view model's config, download state, model availability and
 * benchmark estimate. Turning the switch on never enables directly: it raises a consent dialog,
 * and only the dialog's confirm calls enable, while turning it off calls disable at once. Below
 * the status and download progress come the mode, placeholder format and category choices. Each
 * goes through updateConfig with a copy of the config it is given, so every edit changes just one
 * field.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig.Category
import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig.Mode
import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig.PlaceholderFormat
import com.sollaren.androidremotecontrolmcp.privacy.model.DownloadState
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.PrivacyViewModel

/**
 * The map keeps insertion order, so this order sets the order of the category checkboxes; a
 * category missing here gets no row.
 */
private val categoryLabels =
    mapOf(
        Category.NAMES to R.string.privacy_category_names,
        Category.EMAILS to R.string.privacy_category_emails,
        Category.PHONES to R.string.privacy_category_phones,
        Category.ADDRESSES to R.string.privacy_category_addresses,
        Category.CARDS_IBAN to R.string.privacy_category_cards_iban,
        Category.NATIONAL_IDS to R.string.privacy_category_national_ids,
        Category.CREDENTIALS to R.string.privacy_category_credentials,
    )

/**
 * Privacy mode: turning it on asks for consent, then downloads the name and address model (its
 * progress and check shown here); how found values are replaced, and which kinds are looked for.
 */
@Composable
fun PrivacySettingsScreen(
    onBack: () -> Unit,
    viewModel: PrivacyViewModel = hiltViewModel(),
) {
    val config by viewModel.privacyConfig.collectAsStateWithLifecycle()
    val download by viewModel.downloadState.collectAsStateWithLifecycle()
    val nerAvailable by viewModel.nerAvailable.collectAsStateWithLifecycle()
    val estimate by viewModel.benchmarkEstimateSeconds.collectAsStateWithLifecycle()
    // Saved, so the consent dialog stays open across rotation.
    var consent by rememberSaveable { mutableStateOf(false) }
    SettingsPage(stringResource(R.string.settings_privacy_title), onBack) {
        // The switch reflects config.enabled only, so tapping it on leaves it off until the user
        // confirms and the config flow emits enabled.
        SwitchRow(stringResource(R.string.privacy_enable_label), config.enabled, { if (it) consent = true else viewModel.disable() })
        // Checked in order: disabled wins over everything, and a ready model wins over a failed
        // download. With no ready model and no failure, the status falls to the deterministic
        // text; a null nerAvailable counts as not ready.
        val status =
            when {
                !config.enabled -> R.string.privacy_status_disabled
                nerAvailable == true -> R.string.privacy_status_ready
                download is DownloadState.Failed -> R.string.privacy_status_unavailable
                else -> R.string.privacy_status_deterministic
            }
        Text(stringResource(status))
        // Copied to a local so the smart cast to Downloading or Failed holds inside each branch,
        // which a delegated property would not allow.
        when (val state = download) {
            is DownloadState.Downloading -> {
                Text(stringResource(R.string.privacy_download_progress, state.percent))
                // The percent is divided by 100 for the indicator, so 45 becomes 0.45.
                LinearProgressIndicator({ state.percent / 100f }, Modifier.fillMaxWidth())
            }
            DownloadState.Verifying -> Text(stringResource(R.string.privacy_download_verifying))
            is DownloadState.Failed -> Text(stringResource(R.string.privacy_download_failed, state.message), color = MaterialTheme.colorScheme.error)
            else -> Unit
        }
        if (config.enabled && nerAvailable == true) {
            // A null estimate shows the running text; otherwise it is shown with one decimal, so
            // 3.14159 seconds shows as 3.1, using the default locale's decimal separator.
            Text(estimate?.let { stringResource(R.string.privacy_benchmark_estimate, "%.1f".format(it)) } ?: stringResource(R.string.privacy_benchmark_running))
        }
        SectionHeader(stringResource(R.string.privacy_mode_header))
        ChoiceRow(stringResource(R.string.privacy_mode_pseudonymize), config.mode == Mode.PSEUDONYMIZE, { viewModel.updateConfig { it.copy(mode = Mode.PSEUDONYMIZE) } })
        ChoiceRow(stringResource(R.string.privacy_mode_redact), config.mode == Mode.REDACT, { viewModel.updateConfig { it.copy(mode = Mode.REDACT) } })
        // The placeholder format applies only to pseudonymizing, so it is hidden in redact mode
        // but kept in the config.
        if (config.mode == Mode.PSEUDONYMIZE) {
            SectionHeader(stringResource(R.string.privacy_format_header))
            ChoiceRow(stringResource(R.string.privacy_format_numbered), config.format == PlaceholderFormat.NUMBERED, { viewModel.updateConfig { it.copy(format = PlaceholderFormat.NUMBERED) } })
            ChoiceRow(stringResource(R.string.privacy_format_hashed), config.format == PlaceholderFormat.HASHED, { viewModel.updateConfig { it.copy(format = PlaceholderFormat.HASHED) } })
        }
        SectionHeader(stringResource(R.string.privacy_categories_header))
        // Adding and removing act on the config passed to updateConfig, not on the config captured
        // here, so each toggle applies to whatever categories the view model holds at that moment.
        categoryLabels.forEach { (category, label) ->
            ListItem(
                headlineContent = { Text(stringResource(label)) },
                trailingContent = {
                    Checkbox(category in config.categories, { on ->
                        viewModel.updateConfig { it.copy(categories = if (on) it.categories + category else it.categories - category) }
                    })
                },
            )
        }
        SectionHeader(stringResource(R.string.privacy_detection_rates_header))
        Text(stringResource(R.string.privacy_detection_rates_caption), style = MaterialTheme.typography.bodySmall)
        Text(stringResource(R.string.privacy_disclaimer), style = MaterialTheme.typography.bodySmall)
    }
    // Cancelling or dismissing only closes the dialog and leaves privacy mode off; confirming
    // closes it first, then calls enable.
    if (consent) {
        AlertDialog(
            onDismissRequest = { consent = false },
            title = { Text(stringResource(R.string.privacy_consent_title)) },
            text = { Text(stringResource(R.string.privacy_consent_message)) },
            confirmButton = {
                TextButton(onClick = {
                    consent = false
                    viewModel.enable()
                }) { Text(stringResource(R.string.privacy_consent_confirm)) }
            },
            dismissButton = { TextButton(onClick = { consent = false }) { Text(stringResource(R.string.privacy_consent_cancel)) } },
        )
    }
}
