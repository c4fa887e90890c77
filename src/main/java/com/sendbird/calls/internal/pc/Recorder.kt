/*
 * Records a call to an MP4 file by feeding WebRTC audio samples and video frames into encoders and
 * a mixer chosen by the recording type. The caller first calls initEncoders, which builds the
 * encoders and the MediaMixer and moves state to RECORDING. The callbacks and sinks then pass
 * media in, and stop releases everything on a background thread and reports the file path. Local
 * and remote audio go through AudioSampleQueue, which pairs packets and mixes the two sides into
 * one stream before it reaches the audio encoder. Video reaches the encoder only from the side the
 * recording type asks for.
 */
package com.sendbird.calls.internal.pc

import com.sendbird.calls.RecordingOptions
import com.sendbird.calls.RecordingOptions.RecordingType
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.util.Logger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import org.webrtc.EglBase
import org.webrtc.VideoSink
import org.webrtc.audio.JavaAudioDeviceModule

internal class Recorder(
    val callId: String,
    val recordingOptions: RecordingOptions
) {

    /**
     * initEncoders moves UNINITIALIZED to RECORDING, or to STOPPED if the mixer cannot be built;
     * stop moves RECORDING to STOPPED and ignores any other state.
     */
    internal enum class State {
        UNINITIALIZED,
        RECORDING,
        STOPPED,
    }

    /**
     * Random for each instance; it is passed to the listener and used in stop's log, so a report
     * can be matched to this recorder.
     */
    val recordingId = UUID.randomUUID().toString()
    var state = State.UNINITIALIZED
        private set

    /**
     * Invoked once from stop's background thread with this recorder's id, its options and the
     * mixer's file path; the shown code always passes a null exception.
     */
    var recordingListener: ((id: String, options: RecordingOptions, path: String?, exception: SendBirdException?) -> Unit)? = null

    /**
     * Shared by both audio callbacks, so local and remote packets meet in one place before
     * encoding.
     */
    private val audioSampleQueue = AudioSampleQueue(recordingOptions.recordingType)
    private var audioEncoder: MediaEncoder? = null
    private var videoEncoder: MediaEncoder? = null
    private var mediaMixer: MediaMixer? = null

    /**
     * A missing trailing slash is added, so "rec" becomes "rec/" and an empty directory becomes
     * "/". An empty file name yields recordingType_callId_ plus the yyyyMMdd'T'HHmmss time in the
     * default locale, with ".mp4" added. Otherwise ".mp4" is appended only when the name contains
     * it nowhere, so "call" becomes "call.mp4" while "a.mp4.bak" is kept as is.
     */
    private fun getFilePath(): String {
        val directoryPath = recordingOptions.directoryPath.let { path ->
            if (path.isEmpty() || path.last() != '/') return@let "$path/"
            path
        }.also { Logger.v("[Recorder] getFilePath() directoryPath: $it") }

        val fileName = recordingOptions.fileName
        if (fileName.isEmpty()) {
            val recordingType = recordingOptions.recordingType
            val currentDateTime = SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault()).format(Date())
            return "$directoryPath${recordingType}_${callId}_$currentDateTime.mp4"
        }

        return fileName.let { name ->
            if (!name.contains(".mp4")) return@let "$name.mp4"
            name
        }.let { "$directoryPath$it" }
    }

    /**
     * Being a getter, each read builds a new callback, but every instance feeds the same queue;
     * samples reach the encoder only when the queue hands back a merged packet.
     */
    val localAudioSamplesReadyCallback get() = JavaAudioDeviceModule.SamplesReadyCallback { samples ->
        audioSampleQueue.enqueueAudioPacket(
            isOutbound = true,
            packet = samples
        )?.let { merged -> audioEncoder?.onWebRtcAudioRecordSamplesReady(merged) }
    }

    /**
     * Frames are dropped unless the type is LOCAL_AUDIO_AND_VIDEO_REMOTE_AUDIO, and also while no
     * video encoder exists.
     */
    val localVideoSink get() = VideoSink { frame ->
        if (isLocalVideoNeeded()) videoEncoder?.onFrame(frame)
    }

    /**
     * Remote audio is needed for every type, so these samples always enter the queue.
     */
    val remoteAudioSamplesReadyCallback get() = JavaAudioDeviceModule.SamplesReadyCallback { samples ->
        audioSampleQueue.enqueueAudioPacket(
            isOutbound = false,
            packet = samples
        )?.let { merged -> audioEncoder?.onWebRtcAudioRecordSamplesReady(merged) }
    }

    /**
     * Passes frames only for REMOTE_AUDIO_AND_VIDEO and LOCAL_AUDIO_REMOTE_AUDIO_AND_VIDEO.
     */
    val remoteVideoSink get() = VideoSink { frame ->
        if (isRemoteVideoNeeded()) videoEncoder?.onFrame(frame)
    }

    /**
     * REMOTE_AUDIO_ONLY and REMOTE_AUDIO_AND_VIDEO leave this false, so outbound packets are
     * discarded and remote pairs go to the encoder unmixed.
     */
    private fun isLocalAudioNeeded() =
        recordingOptions.recordingType == RecordingType.LOCAL_REMOTE_AUDIOS
                || recordingOptions.recordingType == RecordingType.LOCAL_AUDIO_REMOTE_AUDIO_AND_VIDEO
                || recordingOptions.recordingType == RecordingType.LOCAL_AUDIO_AND_VIDEO_REMOTE_AUDIO

    private fun isRemoteAudioNeeded() = true

    private fun isLocalVideoNeeded() =
        recordingOptions.recordingType == RecordingType.LOCAL_AUDIO_AND_VIDEO_REMOTE_AUDIO

    private fun isRemoteVideoNeeded() =
        recordingOptions.recordingType == RecordingType.REMOTE_AUDIO_AND_VIDEO
                || recordingOptions.recordingType == RecordingType.LOCAL_AUDIO_REMOTE_AUDIO_AND_VIDEO

    /**
     * Must run before media flows, because until then the encoder fields are null and the
     * callbacks and sinks pass nothing on. If an encoder factory throws, state stays
     * UNINITIALIZED; only a mixer failure sets STOPPED before rethrowing.
     */
    @Throws(SendBirdException::class)
    internal fun initEncoders(sharedContext: EglBase.Context, width: Int, height: Int) {
        Logger.v("[Recorder] initEncoders() width: $width, height: $height")

        when (recordingOptions.recordingType) {
            // Audio-only types create no video encoder, so the mixer receives a list whose video
            // entry is null.
            RecordingType.REMOTE_AUDIO_ONLY ->
                audioEncoder = MediaEncoder.createAudioEncoder(MediaEncoder.Type.AUDIO)
            RecordingType.LOCAL_REMOTE_AUDIOS ->
                audioEncoder = MediaEncoder.createAudioEncoder(MediaEncoder.Type.AUDIO)
            RecordingType.REMOTE_AUDIO_AND_VIDEO -> {
                audioEncoder = MediaEncoder.createAudioEncoder(MediaEncoder.Type.AUDIO)
                videoEncoder = MediaEncoder.createVideoEncoder(MediaEncoder.Type.VIDEO, sharedContext, width, height)
            }
            RecordingType.LOCAL_AUDIO_AND_VIDEO_REMOTE_AUDIO -> {
                audioEncoder = MediaEncoder.createAudioEncoder(MediaEncoder.Type.AUDIO)
                videoEncoder = MediaEncoder.createVideoEncoder(MediaEncoder.Type.VIDEO, sharedContext, width, height)
            }
            RecordingType.LOCAL_AUDIO_REMOTE_AUDIO_AND_VIDEO -> {
                audioEncoder = MediaEncoder.createAudioEncoder(MediaEncoder.Type.AUDIO)
                videoEncoder = MediaEncoder.createVideoEncoder(MediaEncoder.Type.VIDEO, sharedContext, width, height)
            }
        }

        try {
            mediaMixer = MediaMixer(getFilePath(), listOf(audioEncoder, videoEncoder))
        } catch (e: SendBirdException) {
            state = State.STOPPED
            throw e
        }

        state = State.RECORDING
    }

    /**
     * enqueueAudioPacket is synchronized on this instance, so local and remote callbacks cannot
     * interleave between adding, the size checks and dequeueing.
     */
    inner class AudioSampleQueue(val type: RecordingType) {

        private val localAudioQueue = ConcurrentLinkedQueue<JavaAudioDeviceModule.AudioSamples>()
        private val remoteAudioQueue = ConcurrentLinkedQueue<JavaAudioDeviceModule.AudioSamples>()

        // Returns a mixed packet once every needed queue holds at least two packets.
        @Synchronized
        fun enqueueAudioPacket(isOutbound: Boolean, packet: JavaAudioDeviceModule.AudioSamples): JavaAudioDeviceModule.AudioSamples? {
            if (isOutbound && !isLocalAudioNeeded()) return null
            (if (isOutbound) localAudioQueue else remoteAudioQueue).add(packet)
            // A side that is not needed counts as ready, so for remote-only types two remote
            // packets are enough.
            val local = if (isLocalAudioNeeded()) localAudioQueue.size >= 2 else true
            val remote = if (isRemoteAudioNeeded()) remoteAudioQueue.size >= 2 else true
            // Each needed side gives up its oldest two packets at once. The result is null when either
            // side holds fewer than two.
            if (local && remote) {
                val remoteSamples = dequeueAudioSamples(false)
                if (!isLocalAudioNeeded()) return remoteSamples
                // Both pairs are removed before merge checks them, so on any size or format
                // mismatch null is returned and those four packets are gone.
                return merge(dequeueAudioSamples(true), remoteSamples)
            }
            return null
        }

        /**
         * Joins the bytes of the oldest two packets into one packet, taking format, channel count
         * and rate from the first; with fewer than two it returns null and removes nothing.
         */
        private fun dequeueAudioSamples(isOutbound: Boolean): JavaAudioDeviceModule.AudioSamples? {
            (if (isOutbound) localAudioQueue else remoteAudioQueue).let { queue ->
                if (queue.isEmpty() || queue.size == 1) return null
                val first = queue.remove()
                val second = queue.remove()
                val audioFormat = first.audioFormat
                val channelCount = first.channelCount
                val sampleRate = first.sampleRate
                val data = first.data + second.data
                return JavaAudioDeviceModule.AudioSamples(audioFormat, channelCount, sampleRate, data)
            }
        }

        // Mixes two little-endian 16-bit PCM buffers, scaling and clamping the sum.
        private fun merge(
            samples1: JavaAudioDeviceModule.AudioSamples?,
            samples2: JavaAudioDeviceModule.AudioSamples?
        ): JavaAudioDeviceModule.AudioSamples? {
            if (samples1 == null || samples2 == null) return null
            if (samples1.data.size != samples2.data.size) return null
            if (samples1.sampleRate != samples2.sampleRate) return null
            if (samples1.audioFormat != samples2.audioFormat) return null
            if (samples1.channelCount != samples2.channelCount) return null

            // Headroom applied after summing. Two samples of 20000 give 0.6104 + 0.6104 = 1.2207;
            // times 0.7 that is 0.8545, which maps back to 28000.
            val ratio = 0.7f

            val samples1Array = ShortArray(samples1.data.size / 2)
            ByteBuffer.wrap(samples1.data)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .get(samples1Array)
            val samples2Array = ShortArray(samples2.data.size / 2)
            ByteBuffer.wrap(samples2.data)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .get(samples2Array)

            // Sized from the first buffer, which the checks above make equal to the second. An odd
            // trailing byte is skipped by the short view and left as zero at the end.
            val mergedBuffer = ByteBuffer.allocate(samples1.data.size).order(ByteOrder.LITTLE_ENDIAN)
            for (index in samples1Array.indices) {
                val mixed1 = samples1Array[index] / 32768.0f
                val mixed2 = samples2Array[index] / 32768.0f
                val mixed = mixed1 + mixed2
                val mixedResult = mixed * ratio
                val normalizedMixedResult = when {
                    mixedResult > 1.0f -> {
                        1.0f
                    }
                    mixedResult < -1.0f -> {
                        -1.0f
                    }
                    else -> {
                        mixedResult
                    }
                }
                // A clamped 1.0 scales to 32768, which the coerce lowers to 32767. Two full-scale
                // samples of 32767 sum to about 2.0; times 0.7 that is 1.4, which is clipped to
                // 1.0 and ends as 32767.
                val result = (normalizedMixedResult * 32768.0f).toInt()
                    .coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
                mergedBuffer.putShort(result)
            }
            return JavaAudioDeviceModule.AudioSamples(samples1.audioFormat, samples1.channelCount, samples1.sampleRate, mergedBuffer.array())
        }
    }

    /**
     * Does nothing unless RECORDING. The work runs on a new thread, so this returns before
     * anything is released, and the listener fires from that thread.
     */
    internal fun stop() {
        Logger.v("[Recorder] stop()")

        if (state != State.RECORDING) {
            Logger.v("[Recorder] Recorder($recordingId) is not recording.")
            return
        }

        Thread {
            state = State.STOPPED

            // One count per encoder slot: an absent encoder counts down at once, a present one
            // when its release callback runs, so the mixer is released only after both encoders
            // finish.
            val latch = CountDownLatch(2)

            audioEncoder?.release { latch.countDown() } ?: latch.countDown()
            videoEncoder?.release { latch.countDown() } ?: latch.countDown()

            latch.await()

            mediaMixer?.release()

            recordingListener?.invoke(
                recordingId,
                recordingOptions,
                mediaMixer?.filePath,
                null
            )
        }.start()
    }
}
