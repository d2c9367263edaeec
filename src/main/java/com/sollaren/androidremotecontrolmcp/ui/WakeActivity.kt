package com.sollaren.androidremotecontrolmcp.ui

import android.app.Activity
import android.app.KeyguardManager
import android.os.Bundle

/**
 * Started by the wake_unlock tool: turns the screen on, asks the system to dismiss the keyguard
 * (only a non-secure one goes away; a secure lock still prompts the user), and finishes. No UI.
 */
class WakeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        getSystemService(KeyguardManager::class.java)?.requestDismissKeyguard(this, null)
        finish()
    }
}
