/*
 * Wraps one side of a WebRTC call: the constructor sets up the native factory, the audio device
 * module, an underlying peer connection with no ICE servers yet, and local audio and video tracks.
 * Offers, answers, remote descriptions, candidates, enable toggles, capture control and close are
 * posted to one single-thread executor, as are the observer callbacks, so they run strictly in
 * submission order against shared state such as the candidate queue, localSdp and the closed and
 * error flags. The initiator adds its transceivers up front and creates offers; the other side
 * adopts transceivers from the remote offer and creates answers. Outcomes leave through
 * PeerConnectionEvents and the action objects posted from the observers, and close() tears
 * everything down on the executor.
 */
package com.sendbird.calls.internal.pc

import android.content.Context

import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.model.TransportPolicy
import com.sendbird.calls.internal.util.Logger

import java.util.UUID
import java.util.concurrent.Executors

import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO
import org.webrtc.MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
import org.webrtc.NativeLibraryLoader
import org.webrtc.PeerConnection.IceServer
import org.webrtc.PeerConnectionFactory
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RtpParameters
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SoftwareVideoDecoderFactory
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory
import org.webrtc.VideoSink
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule.AudioRecordErrorCallback
import org.webrtc.audio.JavaAudioDeviceModule.AudioTrackErrorCallback

import com.getkeepsafe.relinker.ReLinker

/**
 * The instance owns native WebRTC objects and also releases the passed EglBase when it closes, so
 * it must be closed exactly through close(). isInitiator fixes the role: only an initiator may
 * create offers and only a non-initiator may create answers.
 */
class PeerConnection(
    val isInitiator: Boolean,
    private val appContext: Context,
    private val eglBase: EglBase,
    private val peerConnectionParameters: PeerConnectionParameters,
    private val localVideoSinks: List<VideoSink>,
    private val remoteVideoSinks: List<VideoSink>,
    private val localSamplesReadyCallback: JavaAudioDeviceModule.SamplesReadyCallback,
    private val remoteSamplesReadyCallback: JavaAudioDeviceModule.SamplesReadyCallback,
    private var videoCapturer: VideoCapturer?,
    val events: PeerConnectionEvents
) {

    /**
     * Set on the executor by reportError; once true, candidate handling, offer and answer
     * creation, remote descriptions and stats are skipped. Nothing in this class resets it.
     */
    var isErrorOccurred = false

    /**
     * Runs one task at a time in submission order, which is what keeps the shared fields below
     * consistent without locks.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val pcObserver = PCObserver()
    /**
     * Public so the same observer receives create and set results for offers, answers and remote
     * descriptions.
     */
    val sdpObserver = SDPObserver()

    private var videoSource: VideoSource? = null
    /**
     * Starts true because capture is not running until startVideoCapturer runs; setVideoCapturer
     * reads it to decide whether a replacement capturer should start capturing immediately.
     */
    private var isVideoSourceStopped = true
    /**
     * Fixed at construction; a call without video never gets a video source, track, transceiver or
     * capture helper.
     */
    internal val isVideoCall = peerConnectionParameters.videoCallEnabled
    private var audioSource: AudioSource? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null

    /**
     * Assigned inside the init block before any other use; disposed in closeInternal after
     * everything created from it.
     */
    private lateinit var factory: PeerConnectionFactory
    internal var peerConnection: org.webrtc.PeerConnection? = null

    private var localVideoTrack: VideoTrack? = null
    private var localAudioTrack: AudioTrack? = null
    internal var audioTransceiver: RtpTransceiver? = null
    internal var videoTransceiver: RtpTransceiver? = null
    var isIceRestarting = false

    /**
     * A non-null list means remote candidates are being buffered; drainCandidates applies them and
     * sets it to null, after which new candidates are applied directly.
     */
    private var queuedRemoteCandidates: MutableList<IceCandidate>? = ArrayList()
    /**
     * Set in onCreateSuccess; while it is non-null a further created SDP is reported as an error,
     * so it is cleared before each answer and before an ICE-restart offer.
     */
    var localSdp: SessionDescription? = null // either offer or answer SDP
    internal var isClosed = false

    /**
     * Changes only on the executor and only after the local track accepts the new state.
     */
    internal var isVideoEnabled = true
        private set
    internal var isAudioEnabled = true
    /**
     * One id shared by the audio and video transceivers so the remote side sees both tracks as one
     * stream.
     */
    private val streamId = UUID.randomUUID().toString()
    /**
     * Width and height used whenever capture starts; the frame rate there is always 24.
     */
    internal var resolution = DEFAULT_RESOLUTION
    private var isPreferIsac = false

    init {
        // Incremented once per instance; closeInternal decrements it once, guarded by isClosed.
        Constants.peerConnectionCounter.incrementAndGet()
        Logger.d("${tag()} init(audioDirection: ${peerConnectionParameters.audioDirection}, videoDirection: ${peerConnectionParameters.videoDirection})")

        // Exact, case-sensitive comparison; when true, ISAC is moved to the front in both local
        // and remote SDP.
        isPreferIsac = peerConnectionParameters.audioCodec == "ISAC"

        // The field trials derived from the parameters go to the process-wide initialize call,
        // before any factory exists.
        val fieldTrials = getFieldTrials(peerConnectionParameters)
        PeerConnectionFactory.initialize(PeerConnectionFactory
            .InitializationOptions.builder(appContext)
            .setNativeLibraryLoader(ReLinkerLibraryLoader(appContext))
            .setFieldTrials(fieldTrials)
            .setEnableInternalTracer(true)
            .createInitializationOptions()
        )

        // The module carries the error callbacks and sample callbacks built below and is handed to
        // the factory builder.
        val audioDeviceModule = createJavaAudioDevice().also { adm ->
            this@PeerConnection.factory = PeerConnectionFactory.builder()
                .setOptions(PeerConnectionFactory.Options())
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(createVideoEncoderFactory())
                .setVideoDecoderFactory(createVideoDecoderFactory())
                .createPeerConnectionFactory()
        }
        // Released right after the factory is built, which has taken the module for its own use.
        audioDeviceModule.release()

        // Created with an empty ICE server list and TransportPolicy.ALL; setConfiguration supplies
        // the real servers later.
        peerConnection =
            factory.createPeerConnection(createRTCConfiguration(listOf(), TransportPolicy.ALL), pcObserver)

        // Only the initiator adds transceivers here; the answering side takes them from the remote
        // offer in setRemoteDescription.
        if (isInitiator) {
            addTransceivers()
        }

        if (isVideoCall) {
            // The screencast flag comes from the capturer given at construction, or false when
            // there is none; setVideoCapturer updates it later.
            videoSource = factory.createVideoSource(videoCapturer?.isScreencast ?: false)
            localVideoTrack = factory.createVideoTrack(UUID.randomUUID().toString(), videoSource).also {
                it.setEnabled(isVideoEnabled) // local camera default: enabled
                localVideoSinks.forEach { videoSink ->
                    it.addSink(videoSink)
                }
            }
            // Must exist before the capturer is initialized, because the initialize extension
            // passes it to the capturer.
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.eglBaseContext)
            // Resolves to the private no-argument extension below, which wires the capturer into
            // videoSource.
            videoCapturer?.initialize()
        } else {
            videoSource = null
            localVideoTrack = null
            surfaceTextureHelper = null
        }

        // Created for every call, video or not, so an audio track always exists unless the factory
        // returns null.
        localAudioTrack = createAudioTrack() // local microphone default: enabled
    }

    /**
     * For video calls the video transceiver is added before the audio one. Remote sinks are
     * attached at once because the receiver's track exists as soon as the transceiver does.
     */
    private fun addTransceivers() {
        Logger.d("${tag()} addTransceiver()")

        if (isVideoCall) {
            videoTransceiver = peerConnection?.addTransceiver(
                MEDIA_TYPE_VIDEO,
                RtpTransceiver.RtpTransceiverInit(
                    peerConnectionParameters.videoDirection.toRtpTransceiverDirection(),
                    listOf(streamId)
                )
            )
            remoteVideoSinks.forEach { sink ->
                val remoteVideoTrack = videoTransceiver?.receiver?.track() as? VideoTrack ?: return@forEach
                remoteVideoTrack.addSink(sink)
            }
        }

        audioTransceiver = peerConnection?.addTransceiver(
            MEDIA_TYPE_AUDIO,
            RtpTransceiver.RtpTransceiverInit(
                peerConnectionParameters.audioDirection.toRtpTransceiverDirection(),
                listOf(streamId)
            )
        )
    }

    /**
     * Idempotent thanks to the isClosed check. Order matters: the peer connection goes first, then
     * capture, sources and the capture helper, and only then the factory that created them and
     * finally the EGL context.
     */
    private fun closeInternal() {
        Logger.v("${tag()} closeInternal() isClosed: $isClosed")
        if (isClosed) {
            return
        }
        Constants.peerConnectionCounter.decrementAndGet()

        peerConnection?.dispose()
        peerConnection = null

        audioSource?.dispose()
        audioSource = null

        try {
            // Only InterruptedException is swallowed; any other exception from stopping capture
            // propagates out of the executor task.
            videoCapturer?.stopCapture()
        } catch (e: InterruptedException) {}

        // Marked stopped first; setVideoCapturer(null) then stops and disposes the current
        // capturer and leaves the field null. For a non-video call it returns immediately and does
        // nothing.
        isVideoSourceStopped = true
        setVideoCapturer(null)

        videoSource?.dispose()
        videoSource = null

        surfaceTextureHelper?.dispose()
        surfaceTextureHelper = null

        factory.dispose()

        eglBase.release()

        // Listeners hear about the close before tracing is shut down and before isClosed becomes
        // true, but after the peer connection is already null, so isClosed() already reports true
        // during the callback.
        events.onPeerConnectionClosed()
        PeerConnectionFactory.stopInternalTracingCapture();
        PeerConnectionFactory.shutdownInternalTracer();
        isClosed = true
        Logger.v("${tag()} closeInternal() finished.")
    }

    /**
     * Keeps the audio source in a field so closeInternal can dispose it; the track starts in the
     * isAudioEnabled state, true at construction.
     */
    private fun createAudioTrack() = factory.run {
        Logger.d("${tag()} createAudioTrack()")
        audioSource = createAudioSource(getAudioConstraints())
        return@run createAudioTrack(UUID.randomUUID().toString(), audioSource)?.apply {
            setEnabled(isAudioEnabled)
        }
    }

    /**
     * Each of the six record and playback error callbacks calls reportError with needClose true,
     * so any audio device failure closes the connection and then reports the error. The hardware
     * echo canceller and noise suppressor are on unless the matching disable flag is set.
     */
    private fun createJavaAudioDevice(): AudioDeviceModule {
        val audioRecordErrorCallback: AudioRecordErrorCallback = object : AudioRecordErrorCallback {
            override fun onWebRtcAudioRecordInitError(errorMessage: String) {
                reportError(errorMessage, true)
            }

            override fun onWebRtcAudioRecordStartError(
                errorCode: JavaAudioDeviceModule.AudioRecordStartErrorCode, errorMessage: String
            ) {
                reportError(errorMessage, true)
            }

            override fun onWebRtcAudioRecordError(errorMessage: String) {
                reportError(errorMessage, true)
            }
        }

        val audioTrackErrorCallback: AudioTrackErrorCallback = object : AudioTrackErrorCallback {
            override fun onWebRtcAudioTrackInitError(errorMessage: String) {
                reportError(errorMessage, true)
            }

            override fun onWebRtcAudioTrackStartError(
                errorCode: JavaAudioDeviceModule.AudioTrackStartErrorCode, errorMessage: String
            ) {
                reportError(errorMessage, true)
            }

            override fun onWebRtcAudioTrackError(errorMessage: String) {
                reportError(errorMessage, true)
            }
        }

        return JavaAudioDeviceModule.builder(appContext)
            .setUseHardwareAcousticEchoCanceler(!peerConnectionParameters.disableBuiltInAEC)
            .setUseHardwareNoiseSuppressor(!peerConnectionParameters.disableBuiltInNS)
            .setAudioRecordErrorCallback(audioRecordErrorCallback)
            .setAudioTrackErrorCallback(audioTrackErrorCallback)
            .setAudioSource(SendBirdCall.Options.preferredAudioSource)
            .setSamplesReadyCallback(localSamplesReadyCallback)
            .setRemoteSamplesReadyCallback(remoteSamplesReadyCallback)
            .createAudioDeviceModule()
    }

    /**
     * Builds the configuration used at creation and by setConfiguration; only servers and
     * transport policy vary between calls.
     */
    private fun createRTCConfiguration(
            servers: List<IceServer>,
            transportPolicy: TransportPolicy
    ): org.webrtc.PeerConnection.RTCConfiguration {
        return org.webrtc.PeerConnection.RTCConfiguration(servers).apply {
            // No TCP host candidates are gathered.
            tcpCandidatePolicy = org.webrtc.PeerConnection.TcpCandidatePolicy.DISABLED
            bundlePolicy = org.webrtc.PeerConnection.BundlePolicy.BALANCED
            rtcpMuxPolicy = org.webrtc.PeerConnection.RtcpMuxPolicy.REQUIRE
            // With continual gathering, new local candidates can keep arriving through
            // onIceCandidate after the first gathering round ends.
            continualGatheringPolicy = org.webrtc.PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY // Gather candidates continually.
            keyType = org.webrtc.PeerConnection.KeyType.ECDSA
            sdpSemantics = org.webrtc.PeerConnection.SdpSemantics.UNIFIED_PLAN

            // Any other TransportPolicy value leaves the library's default ICE transport type.
            when (transportPolicy) {
                TransportPolicy.ALL -> this.iceTransportsType = org.webrtc.PeerConnection.IceTransportsType.ALL
                TransportPolicy.RELAY -> this.iceTransportsType = org.webrtc.PeerConnection.IceTransportsType.RELAY
                else -> {}
            }
        }
    }

    /**
     * With hardware acceleration the default factory shares the EGL context; otherwise software
     * decoders are used.
     */
    private fun createVideoDecoderFactory(): VideoDecoderFactory {
        return if (peerConnectionParameters.videoCodecHwAcceleration) {
            DefaultVideoDecoderFactory(eglBase.getEglBaseContext())
        } else SoftwareVideoDecoderFactory()
    }

    private fun createVideoEncoderFactory(): VideoEncoderFactory {
        // Exact string match; for example "H264 High" enables the H.264 high profile, while "H264"
        // does not. The second argument true enables the Intel VP8 encoder.
        val enableH264HighProfile = "H264 High" == peerConnectionParameters.videoCodec
        return if (peerConnectionParameters.videoCodecHwAcceleration) {
            DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, enableH264HighProfile)
        } else SoftwareVideoEncoderFactory()
    }

    /**
     * Applies buffered candidates in arrival order, then nulls the list so addRemoteIceCandidate
     * switches to direct mode; a second call does nothing.
     */
    internal fun drainCandidates() {
        queuedRemoteCandidates?.forEach { candidate ->
            peerConnection?.addIceCandidate(candidate)
        }
        queuedRemoteCandidates = null
    }

    /**
     * With noAudioProcessing the four listed processing steps are turned off explicitly; otherwise
     * the constraints stay empty and the defaults apply.
     */
    private fun getAudioConstraints() = MediaConstraints().apply {
        if (peerConnectionParameters.noAudioProcessing) {
            this.mandatory.add(MediaConstraints.KeyValuePair("googEchoCancellation", "false"))
            this.mandatory.add(MediaConstraints.KeyValuePair("googAutoGainControl", "false"))
            this.mandatory.add(MediaConstraints.KeyValuePair("googHighpassFilter", "false"))
            this.mandatory.add(MediaConstraints.KeyValuePair("googNoiseSuppression", "false"))
        }
    }

    /**
     * Feeds captured frames into videoSource through its capturer observer; for non-video calls
     * nothing is initialized.
     */
    private fun VideoCapturer.initialize() {
        Logger.d("${tag()} VideoCapturer.initialize(videoCapturer: $this) isVideoCall: $isVideoCall")
        if (isVideoCall) {
            this.initialize(surfaceTextureHelper, appContext, videoSource?.capturerObserver)
        }
    }

    /**
     * Also true when the underlying connection is null, which covers a failed creation and the
     * moment after disposal in closeInternal.
     */
    fun isClosed(): Boolean {
        return (isClosed || peerConnection == null).also { result ->
            if (result) Logger.v("PeerConnection is closed.")
        }
    }

    /**
     * Runs on the executor. close() only queues closeInternal behind this task, so
     * onPeerConnectionError is delivered before onPeerConnectionClosed.
     */
    private fun reportError(errorMessage: String, needClose: Boolean) {
        runOnSingleThreadPool {
            this@PeerConnection.isErrorOccurred = true

            if (needClose) close()

            events.onPeerConnectionError(errorMessage)
        }
    }

    private fun runOnSingleThreadPool(runnable: () -> Unit) {
        executor.execute { runnable() }
    }

    /**
     * Skipped for receive-only audio or before an audio transceiver exists. The sender is checked
     * first so the same track is not set twice; passing true hands ownership of the track to the
     * sender.
     */
    private fun setSenderAudioTrack() {
        Logger.d("${tag()} setSenderAudioTrack() audioTransceiver: $audioTransceiver")

        if (isClosed()) {
            Logger.d("${tag()} setSenderAudioTrack() PeerConnection is disposed.")
            return
        }

        if (peerConnectionParameters.audioDirection == Direction.RECV_ONLY) return
        val audioSender = audioTransceiver?.sender ?: return
        if (audioSender.track() == localAudioTrack) {
            Logger.d("${tag()} setSenderAudioTrack() already set.")
        } else {
            audioSender.setTrack(localAudioTrack, true).also {
                Logger.d("${tag()} setSenderAudioTrack() result: $it")
            }
        }
    }

    /**
     * Same as the audio variant, but also skipped entirely for calls without video.
     */
    private fun setSenderVideoTrack() {
        Logger.d("${tag()} setSenderVideoTrack() isVideoCall: $isVideoCall, videoTransceiver: $videoTransceiver, localVideoTrack: $localVideoTrack")

        if (isClosed()) {
            Logger.d("${tag()} setSenderVideoTrack() PeerConnection is disposed.")
            return
        }

        if (!isVideoCall || peerConnectionParameters.videoDirection == Direction.RECV_ONLY) return
        val videoSender = videoTransceiver?.sender ?: return
        if (videoSender.track() == localVideoTrack) {
            Logger.d("${tag()} setSenderVideoTrack() already set.")
        } else {
            videoSender.setTrack(localVideoTrack, true).also {
                Logger.d("${tag()} setSenderVideoTrack() result: $it")
            }
        }
    }

    /**
     * Includes this object's own string form so log lines from separate instances can be told
     * apart.
     */
    internal fun tag() = "[PeerConnection][isInitiator: $isInitiator][audio: ${peerConnectionParameters.audioDirection}][video: ${peerConnectionParameters.videoDirection}][${this}]"

    /**
     * Public interface
     */
    fun adaptVideoOutput(videoWidth: Int = DEFAULT_RESOLUTION.width,
                         videoHeight: Int = DEFAULT_RESOLUTION.height,
                         videoFps: Int = 24) {
        // If either dimension is zero or negative both fall back to the default; for example (640,
        // 0, 30) becomes the default width and height at 30 fps, and a zero or negative fps
        // becomes 24. Does nothing when there is no video source.
        runOnSingleThreadPool {
            Logger.v("${tag()} adaptVideoOutput(width: $videoWidth, height: $videoHeight, fps: $videoFps)")
            var width = videoWidth
            if (width <= 0 || videoHeight <= 0) {
                width = DEFAULT_RESOLUTION.width
            }
            var height = videoHeight
            if (videoWidth <= 0 || videoHeight <= 0) {
                height = DEFAULT_RESOLUTION.height
            }
            var fps = videoFps
            if (fps <= 0) {
                fps = 24
            }
            videoSource?.adaptOutputFormat(width, height, fps)
        }
    }

    fun addRemoteIceCandidate(candidate: IceCandidate) {
        runOnSingleThreadPool {
            if (isClosed()) {
                return@runOnSingleThreadPool
            }
            if (isErrorOccurred) {
                return@runOnSingleThreadPool
            }
            // While buffering, add returns true and the candidate waits in the list; after
            // drainCandidates the list is null, the safe call yields null, and the candidate goes
            // straight to the connection.
            if (queuedRemoteCandidates?.add(candidate) == null) {
                peerConnection?.addIceCandidate(candidate)
            }
        }
    }

    /**
     * Returns immediately; tasks already queued still run before closeInternal.
     */
    fun close() {
        Logger.v("${tag()} close()")
        runOnSingleThreadPool {
            closeInternal()
        }
    }

    /**
     * An initiator returns silently here. Senders get their local tracks before the answer is
     * created so it advertises them.
     */
    fun createAnswer() {
        Logger.d("[PeerConnection] createAnswer()")
        if (isInitiator) {
            return
        }
        runOnSingleThreadPool {
            if (isClosed()) {
                return@runOnSingleThreadPool
            }
            if (isErrorOccurred) {
                return@runOnSingleThreadPool
            }
            setSenderVideoTrack()
            setSenderAudioTrack()
            // An answer to an ICE-restart offer replaces the earlier one.
            localSdp = null
            peerConnection?.createAnswer(sdpObserver, getMediaConstraints(false))
        }
    }

    /**
     * Senders are attached before the offer, as for answers. Without an ICE restart localSdp is
     * not cleared, so a second offer while an earlier one is still stored is reported as "Multiple
     * SDP create." in onCreateSuccess.
     */
    fun createOffer(isIceRestart: Boolean) {
        Logger.d("${tag()} createOffer()")
        if (!isInitiator) {
            Logger.e("${tag()} non-initiator requested createOffer()")
            return
        }
        runOnSingleThreadPool {
            if (isClosed()) {
                return@runOnSingleThreadPool
            }
            if (isErrorOccurred) {
                return@runOnSingleThreadPool
            }
            setSenderVideoTrack()
            setSenderAudioTrack()

            isIceRestarting = isIceRestart
            if (isIceRestart) {
                localSdp = null
            }
            peerConnection?.createOffer(sdpObserver, getMediaConstraints(isIceRestart))
        }
    }

    /**
     * A closed or failed connection still answers the callback, with null, so callers are not left
     * waiting.
     */
    fun getStats(callback: RTCStatsCollectorCallback?) {
        runOnSingleThreadPool {
            if (isClosed() || isErrorOccurred) {
                callback?.onStatsDelivered(null)
            } else {
                peerConnection?.getStats(callback)
            }
        }
    }

    fun getVideoCapturer(): VideoCapturer? {
        return videoCapturer
    }

    /**
     * Disables the local tracks and both remote receiver tracks but leaves isAudioEnabled and
     * isVideoEnabled untouched, which is why unhold takes explicit values.
     */
    fun hold() {
        if (isClosed()) {
            return
        }

        runOnSingleThreadPool {
            localAudioTrack?.setEnabled(false)
            localVideoTrack?.setEnabled(false)
            audioTransceiver?.receiver?.run {
                this.track()?.setEnabled(false)
            }
            videoTransceiver?.receiver?.run {
                this.track()?.setEnabled(false)
            }
        }
    }

    /**
     * False when no local audio track exists.
     */
    internal fun isAudioTrackEnabled(): Boolean {
        return localAudioTrack?.enabled() == true
    }

    fun isVideoCall(): Boolean {
        return isVideoCall
    }

    fun isVideoSourceStopped(): Boolean {
        return isVideoSourceStopped
    }

    internal fun isVideoTrackEnabled(): Boolean {
        return localVideoTrack?.enabled() == true
    }

    /**
     * Drains first so buffered candidates are added before the removal is applied.
     */
    fun removeRemoteIceCandidates(candidates: Array<IceCandidate>) {
        runOnSingleThreadPool {
            if (isClosed()) {
                return@runOnSingleThreadPool
            }
            if (isErrorOccurred) {
                return@runOnSingleThreadPool
            }
            drainCandidates()
            peerConnection?.removeIceCandidates(candidates)
        }
    }

    /**
     * Returns false when closed or already in the requested state, and true once the change is
     * queued. The flag flips only on the executor, so two quick calls with true both return true
     * and the second task finds nothing to change.
     */
    fun setAudioEnabled(enable: Boolean): Boolean {
        Logger.d("${tag()} setAudioEnabled(enable: $enable) isClosed: $isClosed, isAudioEnabled: $isAudioEnabled.")

        if (isClosed() || isAudioEnabled == enable) return false

        runOnSingleThreadPool {
            Logger.d("${tag()} setAudioEnabled(enable: $enable) isClosed: $isClosed, isAudioEnabled: $isAudioEnabled.")

            if (isClosed()) return@runOnSingleThreadPool

            if (isAudioEnabled != enable) {
                isAudioEnabled = enable
                val result = localAudioTrack?.setEnabled(isAudioEnabled)
                Logger.d("${tag()} setAudioEnabled result: $result")
            }
        }
        return true
    }

    /**
     * Runs on the caller's thread, not the executor; the ICE servers are set here after the
     * empty-list creation.
     */
    internal fun setConfiguration(iceServers: List<IceServer>, transportPolicy: TransportPolicy) {
        peerConnection?.setConfiguration(
            createRTCConfiguration(iceServers, transportPolicy)
        )
    }

    /**
     * Runs on the caller's thread and does nothing without a video transceiver; whether the sender
     * accepted the parameters is only logged.
     */
    fun setDegradationPreference(preference: RtpParameters.DegradationPreference) {
        videoTransceiver?.sender?.let { videoSender ->
            videoSender.parameters.let { rtpParameters ->
                rtpParameters.degradationPreference = preference
                val isApplied = videoSender.setParameters(rtpParameters)
                Logger.v("${tag()}setDegradationPreference(preference: $preference) isApplied: $isApplied")
            }
        }
    }

    /**
     * The remote SDP gets the same codec preference edits as local SDP before it is applied. On
     * the answering side every transceiver then gets the shared stream id and the configured
     * direction and is stored as the audio or video transceiver, the last one of each type
     * winning, and remote sinks are attached to the video receiver's track.
     */
    fun setRemoteDescription(sdp: SessionDescription) {
        runOnSingleThreadPool {
            Logger.d("${tag()} setRemoteDescription(${sdp.type})")
            if (isClosed()) {
                return@runOnSingleThreadPool
            }
            if (isErrorOccurred) {
                return@runOnSingleThreadPool
            }

            var sdpDescription = sdp.description
            if (isPreferIsac) {
                sdpDescription = preferCodec(sdpDescription, "ISAC", true)
            }
            if (isVideoCall()) {
                sdpDescription = preferCodec(
                    sdpDescription,
                    getSdpVideoCodecName(peerConnectionParameters),
                    false
                )
            }
            val modifiedSdp = createSessionDescription(sdp.type, sdpDescription)

            peerConnection?.setRemoteDescription(sdpObserver, modifiedSdp)

            if (!isInitiator) {
                this@PeerConnection.peerConnection?.transceivers?.forEach { transceiver ->
                    transceiver.sender.setStreams(listOf(streamId))
                    when (transceiver.mediaType) {
                        MEDIA_TYPE_AUDIO -> {
                            transceiver.setDirection(peerConnectionParameters.audioDirection.toRtpTransceiverDirection())
                            audioTransceiver = transceiver
                        }
                        MEDIA_TYPE_VIDEO -> {
                            transceiver.setDirection(peerConnectionParameters.videoDirection.toRtpTransceiverDirection())
                            val remoteVideoTrack = transceiver.receiver.track() as? VideoTrack
                            remoteVideoTrack?.let { track ->
                                remoteVideoSinks.forEach { remoteVideoSink ->
                                    track.addSink(remoteVideoSink)
                                }
                            }
                            videoTransceiver = transceiver
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the caller's thread and only for video calls. The old capturer is stopped and
     * disposed; null just clears the field. A new capturer gets a fresh capture helper, is
     * initialized, starts at resolution and 24 fps only if capture was running, and sets the
     * source's screencast flag.
     */
    fun setVideoCapturer(videoCapturer: VideoCapturer?) {
        Logger.d("${tag()} setVideoCapturer(value: $videoCapturer)")
        if (!isVideoCall) {
            return
        }

        try {
            this.videoCapturer?.stopCapture()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        this.videoCapturer?.dispose()

        this@PeerConnection.videoCapturer = videoCapturer
        if (videoCapturer == null) {
            return
        }

        this.surfaceTextureHelper?.dispose()
        this.surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.eglBaseContext)

        videoCapturer.initialize()
        Logger.d("${tag()} isVideoCapturerStopped: $isVideoSourceStopped")
        if (!isVideoSourceStopped) {
            videoCapturer.startCapture(
                resolution.width,
                resolution.height,
                24
            )
        }
        videoSource?.setIsScreencast(videoCapturer.isScreencast)
    }

    /**
     * Returns false when closed or already in the requested state. The flag changes only if the
     * local track accepts the change, and listeners are told only when isInitialValue is false.
     * Enabling while the camera is DISCONNECTED with a capturer present queues startVideoCapturer,
     * which runs after this task.
     */
    internal fun setVideoEnabled(enable: Boolean, state: CameraManager.CameraState, isInitialValue: Boolean): Boolean {
        if (isClosed() || isVideoEnabled == enable) return false

        runOnSingleThreadPool {
            Logger.v("${tag()} setVideoEnabled(enable: $enable, state: $state, isInitialValue: $isInitialValue) isClosed: $isClosed, isVideoEnabled: $isVideoEnabled.")

            if (isClosed()) return@runOnSingleThreadPool

            if (isVideoEnabled != enable) {
                if (enable && state == CameraManager.CameraState.DISCONNECTED && getVideoCapturer() != null) {
                    startVideoCapturer()
                }
                val result = localVideoTrack?.setEnabled(enable)
                if (result == true) {
                    isVideoEnabled = enable
                    if (!isInitialValue) {
                        events.onLocalVideoSettingsChanged()
                    }
                }
            }
        }
        return true
    }

    /**
     * Marks capture as running even when no capturer is set, so a capturer given later to
     * setVideoCapturer starts capturing at once.
     */
    fun startVideoCapturer() {
        runOnSingleThreadPool {
            Logger.v("${tag()} startVideoCapturer() videoCapturer: ${getVideoCapturer()}, videoCapturerStopped: ${isVideoSourceStopped()}")
            if (isVideoSourceStopped()) {
                getVideoCapturer()?.startCapture(resolution.width, resolution.height, 24)
                isVideoSourceStopped = false
            }
        }
    }

    /**
     * An interrupted stop is ignored and the source is still marked stopped.
     */
    fun stopVideoCapturer() {
        runOnSingleThreadPool {
            Logger.v("${tag()} stopVideoCapturer() videoCapturer: ${getVideoCapturer()}, videoCapturerStopped: ${isVideoSourceStopped()}")
            if (!isVideoSourceStopped()) {
                try {
                    getVideoCapturer()?.stopCapture()
                } catch (e: InterruptedException) {
                }
                isVideoSourceStopped = true
            }
        }
    }

    /**
     * Local tracks take the given states while remote receiver tracks are always re-enabled.
     */
    fun unhold(audioEnabled: Boolean, videoEnabled: Boolean) {
        if (isClosed()) {
            return
        }

        runOnSingleThreadPool {
            localAudioTrack?.setEnabled(audioEnabled)
            localVideoTrack?.setEnabled(videoEnabled)
            audioTransceiver?.receiver?.run {
                this.track()?.setEnabled(true)
            }
            videoTransceiver?.receiver?.run {
                this.track()?.setEnabled(true)
            }
        }
    }

    /**
     * Loads native libraries through ReLinker; any Exception makes load return false, while an
     * Error is not caught here.
     */
    private class ReLinkerLibraryLoader(val context: Context) : NativeLibraryLoader {
        override fun load(libName: String): Boolean {
            try {
                ReLinker.loadLibrary(context, libName)
                return true
            } catch (ex: Exception){

            }
            return false
        }
    }

    /**
     * Observes PeerConnection events and hands them over to the single thread pool.
     */
    inner class PCObserver() : org.webrtc.PeerConnection.Observer {

        override fun onIceCandidate(candidate: IceCandidate) {
            Logger.v("${tag()} PCObserver => onIceCandidate()")
            runOnSingleThreadPool(IceCandidateAction(this@PeerConnection, candidate))
        }

        override fun onIceConnectionChange(newState: org.webrtc.PeerConnection.IceConnectionState) {
            runOnSingleThreadPool(IceConnectionStateChangeAction(this@PeerConnection, newState))
        }

        /**
         * Signaling, renegotiation, track, stream and gathering events below are only logged; no
         * state changes in response to them.
         */
        override fun onSignalingChange(newState: org.webrtc.PeerConnection.SignalingState) {
            Logger.v("${tag()} PCObserver => onSignalingChange() => SignalingState: $newState")
        }

        override fun onConnectionChange(newState: org.webrtc.PeerConnection.PeerConnectionState) {
            runOnSingleThreadPool(ConnectionStateChangeAction(this@PeerConnection, newState))
        }

        override fun onRenegotiationNeeded() {
            Logger.v("${tag()} PCObserver => onRenegotiationNeeded()")
        }


        override fun onTrack(transceiver: RtpTransceiver) {
            Logger.v("${tag()} PCObserver => onTrack(${transceiver.mediaType}/${transceiver.direction})")
        }

        override fun onDataChannel(dc: DataChannel) {
        }

        override fun onIceGatheringChange(newState: org.webrtc.PeerConnection.IceGatheringState) {
            Logger.v("${tag()} PCObserver => onIceGatheringChange() => IceGatheringState: $newState")
        }

        override fun onIceConnectionReceivingChange(isReceiving: Boolean) {
            Logger.v("${tag()} PCObserver => onIceConnectionReceivingChange() => IceConnectionReceiving changed to $isReceiving")
        }

        override fun onAddStream(stream: MediaStream) {
            Logger.v("${tag()} PCObserver => onAddStream(streamId: ${stream.id})")
        }

        override fun onRemoveStream(stream: MediaStream) {
            Logger.v("${tag()} PCObserver => onRemoveStream()")
        }

        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
            Logger.v("${tag()} PCObserver => onIceCandidatesRemoved() => candidates: ${candidates.size}")
            runOnSingleThreadPool(IceCandidatesRemovedAction(this@PeerConnection, candidates))
        }

        override fun onAddTrack(receiver: RtpReceiver, mediaStreams: Array<MediaStream>) {
            Logger.v("${tag()} PCObserver => onAddTrack(receiver: $receiver)")
        }
    }

    /**
     * Handles the results of creating and setting session descriptions.
     */
    inner class SDPObserver: SdpObserver {

        /**
         * Runs on a WebRTC callback thread, not the executor. A stored localSdp makes a second
         * result an error without closing. Otherwise the SDP gets the same codec edits as remote
         * SDP and is stored before CreateSuccessAction is queued.
         */
        override fun onCreateSuccess(origSdp: SessionDescription) {
            if (localSdp != null) {
                reportError("Multiple SDP create.", false)
                return
            }
            var sdpDescription = origSdp.description
            if (isPreferIsac) {
                sdpDescription = preferCodec(sdpDescription, "ISAC", true)
            }
            if (isVideoCall()) {
                sdpDescription = preferCodec(
                    sdpDescription,
                    getSdpVideoCodecName(peerConnectionParameters),
                    false
                )
            }
            val sdp = createSessionDescription(origSdp.type, sdpDescription)
            localSdp = sdp
            runOnSingleThreadPool(CreateSuccessAction(this@PeerConnection, sdp))
        }

        /**
         * Called for both local and remote descriptions, since the same observer is passed to
         * both.
         */
        override fun onSetSuccess() {
            runOnSingleThreadPool(SetSuccessAction(this@PeerConnection))
        }

        /**
         * Create and set failures are reported without closing the connection; the error flag
         * still blocks later negotiation steps.
         */
        override fun onCreateFailure(error: String) {
            reportError("createSDP error: $error", false)
        }

        override fun onSetFailure(error: String) {
            reportError("setSDP error: $error", false)
        }
    }
}
