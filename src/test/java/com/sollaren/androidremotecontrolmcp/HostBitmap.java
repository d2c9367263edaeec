package com.sollaren.androidremotecontrolmcp;

import android.graphics.Bitmap;
import android.hardware.HardwareBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeBitmap;

/**
 * The host's bitmaps: Robolectric's native Bitmap.wrapHardwareBuffer gives no bitmap for any buffer,
 * so a buffer that the host drew a screenshot into (AppHost.Screenshots) wraps as that drawing; any
 * other buffer goes to Robolectric's own wrap. A Java class, since Kotlin can't override the static
 * method; every other bitmap method stays native.
 */
@Implements(value = Bitmap.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class HostBitmap extends ShadowNativeBitmap {
    /** The drawing kept for each buffer the host handed out, until it is wrapped. */
    static final Map<HardwareBuffer, Bitmap> DRAWN = new ConcurrentHashMap<>();

    @Implementation
    protected static Bitmap nativeWrapHardwareBufferBitmap(HardwareBuffer buffer, long colorSpace) {
        Bitmap drawn = DRAWN.remove(buffer);
        return drawn != null ? drawn : ShadowNativeBitmap.nativeWrapHardwareBufferBitmap(buffer, colorSpace);
    }
}
