package com.sollaren.androidremotecontrolmcp.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import androidx.core.content.IntentCompat
import com.sollaren.androidremotecontrolmcp.services.sharing.SharedContentInbox
import com.sollaren.androidremotecontrolmcp.services.sharing.SharedItem
import com.sollaren.androidremotecontrolmcp.services.storage.FileOperationProviderImpl
import com.sollaren.androidremotecontrolmcp.services.storage.readFileBytesFromUri
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Takes what the user shares to the app (SEND, SEND_MULTIPLE) into the inbox for the client's
 * get_shared_content, and closes. Streams are copied here, while the sender's grant lasts.
 */
@AndroidEntryPoint
class ShareReceiverActivity : Hilt_ShareReceiverActivity() {
    @Inject
    lateinit var inbox: SharedContentInbox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val streams =
            when (intent.action) {
                Intent.ACTION_SEND -> listOfNotNull(IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java))
                Intent.ACTION_SEND_MULTIPLE -> IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java).orEmpty()
                else -> emptyList()
            }
        // A file that can't be read or is too large is left out; the rest of the share still arrives.
        val files = streams.mapNotNull { uri -> runCatching { copy(uri) }.onFailure { Log.w(TAG, "Shared $uri not copied", it) }.getOrNull() }
        val text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()
        if (text != null || files.isNotEmpty()) {
            inbox.add(SharedItem(text, intent.getStringExtra(Intent.EXTRA_SUBJECT), files, System.currentTimeMillis()))
        }
        finish()
    }

    private fun copy(uri: Uri) =
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null).use { cursor ->
            val found = cursor?.moveToFirst() == true
            val name = cursor?.takeIf { found }?.getString(0) ?: uri.lastPathSegment ?: "shared"
            val size = cursor?.takeIf { found && !it.isNull(1) }?.getLong(1) ?: 0L
            readFileBytesFromUri(contentResolver, uri, name, size, MAX_SHARED_BYTES)
        }

    private companion object {
        const val TAG = "MCP:ShareReceiver"
        const val MAX_SHARED_BYTES = 20L * FileOperationProviderImpl.BYTES_PER_MB
    }
}
