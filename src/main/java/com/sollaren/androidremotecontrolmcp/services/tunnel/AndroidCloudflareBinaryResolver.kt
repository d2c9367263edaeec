package com.sollaren.androidremotecontrolmcp.services.tunnel

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject

/**
 * Android lets an app execute files only from its native library folder, so cloudflared ships as
 * `jniLibs/<abi>/libcloudflared.so` and is unpacked there at install (extractNativeLibs).
 */
class AndroidCloudflareBinaryResolver
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
    ) : CloudflaredBinaryResolver {
        override fun resolve(): File? =
            File(context.applicationInfo.nativeLibraryDir ?: return null, BINARY).takeIf { it.canExecute() }

        private companion object {
            const val BINARY = "libcloudflared.so"
        }
    }
