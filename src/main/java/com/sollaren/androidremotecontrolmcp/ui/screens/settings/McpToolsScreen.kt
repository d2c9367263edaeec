/*
 * Lists every MCP tool with a switch for the tool and for each of its optional parameters, and
 * flags the permissions that are missing. Static tables supply the data: the parameters per tool,
 * the permission per parameter name, and the categories, which `category` builds by attaching
 * parameters from toolParams and turning an optional permission into a list. McpToolsScreen emits
 * one header per category followed by that category's tools in a LazyColumn. It passes down a
 * permission check that it rebuilds each time the lifecycle resumes. ToolRow draws one tool from a
 * ToolPermissionsConfig, treating anything not listed as disabled as switched on.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.data.model.OptionalToolPermission
import com.sollaren.androidremotecontrolmcp.data.model.ToolPermissionsConfig
import com.sollaren.androidremotecontrolmcp.ui.components.TopBarBackButton
import com.sollaren.androidremotecontrolmcp.ui.components.TopBarTitle
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.MainViewModel

/** The parameters that can be switched off, by tool, and the permission a parameter needs. */
private val toolParams =
    mapOf(
        "get_screen_state" to listOf(ParamEntry("include_screenshot", R.string.mcp_tool_param_include_screenshot)),
        "get_location" to listOf(ParamEntry("fresh_fix", R.string.mcp_tool_param_fresh_fix)),
        "save_camera_video" to listOf(ParamEntry("audio", R.string.mcp_tool_param_audio)),
    )
/**
 * Looked up by parameter name alone, so any tool parameter named "audio" is checked against the
 * microphone permission. Parameters without an entry need no permission.
 */
private val paramPermissions = mapOf("audio" to OptionalToolPermission.MICROPHONE)

/** The tools on the settings page, by category, with the permissions each category needs. */
private val toolCategories: List<Pair<ToolCategory, List<OptionalToolPermission>>> =
    listOf(
        category(R.string.mcp_tools_category_screen, "get_screen_state" to R.string.mcp_tool_get_screen_state),
        category(
            R.string.mcp_tools_category_touch,
            "tap" to R.string.mcp_tool_tap, "double_tap" to R.string.mcp_tool_double_tap, "long_press" to R.string.mcp_tool_long_press,
            "swipe" to R.string.mcp_tool_swipe, "scroll" to R.string.mcp_tool_scroll,
        ),
        category(R.string.mcp_tools_category_gestures, "pinch" to R.string.mcp_tool_pinch, "custom_gesture" to R.string.mcp_tool_custom_gesture),
        category(
            R.string.mcp_tools_category_system,
            "press_back" to R.string.mcp_tool_press_back, "press_home" to R.string.mcp_tool_press_home, "press_recents" to R.string.mcp_tool_press_recents,
            "press_key" to R.string.mcp_tool_press_key, "open_notifications" to R.string.mcp_tool_open_notifications,
            "open_quick_settings" to R.string.mcp_tool_open_quick_settings, "dismiss_keyboard" to R.string.mcp_tool_dismiss_keyboard,
        ),
        category(
            R.string.mcp_tools_category_node_actions,
            "find_nodes" to R.string.mcp_tool_find_nodes, "get_node_details" to R.string.mcp_tool_get_node_details, "click_node" to R.string.mcp_tool_click_node,
            "long_click_node" to R.string.mcp_tool_long_click_node, "tap_node" to R.string.mcp_tool_tap_node, "scroll_node" to R.string.mcp_tool_scroll_node,
            "scroll_to_node" to R.string.mcp_tool_scroll_to_node,
        ),
        category(
            R.string.mcp_tools_category_text_input,
            "type_append_text" to R.string.mcp_tool_type_append_text, "type_insert_text" to R.string.mcp_tool_type_insert_text,
            "type_replace_text" to R.string.mcp_tool_type_replace_text, "type_clear_text" to R.string.mcp_tool_type_clear_text,
        ),
        category(
            R.string.mcp_tools_category_utility,
            "wait_for_idle" to R.string.mcp_tool_wait_for_idle, "wait_for_node" to R.string.mcp_tool_wait_for_node,
            "get_clipboard" to R.string.mcp_tool_get_clipboard, "set_clipboard" to R.string.mcp_tool_set_clipboard,
        ),
        category(R.string.mcp_tools_category_app_management, "list_apps" to R.string.mcp_tool_list_apps, "open_app" to R.string.mcp_tool_open_app, "close_app" to R.string.mcp_tool_close_app),
        category(R.string.mcp_tools_category_intent, "send_intent" to R.string.mcp_tool_send_intent, "open_uri" to R.string.mcp_tool_open_uri),
        category(R.string.mcp_tools_category_location, "get_location" to R.string.mcp_tool_get_location, permission = OptionalToolPermission.LOCATION),
        category(
            R.string.mcp_tools_category_camera,
            "list_cameras" to R.string.mcp_tool_list_cameras, "list_camera_photo_resolutions" to R.string.mcp_tool_list_camera_photo_resolutions,
            "list_camera_video_resolutions" to R.string.mcp_tool_list_camera_video_resolutions, "take_camera_photo" to R.string.mcp_tool_take_camera_photo,
            "save_camera_photo" to R.string.mcp_tool_save_camera_photo, "save_camera_video" to R.string.mcp_tool_save_camera_video,
            permission = OptionalToolPermission.CAMERA,
        ),
        category(
            R.string.mcp_tools_category_file_operations,
            "list_storage_locations" to R.string.mcp_tool_list_storage_locations, "list_files" to R.string.mcp_tool_list_files, "read_file" to R.string.mcp_tool_read_file,
            "write_file" to R.string.mcp_tool_write_file, "append_file" to R.string.mcp_tool_append_file, "file_replace" to R.string.mcp_tool_file_replace,
            "delete_file" to R.string.mcp_tool_delete_file, "download_from_url" to R.string.mcp_tool_download_from_url,
        ),
        category(
            R.string.mcp_tools_category_notifications,
            "notification_list" to R.string.mcp_tool_notification_list, "notification_open" to R.string.mcp_tool_notification_open,
            "notification_dismiss" to R.string.mcp_tool_notification_dismiss, "notification_snooze" to R.string.mcp_tool_notification_snooze,
            "notification_action" to R.string.mcp_tool_notification_action, "notification_reply" to R.string.mcp_tool_notification_reply,
            permission = OptionalToolPermission.NOTIFICATION_LISTENER,
        ),
        category(R.string.mcp_tools_category_sharing, "get_shared_content" to R.string.mcp_tool_get_shared_content, "share_file_via_web" to R.string.mcp_tool_share_file_via_web),
    )

/**
 * Pairs one ToolCategory with its permissions. Each tool's parameters come from toolParams by tool
 * name, and unlisted tools get an empty list. For example, the location category gets get_location
 * with its fresh_fix parameter and a permission list of [LOCATION], while the screen category gets
 * an empty permission list. Because `tools` is a vararg that comes first, `permission` can only be
 * passed by name.
 */
private fun category(
    header: Int,
    vararg tools: Pair<String, Int>,
    permission: OptionalToolPermission? = null,
) = ToolCategory(header, tools.map { (name, label) -> ToolEntry(name, label, toolParams[name].orEmpty()) }) to listOfNotNull(permission)

/** The MCP tools page: each tool and its parameters switched on or off in the settings. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun McpToolsScreen(
    onBack: () -> Unit,
    onNavigateToPermissions: () -> Unit = {},
    viewModel: MainViewModel = hiltViewModel(),
) {
    // Captured for isOptionalPermissionGranted, which is re-created below on each resume.
    val context = LocalContext.current
    // Passed down as the State object rather than its current value.
    val perms = viewModel.toolPermissionsConfig.collectAsState()
    // Grants change in the system's screens: re-read them each time the page resumes.
    val resumes = remember { mutableIntStateOf(0) }
    // Reading the owner's lifecycle ties the resume tracking to the current screen or navigation
    // entry.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // repeatOnLifecycle runs the block every time the lifecycle reaches RESUMED and suspends while
    // it is below that state. Keying the effect on the lifecycle restarts it if the owner changes.
    // The first resume takes the count from 0 to 1.
    LaunchedEffect(lifecycle) { lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { resumes.intValue++ } }
    // Keyed on the resume count, so a new lambda is created after each resume. Rows that take the
    // lambda then recompose and query the grants again. For example, granting the camera in the
    // system settings and returning moves the count from 1 to 2, and the camera note clears.
    val isGranted: (OptionalToolPermission) -> Boolean = remember(resumes.intValue) { { isOptionalPermissionGranted(context, it) } }
    Column(Modifier.fillMaxSize()) {
        // TopAppBar is experimental in Material 3, which is why the function opts in.
        TopAppBar(title = { TopBarTitle(stringResource(R.string.settings_mcp_tools_title)) }, navigationIcon = { TopBarBackButton(onBack) })
        LazyColumn(Modifier.weight(1f).padding(horizontal = 16.dp)) {
            // The restart note is the list's first item, ahead of every category.
            item { Text(stringResource(R.string.settings_mcp_tools_restart_note), style = MaterialTheme.typography.bodySmall) }
            // This loop runs while the lazy list's content is being declared. Each category
            // contributes one header item followed by one item per tool, in table order.
            toolCategories.forEach { (category, categoryPermissions) ->
                item { SectionHeader(stringResource(category.header)) }
                val tools = category.tools
                // Items are declared by count and index over this category's tools. The key slot
                // is fed from each entry's toolName, and the same index picks the tool for
                // ToolItemContent.
                items(tools.size, ItemKeyLookup({ it.toolName }, tools), ItemContentTypeLookup(NullContentType, tools)) { index ->
                    ToolItemContent(tools, index, true, categoryPermissions, isGranted, onNavigateToPermissions, viewModel, perms)
                }
            }
        }
    }
}

/** One tool: its switch, its parameters' switches, and a note with a link when a permission is missing. */
@Composable
internal fun ToolRow(
    entry: ToolEntry,
    config: ToolPermissionsConfig,
    controlsEnabled: Boolean,
    permsGranted: Boolean,
    isGranted: (OptionalToolPermission) -> Boolean,
    onNavigateToPermissions: () -> Unit,
    onToolToggle: (String, Boolean) -> Unit,
    onParamToggle: (String, String, Boolean) -> Unit,
) {
    // A tool counts as on unless its name is in disabledTools, so a config that lists nothing
    // shows every tool enabled.
    val toolOn = entry.toolName !in config.disabledTools
    // When controlsEnabled is false, the switch is still drawn but cannot be toggled.
    SwitchRow(stringResource(entry.displayName), toolOn, { onToolToggle(entry.toolName, it) }, enabled = controlsEnabled)
    // The note appears only for a tool that is on. permsGranted is decided by the caller for the
    // tool's category.
    if (toolOn && !permsGranted) MissingPermission(R.string.settings_mcp_tools_missing_permission, onNavigateToPermissions)
    // A disabled tool hides its parameter switches. This screen leaves that tool's entry in
    // disabledParams untouched.
    if (!toolOn) return
    // A tool with no entry gets an empty set, so every one of its parameters shows as on.
    val disabledParams = config.disabledParams[entry.toolName].orEmpty()
    entry.params.forEach { param ->
        Column(Modifier.padding(start = 24.dp)) {
            val paramOn = param.paramName !in disabledParams
            SwitchRow(stringResource(param.displayName), paramOn, { onParamToggle(entry.toolName, param.paramName, it) }, enabled = controlsEnabled)
            // This check is separate from the category permissions. For example, with
            // save_camera_video on and its audio parameter on, the microphone note appears
            // whenever the microphone is not granted, even if the camera is.
            val needed = paramPermissions[param.paramName]
            if (paramOn && needed != null && !isGranted(needed)) MissingPermission(R.string.settings_mcp_tools_param_missing_permission, onNavigateToPermissions)
        }
    }
}

/**
 * A warning drawn in the theme's error colour, whose tap leads to the permissions screen through
 * the given callback.
 */
@Composable
private fun MissingPermission(
    text: Int,
    onNavigateToPermissions: () -> Unit,
) {
    TextButton(onClick = onNavigateToPermissions) { Text(stringResource(text), color = MaterialTheme.colorScheme.error) }
}
