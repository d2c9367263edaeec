package com.sollaren.androidremotecontrolmcp.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import com.sollaren.androidremotecontrolmcp.ui.screens.ApprovalScreen
import com.sollaren.androidremotecontrolmcp.ui.theme.AndroidRemoteControlMcpTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * Dedicated entrypoint for approval requests.
 *
 * Shows the approval screen and finishes the activity when it is dismissed.
 */
@AndroidEntryPoint
class ApprovalActivity : Hilt_ApprovalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The superclass setup must run before content is set.
        super.onCreate(savedInstanceState)
        setContent {
            AndroidRemoteControlMcpTheme {
                // Dismissal finishes the whole activity, since this entrypoint shows nothing
                // besides the approval screen.
                ApprovalScreen(onDismiss = { finish() })
            }
        }
    }
}
