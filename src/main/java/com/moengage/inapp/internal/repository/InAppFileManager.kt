/*
 * Downloads a campaign's media and keeps it under inapp/<campaignId>. Each file is named by the
 * SHA-256 of its URL, so the same URL maps to the same file. The image and video getters both go
 * through getFileFromUrl. That method returns the stored file when there is one, and otherwise
 * streams the URL into storage. A failure is logged and gives null.
 */
package com.moengage.inapp.internal.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.FileManager
import com.moengage.core.internal.utils.getSha256ForString
import java.io.File
import java.net.URL

/**
 * A campaign's media, downloaded once into the campaign's own directory and read from there.
 */
internal class InAppFileManager(context: Context, private val sdkInstance: SdkInstance) {
    private val tag = "InApp_10.2.1_InAppFileManager"
    private val fileManager = FileManager(context, sdkInstance)

    fun getImageFromUrl(context: Context, url: String, campaignId: String): Bitmap? =
        getFileFromUrl(url, campaignId)?.let { BitmapFactory.decodeFile(it.absolutePath) }

    fun getVideoFromUrl(url: String, campaignId: String): Uri? = getFileFromUrl(url, campaignId)?.let { Uri.fromFile(it) }

    fun getFileFromUrl(url: String, campaignId: String): File? {
        val directory = "inapp/$campaignId"
        val name = getSha256ForString(url)
        // A stored file is returned without any network check, so changed content at the same URL
        // is not fetched again.
        fileManager.getFileByName(directory, name)?.let { return it }
        return try {
            URL(url).openStream().use { fileManager.saveFile(directory, name, it) }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag getFile() : $url" }
            null
        }
    }
}
