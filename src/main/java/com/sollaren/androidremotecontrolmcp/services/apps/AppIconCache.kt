package com.sollaren.androidremotecontrolmcp.services.apps

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import androidx.core.graphics.drawable.toBitmap
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * App icons as bitmaps, kept in memory so lists of apps (the notification filter picker) don't
 * decode the same drawable on every recomposition. One instance, so the application can [clear]
 * it when memory runs low.
 */
@Singleton
class AppIconCache
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
    ) {
        private val cache =
            object : LruCache<String, Bitmap>(MAX_BYTES) {
                override fun sizeOf(
                    key: String,
                    value: Bitmap,
                ) = value.byteCount
            }

        /** The icon of [packageName] at [sizePx] square, or null if the app is not installed. */
        fun icon(
            packageName: String,
            sizePx: Int,
        ): Bitmap? {
            val key = "$packageName@$sizePx"
            cache.get(key)?.let { return it }
            val drawable = runCatching { context.packageManager.getApplicationIcon(packageName) }.getOrNull() ?: return null
            return drawable.toBitmap(sizePx, sizePx).also { cache.put(key, it) }
        }

        fun clear() = cache.evictAll()

        private companion object {
            const val MAX_BYTES = 4 * 1024 * 1024
        }
    }
