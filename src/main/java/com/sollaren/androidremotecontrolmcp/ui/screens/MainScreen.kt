/*
 * Builds the app's root UI: a surface padded clear of the system's drawing insets, holding an
 * optional update banner above a NavHost. The MAIN route renders Pages. Every other route is a
 * settings sub-page, pushed by `open` and popped by `back`. The selected page lives in saveable
 * state owned by MainScreen, above the NavHost, and Pages gets it together with a setter. The view
 * models are created once here and handed down, so every page and sub-page that takes a given view
 * model works on the same instance. Moving between pages never touches the navigation stack.
 * System back on a page is handled by Pages, while back on a sub-page pops the stack.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.sollaren.androidremotecontrolmcp.ui.components.UpdateAvailableBanner
import com.sollaren.androidremotecontrolmcp.ui.screens.settings.AccessSettingsScreen
import com.sollaren.androidremotecontrolmcp.ui.screens.settings.ChannelSettingsScreen
import com.sollaren.androidremotecontrolmcp.ui.screens.settings.GeneralSettingsScreen
import com.sollaren.androidremotecontrolmcp.ui.screens.settings.McpToolsScreen
import com.sollaren.androidremotecontrolmcp.ui.screens.settings.NotificationFilterScreen
import com.sollaren.androidremotecontrolmcp.ui.screens.settings.OAuthClientsScreen
import com.sollaren.androidremotecontrolmcp.ui.screens.settings.PermissionsScreen
import com.sollaren.androidremotecontrolmcp.ui.screens.settings.PrivacySettingsScreen
import com.sollaren.androidremotecontrolmcp.ui.screens.settings.SecuritySettingsScreen
import com.sollaren.androidremotecontrolmcp.ui.screens.settings.StorageSettingsScreen
import com.sollaren.androidremotecontrolmcp.ui.screens.settings.TunnelSettingsScreen
import com.sollaren.androidremotecontrolmcp.ui.screens.settings.WifiMonitorScreen
import com.sollaren.androidremotecontrolmcp.ui.screens.settings.geofenceDestinations
import com.sollaren.androidremotecontrolmcp.ui.theme.emagiInk2
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.ArcTunnelViewModel
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.ChannelViewModel
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.LogsViewModel
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.MainViewModel
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.UpdateViewModel

// Routes of the settings sub-pages, stacked above the seven pages.
internal const val MAIN = "main"
/**
 * Each constant is both a destination key registered in MainScreen's NavHost and the argument
 * later given to `open`. Navigating to a route string that the graph does not contain makes
 * NavController throw.
 */
internal const val ACCESS = "access"
internal const val OAUTH_CLIENTS = "oauth_clients"
internal const val CHANNEL = "channel"
internal const val NOTIFICATION_FILTER = "notification_filter"
internal const val WIFI_MONITOR = "wifi_monitor"
internal const val TUNNEL = "tunnel"
internal const val GENERAL = "general"
internal const val SECURITY = "security"
internal const val TOOLS = "tools"
internal const val PERMISSIONS = "permissions"
internal const val PRIVACY = "privacy"
internal const val STORAGE = "storage"

/**
 * The app's shell: the update banner, the seven [EmagiScreen] pages, and the settings sub-pages
 * on a navigation stack above them. The view models are the activity's, shared by the pages.
 *
 * The pages themselves are in MainPages.kt: ComposableSingletons$MainScreenKt holds this file's
 * capture-free composable lambdas, so this file may add no other (the compiler would make a second
 * class of that name).
 */
@Composable
fun MainScreen(
    viewModel: MainViewModel = hiltViewModel(),
    logsViewModel: LogsViewModel = hiltViewModel(),
    updateViewModel: UpdateViewModel = hiltViewModel(),
    channelViewModel: ChannelViewModel = hiltViewModel(),
    arcTunnelViewModel: ArcTunnelViewModel = hiltViewModel(),
) {
    // Remembered here, above the NavHost, so the stack and its entries persist across
    // recompositions of the shell.
    val navController = rememberNavController()
    // rememberSaveable lets the selected page survive configuration changes. The page is plain
    // state rather than a stack entry, so switching pages adds no back-stack entries.
    var page by rememberSaveable { mutableStateOf(EmagiScreen.HOME) }
    // Null while no update is known, and then the banner is left out entirely.
    val update by updateViewModel.availableUpdate.collectAsStateWithLifecycle()
    val uriHandler = LocalUriHandler.current
    // Pops exactly one entry. The Boolean that popBackStack returns is dropped, because callers
    // expect a plain () -> Unit.
    val back: () -> Unit = { navController.popBackStack() }
    // Each call pushes a new entry on top of the current one, so back from a sub-page returns to
    // whatever opened it. For example, back from OAUTH_CLIENTS returns to ACCESS, and back from
    // there returns to MAIN.
    val open: (String) -> Unit = { navController.navigate(it) }
    Surface(Modifier.fillMaxSize()) {
        // Applied to the column so that the banner and every destination are kept clear of system
        // bars, cutouts and the keyboard.
        Column(Modifier.safeDrawingPadding()) {
            // Inside onClick, `it` is still the update from `let`, so the tap opens that update's
            // release URL through the platform URI handler.
            update?.let { UpdateAvailableBanner(it.versionName, onClick = { uriHandler.openUri(it.releaseUrl) }) }
            // weight(1f) gives the NavHost all the height left under the banner, whether or not
            // the banner is shown.
            NavHost(navController, startDestination = MAIN, modifier = Modifier.weight(1f)) {
                // The setter writes MainScreen's `page`. Because that state sits outside this
                // destination, returning from any sub-page shows the page that was selected
                // before.
                composable(MAIN) { Pages(page, { page = it }, open, viewModel, logsViewModel, updateViewModel, channelViewModel, arcTunnelViewModel) }
                composable(ACCESS) { AccessSettingsScreen(onBack = back, onNavigateClients = { open(OAUTH_CLIENTS) }) }
                composable(OAUTH_CLIENTS) { OAuthClientsScreen(onBack = back) }
                composable(CHANNEL) {
                    // Unlike the other destinations, this one receives the controller itself as
                    // well as callbacks that open its two filter sub-pages. Those sub-pages use
                    // the same channelViewModel instance.
                    ChannelSettingsScreen(channelViewModel, navController, { open(NOTIFICATION_FILTER) }, { open(WIFI_MONITOR) }, back)
                }
                composable(NOTIFICATION_FILTER) { NotificationFilterScreen(onBack = back, viewModel = channelViewModel) }
                composable(WIFI_MONITOR) { WifiMonitorScreen(channelViewModel, back) }
                composable(TUNNEL) { TunnelSettingsScreen(onBack = back, viewModel = viewModel, arcTunnelViewModel = arcTunnelViewModel) }
                composable(GENERAL) { GeneralSettingsScreen(onBack = back, viewModel = viewModel) }
                composable(SECURITY) { SecuritySettingsScreen(onBack = back, viewModel = viewModel) }
                composable(TOOLS) { McpToolsScreen(onBack = back, onNavigateToPermissions = { open(PERMISSIONS) }, viewModel = viewModel) }
                composable(PERMISSIONS) { PermissionsScreen(onBack = back) }
                composable(PRIVACY) { PrivacySettingsScreen(onBack = back) }
                composable(STORAGE) { StorageSettingsScreen(onBack = back, viewModel = viewModel) }
                // The geofence routes are registered on the same graph and controller, so their
                // names share one namespace with the constants above.
                geofenceDestinations(navController)
            }
        }
    }
}

/**
 * Renders whichever of the seven pages is selected. ADVANCED takes the whole area, with no top
 * bar. LOG gets the top bar and its own unscrolled content. All the others get the top bar above a
 * scrolling column.
 */
@Suppress("LongParameterList")
@Composable
private fun Pages(
    page: EmagiScreen,
    show: (EmagiScreen) -> Unit,
    open: (String) -> Unit,
    viewModel: MainViewModel,
    logsViewModel: LogsViewModel,
    updateViewModel: UpdateViewModel,
    channelViewModel: ChannelViewModel,
    arcTunnelViewModel: ArcTunnelViewModel,
) {
    // Back leads to the page a page is reached from: the advanced and about pages from settings,
    // the others from home.
    val parent = if (page == EmagiScreen.ADVANCED || page == EmagiScreen.ABOUT) EmagiScreen.SETTINGS else EmagiScreen.HOME
    // Disabled on HOME, so there system back falls through to the next handler and this screen is
    // left. Otherwise back walks up one level: ABOUT goes to SETTINGS, then SETTINGS goes to HOME.
    // LOG's parent is HOME even when the log was opened from ADVANCED.
    BackHandler(enabled = page != EmagiScreen.HOME) { show(parent) }
    if (page == EmagiScreen.ADVANCED) {
        // This page supplies its own layout, so no PageTopBar is drawn, and leaving it relies on
        // the BackHandler above.
        ServerScreen(
            onNavigateToPermissions = { open(PERMISSIONS) },
            onShowAllLogs = { show(EmagiScreen.LOG) },
            onNavigateToNetworkSettings = { open(GENERAL) },
            onNavigateToTunnelSettings = { open(TUNNEL) },
            onOpenPrivacySettings = { open(PRIVACY) },
            viewModel = viewModel,
            channelViewModel = channelViewModel,
            arcTunnelViewModel = arcTunnelViewModel,
        )
        // Ends Pages early, so nothing below is composed for this page.
        return
    }
    Column {
        // Receives the same parent that the BackHandler uses, together with the page setter.
        PageTopBar(page, parent, show)
        if (page == EmagiScreen.LOG) {
            // The log is drawn without the scrolling wrapper below. `return@Column` leaves only
            // the Column's content lambda.
            LogPage(logsViewModel)
            return@Column
        }
        // Each page opens at its top: the scroll state is the page's own.
        Column(
            Modifier.verticalScroll(key(page) { rememberScrollState() }).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // ADVANCED and LOG have already returned above, so `else` renders AboutPage for ABOUT
            // and for any page not listed here.
            when (page) {
                EmagiScreen.HOME -> HomePage(viewModel, show)
                EmagiScreen.SETUP -> SetupPage(viewModel, show)
                EmagiScreen.SHARE -> SharePage(viewModel)
                EmagiScreen.SETTINGS -> SettingsPage(viewModel, updateViewModel, channelViewModel, show, open)
                else -> AboutPage(updateViewModel)
            }
        }
    }
}

/** A ring in [color] around a status glyph. */
@Composable
internal fun StatusRing(color: Color, glyph: @Composable () -> Unit) {
    // The ring's size is fixed at 96dp, with a 3dp stroke, and the glyph is centred inside it.
    Box(Modifier.size(96.dp).border(3.dp, color, CircleShape), contentAlignment = Alignment.Center) { glyph() }
}

/**
 * Spans the full width so that TextAlign.Center centres the title on the page rather than within
 * its own text bounds.
 */
@Composable
internal fun CenterTitle(text: String) {
    Text(text, Modifier.fillMaxWidth(), style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
}

/**
 * Built like CenterTitle, but in the smaller body style and drawn in the theme colour emagiInk2.
 */
@Composable
internal fun CenterSub(text: String) {
    Text(text, Modifier.fillMaxWidth(), color = emagiInk2, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
}

