/*
 * Downloads remote media for campaigns. Each URL is first rewritten through the SDK's domain
 * mapping and then opened as a stream over a Firebase Performance-instrumented connection. The
 * stream is either handed to FileManager to be stored on disk or decoded into a Bitmap. Both
 * download functions catch every Throwable, log it and return null instead of throwing.
 */
package com.moengage.campaigns.core.internal.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.moengage.core.config.DomainConfig
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.FileManager
import com.moengage.core.internal.utils.getUrlWithMappedDomain
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URL

private const val TAG = "CAMPAIGNS_CORE_1.6.0_MediaUtils"

/**
 * A [File] is downloaded from the given [assetNetworkUrl] and saved in the given [directoryName] in
 * the given [filePath]
 *
 * @return A [File] if the file was downloaded and saved else null
 */
internal fun fetchAndSaveFile(
    context: Context,
    sdkInstance: SdkInstance,
    assetNetworkUrl: String,
    directoryName: String,
    filePath: String
): File? {
    return try {
        Logger.print { "$TAG fetchAndSaveFile(): actual url $assetNetworkUrl" }
        val mappedUrl =
            getUrlWithMappedDomain(sdkInstance.initConfig.networkRequestConfig.domainConfig, assetNetworkUrl)
        Logger.print { "$TAG fetchAndSaveFile(): mapped url $mappedUrl" }

        // A null stream ends the download with null before any file is written.
        val inputStream = getInputStream(mappedUrl) ?: return null

        // use closes the stream once saveFile returns or throws, and the return inside exits
        // fetchAndSaveFile directly with saveFile's result.
        inputStream.use {
            return FileManager(context, sdkInstance).saveFile(directoryName, filePath, it)
        }
    } catch (t: Throwable) {
        Logger.print(1, t) { "$TAG fetchAndSaveFile(): asset download or saved failed: $assetNetworkUrl" }
        null
    }
}

internal fun fetchBitmap(domainConfig: DomainConfig, url: String): Bitmap? {
    return try {
        Logger.print { "$TAG fetchBitmap(): actual url $url" }
        val mappedUrl = getUrlWithMappedDomain(domainConfig, url)
        Logger.print { "$TAG fetchBitmap(): mapped url $mappedUrl" }

        // A null stream and data that decodeStream cannot decode both give null.
        getInputStream(mappedUrl)?.use {
            BitmapFactory.decodeStream(it)
        }
    } catch (t: Throwable) {
        Logger.print(1, t) { "$TAG fetchBitmap(): Image download failed: $url" }
        null
    }
}

/**
 * A malformed URL or a failed connection throws here, and both callers in this file catch it.
 */
@Throws(IOException::class)
internal fun getInputStream(url: String): InputStream? {
    return FirebasePerfUrlConnection.openStream(URL(url))
}
