package com.sendbird.calls.internal.util

import java.io.OutputStream
import java.util.zip.Deflater
import java.util.zip.GZIPOutputStream

@Suppress("unused")
private class GZIPWithBestCompressionOutputStream(out: OutputStream) : GZIPOutputStream(out) {
    init {
        // The deflater is created by the superclass constructor, so the level can only be raised
        // here, after it has run.
        def?.setLevel(Deflater.BEST_COMPRESSION)
    }
}
