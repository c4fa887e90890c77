package com.sendbird.calls.internal.util

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.zip.Deflater
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

private class GZIPWithBestCompressionOutputStream(out: OutputStream) : GZIPOutputStream(out) {
    init {
        // The deflater is created by the superclass constructor, so the level can only be raised
        // here, after it has run.
        def?.setLevel(Deflater.BEST_COMPRESSION)
    }
}

/** Gzips the string at the best compression and hands on its Base64, or null when that fails. */
internal fun String.compress(callback: (String?) -> Unit) {
    val compressed = try {
        val bytes = ByteArrayOutputStream()
        GZIPWithBestCompressionOutputStream(bytes).use { it.write(toByteArray(Charsets.UTF_8)) }
        Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    } catch (e: Exception) {
        Logger.e("[Util] compress() failed: ${e.message}")
        null
    }
    callback(compressed)
}

/** The string that [compress] gave this Base64 of, or null when it is not one. */
internal fun String.uncompress(callback: (String?) -> Unit) {
    val text = try {
        GZIPInputStream(Base64.decode(this, Base64.NO_WRAP).inputStream()).use { String(it.readBytes(), Charsets.UTF_8) }
    } catch (e: Exception) {
        Logger.e("[Util] uncompress() failed: ${e.message}")
        null
    }
    callback(text)
}
