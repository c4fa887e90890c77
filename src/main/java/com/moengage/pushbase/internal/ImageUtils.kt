package com.moengage.pushbase.internal

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import com.moengage.core.internal.model.SdkInstance

/** Whether the account blocks animated images on this device maker up to this Android version. */
internal fun isOEMBlackListedForGif(sdkInstance: SdkInstance): Boolean =
    sdkInstance.remoteConfig.gifBlackListedOEMs[Build.MANUFACTURER.lowercase()]
        ?.let { Build.VERSION.SDK_INT <= it } ?: false

/** Animated images are GIF or WebP. */
internal fun isValidAnimatedImageFormat(url: String?): Boolean =
    url != null && (url.endsWith(".gif") || url.endsWith(".webp"))

/**
 * A landscape image scaled to the screen's width, so that older Android versions don't crop it;
 * other images as they are.
 */
internal fun scaleLandscapeBitmap(context: Context, bitmap: Bitmap?): Bitmap? {
    // Null, square and portrait bitmaps come back unchanged. Only an image wider than tall is
    // scaled.
    if (bitmap == null || bitmap.width <= bitmap.height) return bitmap
    val width = context.resources.displayMetrics.widthPixels
    // The height keeps the aspect ratio. A 2000×1000 image on a 1080-pixel-wide screen becomes
    // 1080×540. Multiplying before dividing keeps the integer result from collapsing.
    return Bitmap.createScaledBitmap(bitmap, width, bitmap.height * width / bitmap.width, true)
}
