/*
 * Builds a big-picture style for a notification, preferring an animated image and falling back to
 * a static bitmap. buildNotificationWithBigPicture first calls applyAnimatedImageStyle. That path
 * checks the URL, the API level, the OEM and the image format. It then gets a cached or downloaded
 * file from getAnimatedImageFile and exposes it through a FileProvider URI. If that yields
 * nothing, applyStaticImageStyle fetches a bitmap and scales it on older releases. The chosen
 * style receives title and summary text and is set on the builder, and the boolean result reports
 * whether any style was applied.
 */
package com.moengage.pushbase.internal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Icon
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.BigPictureStyle
import androidx.core.content.FileProvider
import com.moengage.campaigns.core.internal.utils.fetchAndSaveFile
import com.moengage.campaigns.core.internal.utils.fetchBitmap
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.FileManager
import com.moengage.core.internal.utils.deviceSDKVersion
import com.moengage.core.internal.utils.getFileProviderAuthority
import com.moengage.core.internal.utils.getSha256ForString
import com.moengage.pushbase.internal.model.TextContent
import com.moengage.pushbase.model.NotificationPayload
import java.io.File

internal class BigPictureNotificationBuilder(
    private val context: Context,
    private val sdkInstance: SdkInstance,
) {

    private val tag: String = "PushBase_9.7.0_BigPictureNotificationBuilder"

    /**
     * Returns true only after a style has been set on builder; when it returns false, the
     * builder's style is left as it was.
     */
    fun buildNotificationWithBigPicture(
        builder: NotificationCompat.Builder,
        notificationPayload: NotificationPayload,
        textContent: TextContent,
    ): Boolean {
        sdkInstance.logger.log {
            "$tag buildNotificationWithBigPicture: Attempting to add big picture style."
        }

        // try to apply animated image style, if fails fall back to static image
        val imageStyle = applyAnimatedImageStyle(
            payload = notificationPayload,
        ) ?: applyStaticImageStyle(notificationPayload)

        if (imageStyle == null) {
            sdkInstance.logger.log(
                logLevel = LogLevel.INFO,
            ) {
                "$tag buildNotificationWithBigPicture: No valid image style found."
            }
            return false
        }

        imageStyle.setBigContentTitle(textContent.title)
        // On API 24 and above, or when summary is null or blank, the message becomes the summary
        // text. The summary field is used only below API 24 when it is non-blank. For example, on
        // API 23 with summary "Sale" the text is "Sale"; on API 26 it is the message.
        if (deviceSDKVersion() >= 24 || textContent.summary.isNullOrBlank()) {
            imageStyle.setSummaryText(textContent.message)
        } else {
            imageStyle.setSummaryText(textContent.summary)
        }

        builder.setStyle(imageStyle)
        return true
    }

    /**
     * Each failed check returns null, which sends the caller to the static image path.
     */
    private fun applyAnimatedImageStyle(payload: NotificationPayload): BigPictureStyle? {
        val animatedImageUrl = payload.animatedImgUrl
        if (animatedImageUrl.isNullOrBlank()) {
            sdkInstance.logger.log {
                "$tag applyAnimatedImageStyle(): Animated Image URL is null or blank."
            }
            return null
        }
        // Animated images are only attempted from API level 34 upward.
        if (deviceSDKVersion() < 34) {
            sdkInstance.logger.log {
                "$tag applyAnimatedImageStyle(): Animated Image not supported " +
                    "on current Android version."
            }
            return null
        }
        if (isOEMBlackListedForGif(sdkInstance)) {
            sdkInstance.logger.log {
                "$tag applyAnimatedImageStyle(): Animated Image not supported " +
                    "on current OEM"
            }
            return null
        }

        if (!isValidAnimatedImageFormat(payload.animatedImgUrl)) {
            sdkInstance.logger.log {
                "$tag applyAnimatedImageStyle(): Animated Image URL is not in a supported " +
                    "format , ${payload.animatedImgUrl}"
            }
            return null
        }

        // Stays null when getAnimatedImageFile returns null, whether from a failed download or a
        // caught exception.
        var uriFilePath: String? = null
        val fileManager = FileManager(
            context = context,
            sdkInstance = sdkInstance,
        )
        val fileRes = getAnimatedImageFile(
            url = animatedImageUrl,
            campaignId = payload.campaignId,
            fileManager = fileManager,
        )

        fileRes?.let {
            // Wraps the local file in a content URI under the app's FileProvider authority, and
            // its string form becomes uriFilePath.
            val uri = FileProvider.getUriForFile(
                /* context = */
                context,
                /* authority = */
                getFileProviderAuthority(context),
                /* file = */
                it,
            )

            uriFilePath = uri.toString()
        }

        if (uriFilePath == null) {
            sdkInstance.logger.log {
                "$tag applyAnimatedImageStyle():  Cannot fetch animated image url"
            }
            return null
        }

        sdkInstance.logger.log {
            "$tag applyAnimatedImageStyle(): Applied Big Picture with Animated Image : " +
                payload.animatedImgUrl
        }
        // The content-URI string is what gets handed to Icon.createWithFilePath, and the
        // accessibility description may be null.
        val bigPictureStyle = BigPictureStyle()
            .bigPicture(Icon.createWithFilePath(uriFilePath))
            .setContentDescription(payload.animatedImageAccessibilityData?.contentDescription)

        return bigPictureStyle
    }

    /**
     * Lint's NewApi warning is suppressed here; the setContentDescription call below is guarded by
     * a runtime check for S and above.
     */
    @SuppressLint("NewApi")
    private fun applyStaticImageStyle(payload: NotificationPayload): BigPictureStyle? {
        if (payload.imageUrl.isNullOrBlank()) {
            sdkInstance.logger.log {
                "$tag applyImageStyleIfExists(): Image Url is null or blank"
            }
            return null
        }
        var bitmap = fetchBitmap(
            domainConfig = sdkInstance.initConfig.networkRequestConfig.domainConfig,
            url = payload.imageUrl,
        )
        // On R and below, scaling runs before the null check, so scaleLandscapeBitmap may receive
        // a null bitmap.
        if (deviceSDKVersion() <= Build.VERSION_CODES.R) {
            bitmap = scaleLandscapeBitmap(context, bitmap)
        }
        // Null here covers both a failed fetch and a null result from scaling.
        if (bitmap == null) {
            sdkInstance.logger.log { "buildImageNotification(): Bitmap is null, cannot build Big Picture style" }
            return null
        }

        sdkInstance.logger.log { "buildImageNotification(): Applied Big Picture with Image : ${payload.imageUrl}" }

        val bigPictureStyle = BigPictureStyle().bigPicture(bitmap)
        // The content description is applied only on S and above.
        if (deviceSDKVersion() >= Build.VERSION_CODES.S) {
            bigPictureStyle.setContentDescription(payload.imageAccessibilityData?.contentDescription)
        }
        return bigPictureStyle
    }

    /**
     * Obtains or fetches the animated image file.
     *
     * This function attempts to retrieve the animated image file either from local storage
     * or by downloading it from the provided URL.It utilizes a [FileManager] for local storage
     * operations.
     *
     */
    private fun getAnimatedImageFile(
        url: String,
        campaignId: String,
        fileManager: FileManager,
    ): File? {
        // Any Throwable from hashing, the storage checks or the download is logged, and the method
        // then returns null.
        try {
            // Only a URL ending in ".gif" is stored as gif; every other accepted URL, such as one
            // ending ".webp", is saved with the webp extension.
            val isGif = url.endsWith(".gif")
            val extension = if (isGif) "gif" else "webp"
            // Naming by the SHA-256 of the full URL means the same URL in the same campaign
            // directory hits the stored copy. The same URL under another campaign is stored again.
            // For example, "a.gif" maps to "<hash of the URL>.gif".
            val fileName = getSha256ForString(url) + ".${extension}"

            // Checks if file already exists in local storage
            if (fileManager.fileExistsInDirectory(campaignId, fileName)) {
                // A cached file is returned without any network access.
                return fileManager.getFileByName(campaignId, fileName)
            }

            // If file does not exist, fetch and save it
            return fetchAndSaveFile(
                context = context,
                sdkInstance = sdkInstance,
                assetNetworkUrl = url,
                filePath = fileName,
                directoryName = campaignId,
            )
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(
                logLevel = LogLevel.ERROR,
                throwable = throwable,
            ) {
                "$tag  getAnimatedImageFile() : ${throwable.message}"
            }
        }
        // Reached only when an exception was caught above.
        return null
    }
}
