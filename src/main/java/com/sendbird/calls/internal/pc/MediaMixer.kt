/*
 * Writes the encoders' compressed samples into one MP4 file. The constructor registers itself as
 * the mixer of each non-null encoder. Each encoder calls addTrack when its output format arrives,
 * and the muxer starts only when the last expected track is added. All methods are synchronized
 * because the encoders call in from their own threads.
 */
package com.sendbird.calls.internal.pc

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.util.Logger
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Muxes the encoders' tracks into one MP4 at [filePath]. It starts once every encoder has added
 * its track; samples that come before are dropped.
 */
internal class MediaMixer @Throws(SendBirdException::class) constructor(
    val filePath: String,
    encoders: List<MediaEncoder?>
) {
    private val muxer = try {
        MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    } catch (e: IOException) {
        throw SendBirdException.getSendBirdExceptionWithMessage(SendBirdError.ERR_FAILED_TO_OPEN_FILE, e.message)
    }
    /**
     * Counts only the non-null encoders, so for audio plus video it is 2 and the muxer starts on
     * the second addTrack.
     */
    private val trackCount = encoders.filterNotNull().onEach { it.mixer = this }.size
    private var addedTracks = 0
    private var isStarted = false

    @Synchronized
    fun addTrack(format: MediaFormat): Int {
        val track = muxer.addTrack(format)
        if (++addedTracks == trackCount) {
            muxer.start()
            isStarted = true
        }
        return track
    }

    @Synchronized
    fun writeSampleData(track: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        // Samples that come in before every track is added are dropped, not buffered.
        if (isStarted) muxer.writeSampleData(track, buffer, info)
    }

    @Synchronized
    fun release() {
        try {
            // stop is called only on a started muxer. release always runs, even if stop fails.
            if (isStarted) muxer.stop()
        } catch (e: IllegalStateException) {
            Logger.e("[MediaMixer] release() failed to stop: ${e.message}")
        }
        muxer.release()
    }
}
