/*
 * Compresses a recording's raw input into samples for the mixer. onWebRtcAudioRecordSamplesReady
 * and onFrame queue each input on a single-thread executor. That thread copies the input into a
 * codec input buffer, stamps it with the time since the first input, then drains whatever output
 * is ready into the mixer. The mixer must be set before the codec reports its output format,
 * because that is the moment the track is registered. release queues the end of stream behind all
 * pending inputs, waits for the codec's last output, frees the codec and then calls back.
 */
package com.sendbird.calls.internal.pc

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.util.Logger
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import org.webrtc.EglBase
import org.webrtc.VideoFrame
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * Encodes a recording's audio (16-bit PCM to AAC) or video (I420 frames to H.264) with the
 * platform's MediaCodec, one input at a time on its own thread, and hands what it encodes to its
 * [MediaMixer].
 */
internal class MediaEncoder private constructor(private val type: Type, private val codec: MediaCodec) {
    enum class Type { AUDIO, VIDEO }

    /**
     * Set by the MediaMixer constructor. If it is still null when the output format arrives,
     * trackIndex stays -1 and every sample is skipped.
     */
    internal var mixer: MediaMixer? = null
    /**
     * The mixer's track for this encoder, or -1 until the codec reports its output format. drain
     * writes nothing while it is negative.
     */
    private var trackIndex = -1
    /**
     * Origin of the presentation timestamps, taken at the first input that gets a codec buffer (or
     * at the end-of-stream marker if that comes first).
     */
    private var firstInputNs = -1L
    private var isReleased = false
    /**
     * One thread runs every codec call, so encode, drain and release never overlap and inputs
     * reach the codec in the order they were posted.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun onWebRtcAudioRecordSamplesReady(samples: JavaAudioDeviceModule.AudioSamples) {
        executor.execute { encode(samples.data) }
    }

    fun onFrame(frame: VideoFrame) {
        // The conversion runs on the calling thread, while the caller still holds the frame. The
        // executor only touches the returned I420 buffer, which it releases once its bytes are
        // copied.
        val i420 = frame.buffer.toI420()
        executor.execute {
            val planes = listOf(i420.dataY, i420.dataU, i420.dataV)
            val bytes = ByteArray(planes.sumOf { it.remaining() })
            var offset = 0
            // The offset argument is read before remaining().also advances it, so each plane lands
            // right after the previous one. For a 640x480 frame with no row padding, Y fills
            // 0..307199, U starts at 307200 and V at 384000, 460800 bytes in all.
            planes.forEach { plane -> plane.get(bytes, offset, plane.remaining().also { offset += it }) }
            i420.release()
            encode(bytes)
        }
    }

    /**
     * Microseconds since the first input, so the first sample is at 0 and an input 33 ms later is
     * stamped 33000.
     */
    private fun presentationTimeUs(): Long {
        val now = System.nanoTime()
        if (firstInputNs < 0) firstInputNs = now
        return (now - firstInputNs) / 1000
    }

    private fun encode(data: ByteArray) {
        if (isReleased) return
        try {
            // If no input buffer frees up within 10 ms, this input is dropped rather than blocking
            // the queue behind it.
            val index = codec.dequeueInputBuffer(TIMEOUT_US)
            if (index < 0) return
            val buffer = codec.getInputBuffer(index) ?: return
            buffer.clear()
            // Input larger than the codec's buffer is cut to the buffer's size.
            val size = minOf(data.size, buffer.remaining())
            buffer.put(data, 0, size)
            codec.queueInputBuffer(index, 0, size, presentationTimeUs(), 0)
            // A non-blocking drain after every input keeps output buffers from piling up inside
            // the codec.
            drain(false)
        } catch (e: IllegalStateException) {
            Logger.e("[MediaEncoder] $type encode() failed: ${e.message}")
        }
    }

    /** Moves the encoded output to the mixer; at the end of the stream, until the codec ends it. */
    private fun drain(endOfStream: Boolean) {
        val info = MediaCodec.BufferInfo()
        var waits = 0
        while (true) {
            // Polls without waiting during normal encoding. At the end of the stream it waits up
            // to 10 ms per try.
            val index = codec.dequeueOutputBuffer(info, if (endOfStream) TIMEOUT_US else 0)
            when {
                // During encoding the first empty poll ends the drain. At the end of the stream it
                // gives up on the 101st empty poll, about a second of waiting in total.
                index == MediaCodec.INFO_TRY_AGAIN_LATER -> if (!endOfStream || ++waits > MAX_END_WAITS) return
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> trackIndex = mixer?.addTrack(codec.outputFormat) ?: -1
                index >= 0 -> {
                    val output: ByteBuffer? = codec.getOutputBuffer(index)
                    // A codec-config buffer gets its size zeroed, so its bytes are never written
                    // as a sample.
                    if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) info.size = 0
                    if (output != null && info.size > 0 && trackIndex >= 0) mixer?.writeSampleData(trackIndex, output, info)
                    // Every dequeued output buffer must be handed back, or the codec runs out of
                    // buffers to fill.
                    codec.releaseOutputBuffer(index, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                }
            }
        }
    }

    /** Ends the stream, lets the codec finish it, then calls [onReleased]. */
    fun release(onReleased: () -> Unit) {
        // Queued on the same executor, so every input posted before release is encoded first.
        executor.execute {
            try {
                val index = codec.dequeueInputBuffer(TIMEOUT_US)
                // If no input buffer frees up within 10 ms, no end-of-stream marker is sent and
                // the codec is stopped without a final drain.
                if (index >= 0) {
                    codec.queueInputBuffer(index, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    drain(true)
                }
                codec.stop()
            } catch (e: IllegalStateException) {
                Logger.e("[MediaEncoder] $type release() failed: ${e.message}")
            } finally {
                // Runs even when stopping fails. Inputs still queued behind this task then return
                // at once, and onReleased is always called.
                isReleased = true
                codec.release()
                onReleased()
            }
        }
        // Tasks already queued still run. Any later execute call, from onFrame or from the audio
        // callback, is rejected by the executor.
        executor.shutdown()
    }

    companion object {
        private const val TIMEOUT_US = 10_000L
        private const val MAX_END_WAITS = 100
        private const val AUDIO_MIME = MediaFormat.MIMETYPE_AUDIO_AAC
        private const val VIDEO_MIME = MediaFormat.MIMETYPE_VIDEO_AVC

        /**
         * Any failure to create, configure or start the codec becomes a SendBirdException with
         * ERR_FAILED_TO_START_RECORDING.
         */
        @Throws(SendBirdException::class)
        private fun start(type: Type, format: MediaFormat): MediaEncoder = try {
            // Both factory methods put the MIME type into the format, so the key is present.
            val codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            MediaEncoder(type, codec)
        } catch (e: Exception) {
            throw SendBirdException.getSendBirdExceptionWithMessage(SendBirdError.ERR_FAILED_TO_START_RECORDING, "No $type encoder: ${e.message}")
        }

        /** AAC at 48 kHz, mono, as WebRTC records the microphone. */
        @Throws(SendBirdException::class)
        fun createAudioEncoder(type: Type): MediaEncoder = start(type,
            MediaFormat.createAudioFormat(AUDIO_MIME, 48000, 1).apply {
                setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                setInteger(MediaFormat.KEY_BIT_RATE, 64_000)
            })

        /** H.264 of [width] x [height] at 24 fps from I420 frames. */
        @Throws(SendBirdException::class)
        fun createVideoEncoder(type: Type, sharedContext: EglBase.Context, width: Int, height: Int): MediaEncoder = start(type,
            MediaFormat.createVideoFormat(VIDEO_MIME, width, height).apply {
                // Planar YUV420 matches the Y, U, V byte order that onFrame builds.
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
                setInteger(MediaFormat.KEY_BIT_RATE, 1_000_000)
                setInteger(MediaFormat.KEY_FRAME_RATE, 24)
                // Requests a key frame every second.
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            })
    }
}
