/*
 * Wraps a WebRTC PeerConnection for one call and owns the pieces around it: the EGL context, the
 * camera and audio managers, and proxy sinks that send local and remote media to on-screen views
 * and to a recorder. When isIceServerRequired is set, remote descriptions and ICE candidates wait
 * in a queue until the first ICE server configuration arrives, then replay in order.
 * State-dependent work and ICE or close events are posted to a single-thread executor, which hands
 * them to currentState; changeState swaps that state under a lock. Views and recorders attach to
 * the proxy sinks, so they can be added, swapped or removed without touching the PeerConnection.
 * Device, view, screen-share and recording calls run directly on the caller's thread.
 */
package com.sendbird.calls.internal.pc

import android.content.Context
import android.content.Intent
import android.content.res.Resources

import com.sendbird.calls.AudioDevice
import com.sendbird.calls.CallOptions
import com.sendbird.calls.RecordingOptions
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.SendBirdVideoView
import com.sendbird.calls.StopAudioManagerAction
import com.sendbird.calls.VideoDevice
import com.sendbird.calls.handler.CaptureVideoViewHandler
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.internal.model.TransportPolicy
import com.sendbird.calls.internal.pc.state.PeerConnectionClosedState
import com.sendbird.calls.internal.pc.state.PeerConnectionIdleState
import com.sendbird.calls.internal.pc.state.PeerConnectionState
import com.sendbird.calls.internal.util.isVideoCallRequired
import com.sendbird.calls.internal.util.toLogFormat
import com.sendbird.calls.internal.util.Logger


import java.util.Timer
import java.util.concurrent.Executors

import kotlin.math.max
import kotlin.math.roundToInt

import org.webrtc.EglBase
import org.webrtc.EglRenderer
import org.webrtc.IceCandidate
import org.webrtc.RtpParameters
import org.webrtc.ScreenCapturerAndroid
import org.webrtc.SessionDescription
import org.webrtc.Size
import org.webrtc.StatsReport
import org.webrtc.VideoCapturer
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import org.webrtc.audio.JavaAudioDeviceModule

internal open class PeerConnectionClient constructor(
        private val context: Context,
        private val isVideoCall: Boolean,
        internal val isInitiator: Boolean,
        internal var status: PeerConnectionClientStatus,
        internal var peerConnectionId: String? = null,
        sharedContext: EglBase? = null,
        private val isIceServerRequired: Boolean = true,
        internal val useIceRestart: Boolean = true,
        internal val audioDirection: Direction = Direction.SEND_RECV,
        internal val videoDirection: Direction = Direction.SEND_RECV
) {
    /**
     * Holds deferred signaling runnables. setRemoteDescription inserts at the front and the
     * candidate operations append, so a queued description replays ahead of the candidates queued
     * with it.
     */
    private val signalingQueue = mutableListOf<Runnable>()
    /**
     * Becomes true once, on the first setConfiguration when ICE servers are required. Later calls
     * only update the configuration and never replay the queue again.
     */
    private var isIceServerSet = false
    /**
     * Starts idle and is replaced only through changeState, which runs the old state's onDestroy
     * before the new state's onCreate.
     */
    internal var currentState: PeerConnectionState = PeerConnectionIdleState()
        private set
    /**
     * Has one worker thread, so state callbacks, descriptions and candidate operations run one at
     * a time, in the order they were posted.
     */
    private val stateExecutor = Executors.newSingleThreadExecutor()
    internal var peerConnectionClientEvent: PeerConnectionClientEvent? = null
    internal val peerConnectionEventsImpl = PeerConnectionEventsImpl()
    /**
     * When a shared context is given, the new EglBase is created on its eglBaseContext; otherwise
     * a standalone one is made. Views and recorder encoders are both initialized against this
     * context.
     */
    internal val eglBase: EglBase = if (sharedContext == null) EglBase.create() else EglBase.create(sharedContext.eglBaseContext)
    /**
     * Feeds whichever view shows the remote stream. Its whRatio also sizes recordings that are
     * based on the remote video.
     */
    internal val remoteProxyVideoSink = ProxyVideoSink(isRemote = true)
    private val localProxyVideoSink = ProxyVideoSink(isRemote = false)
    /**
     * The recording proxies have no target until startRecording or setRemoteSamplesReadyCallback
     * sets one, and stopRecording sets them back to null.
     */
    private val remoteVideoRecordingProxy = ProxyVideoSink(isRemote = true)
    private val localVideoRecordingProxy = ProxyVideoSink(isRemote = false)
    private val remoteAudioRecordingProxy = ProxyAudioSamplesReadyCallback(isRemote = true)
    private val localAudioRecordingProxy = ProxyAudioSamplesReadyCallback(isRemote = false)
    /**
     * Is null until startAudioManager runs and again after stopAudioManager. While null,
     * currentAudioDevice is null and availableAudioDevices is empty.
     */
    private var audioManager: AppRTCAudioManager? = null
    internal val cameraManager: CameraManager = CameraManager(context)
    internal var localVideoView: SendBirdVideoView? = null
    internal var remoteVideoView: SendBirdVideoView? = null
    /**
     * When true, the local camera feed is drawn in remoteVideoView and the remote feed in
     * localVideoView.
     */
    private var isSwappedFeeds = false
    /**
     * Assigned once in init, after the capturer is chosen, with the local and remote proxy sinks
     * as its outputs.
     */
    val peerConnection: PeerConnection

    internal val isAudioTrackEnabled: Boolean
        get() = peerConnection.isAudioTrackEnabled()

    internal val isVideoTrackEnabled: Boolean
        get() = peerConnection.isVideoTrackEnabled()

    internal val isClosed: Boolean
        get() = currentState is PeerConnectionClosedState

    val currentVideoDevice: VideoDevice?
        get() = cameraManager.currentVideoDevice

    val availableVideoDevices: List<VideoDevice>
        get() = cameraManager.videoDevices

    val currentAudioDevice: AudioDevice?
        get() = audioManager?.selectedAudioDevice

    val availableAudioDevices: Set<AudioDevice>
        get() = audioManager?.audioDevices ?: emptySet()

    /**
     * Arguments are positional. Only isVideoCall and the two directions change per client; every
     * other value is a fixed literal, including the VP8 and OPUS codec names.
     */
    private fun createPeerConnectionParameter(): PeerConnectionParameters {
        return PeerConnectionParameters(
                isVideoCall,
                0,
                "VP8",
                true,
                false,
                0,
                "OPUS",
                false,
                false,
                false,
                false,
                false,
                false,
                audioDirection,
                videoDirection
        )
    }

    init {
        Logger.d("[PeerConnectionClient] init()")
        // No camera capturer is opened for audio calls or for receive-only video, so in those
        // cases the PeerConnection starts without a video source.
        val capturer = if (isVideoCall && videoDirection != Direction.RECV_ONLY) {
            cameraManager.createVideoCapturer(context, true)
        } else {
            null
        }
        val peerConnectionParameter = createPeerConnectionParameter()
        peerConnection = PeerConnection(
                isInitiator,
                context,
                eglBase,
                peerConnectionParameter,
                listOf(localProxyVideoSink, localVideoRecordingProxy),
                listOf(remoteProxyVideoSink, remoteVideoRecordingProxy),
                localAudioRecordingProxy,
                remoteAudioRecordingProxy,
                capturer,
                peerConnectionEventsImpl
        )
        // If the camera disconnects, video is turned off using the current camera state and
        // capture stops. A new capturer must be set again afterwards, as resumeVideoCapturer does.
        cameraManager.setCameraDisconnectedListener {
            Logger.d("[PeerConnectionClient] onCameraDisconnectedListener()")
            peerConnection.setVideoEnabled(
                    false,
                    cameraManager.cameraState,
                    false
            )
            peerConnection.stopVideoCapturer()
        }
        // Connects the proxy sinks to the views without swapping. Both views are still null here,
        // so both sinks start with no target.
        setSwappedFeeds(false)
    }

    /**
     * Full display size in pixels, taken from system metrics. It is used as the screen-share
     * capture resolution.
     */
    private val windowSize: Size
        get() = Size(
                Resources.getSystem().displayMetrics.widthPixels,
                Resources.getSystem().displayMetrics.heightPixels
        )

    private fun setMirror(view: SendBirdVideoView?, mirror: Boolean) {
        val isFrontCamera = cameraManager.isFrontCamera
        // isFrontCamera is nullable. An unknown facing (null) counts as not front, so the view is
        // not mirrored.
        val mirrorState = mirror && isFrontCamera == true
        Logger.v("[PeerConnectionClient] setMirror(mirror: $mirrorState) => isFrontCamera: $isFrontCamera")
        view?.setMirror(mirrorState)
    }

    /**
     * The local feed is mirrored wherever it is drawn: in the local view when not swapped, in the
     * remote view when swapped. The other view stays unmirrored, and mirroring still needs a front
     * camera.
     */
    private fun setSwappedFeeds(isSwappedFeeds: Boolean) {
        this.isSwappedFeeds = isSwappedFeeds
        localVideoView?.let { setMirror(it, !isSwappedFeeds) }
        remoteVideoView?.let { setMirror(it, isSwappedFeeds) }

        localProxyVideoSink.setTarget(if (isSwappedFeeds) remoteVideoView else localVideoView)
        remoteProxyVideoSink.setTarget(if (isSwappedFeeds) localVideoView else remoteVideoView)
    }

    @Synchronized
    internal fun changeState(nextState: PeerConnectionState) {
        Logger.d("[PeerConnectionClient] changeState() ${currentState.stateName} => ${nextState.stateName}")
        if (currentState.stateName == nextState.stateName) {
            return
        }
        currentState.onDestroy(this)
        currentState = nextState
        nextState.onCreate(this)
    }

    fun close() {
        // Views are detached and released right away on the caller's thread. The state machine's
        // own close runs later, on the state executor.
        Logger.d("[PeerConnectionClient] close()")
        status = PeerConnectionClientStatus.INACTIVE
        isSwappedFeeds = false
        // Sinks lose their targets before the views are released, so no frame is forwarded to a
        // released view.
        localProxyVideoSink.setTarget(null)
        remoteProxyVideoSink.setTarget(null)
        localVideoView?.release()
        localVideoView = null
        remoteVideoView?.release()
        remoteVideoView = null
        stateExecutor.execute { currentState.close(this) }
    }

    internal fun createOffer() {
        Logger.v("[PeerConnectionClient] createOffer()")
        stateExecutor.execute { currentState.createOffer(this) }
    }

    /**
     * While held, the remote proxy drops every incoming frame instead of forwarding it.
     */
    internal fun hold() {
        peerConnection.hold()
        if (isVideoCall) {
            remoteProxyVideoSink.hold()
        }
    }

    /**
     * Builds a new capturer for the currently selected camera device instead of reusing the old
     * one, then starts capturing.
     */
    fun resumeVideoCapturer() {
        peerConnection.setVideoCapturer(cameraManager.createVideoCapturerWithCurrentDevice(context))
        peerConnection.startVideoCapturer()
    }

    /**
     * For video calls this always resumes remote frame delivery and reopens camera capture,
     * whatever value video has.
     */
    internal fun unhold(audio: Boolean, video: Boolean) {
        peerConnection.unhold(audio, video)
        if (isVideoCall) {
            remoteProxyVideoSink.unhold()
            resumeVideoCapturer()
        }
    }

    internal fun setConfiguration(
            iceServers: List<org.webrtc.PeerConnection.IceServer>,
            transportPolicy: TransportPolicy
    ) {
        Logger.d("[PeerConnectionClient] setConfiguration() ${signalingQueue.size}")
        peerConnection.setConfiguration(iceServers, transportPolicy)
        // The queued runnables run here, on the caller's thread. Each one only posts its work to
        // the state executor, so the queue's order is kept.
        if (isIceServerRequired && !isIceServerSet) {
            signalingQueue.forEach { it.run() }
            signalingQueue.clear()
            isIceServerSet = true
        }
    }

    /**
     * Null options change nothing. Otherwise the output size is adapted, views are attached, video
     * is forced to the requested setting and audio is set. Last, the camera is switched if its
     * facing differs from frontCamera; when the facing is unknown (null), no switch is tried.
     */
    fun setCallOptions(callOptions: CallOptions?) {
        if (callOptions == null) return
        peerConnection.adaptVideoOutput(
                callOptions.videoWidth,
                callOptions.videoHeight,
                callOptions.videoFps
        )
        setLocalVideoView(callOptions.localVideoView)
        setRemoteVideoView(callOptions.remoteVideoView)
        setVideoEnabled(callOptions.videoEnabled, true)
        setAudioEnabled(callOptions.audioEnabled)
        if (cameraManager.isFrontCamera != null && cameraManager.isFrontCamera != callOptions.frontCamera) {
            cameraManager.switchCamera(null)
        }
    }

    /**
     * Passing null detaches and releases the current local view. A view that is already the remote
     * view is moved over without re-initializing, which leaves the remote feed with no target. Any
     * other view is released, the old local view is released too, and the new one is initialized
     * on this client's EGL context.
     */
    fun setLocalVideoView(videoView: SendBirdVideoView?) {
        Logger.d("[PeerConnectionClient] setLocalVideoView($videoView)")
        if (videoView == null) {
            localProxyVideoSink.setTarget(null)
            localVideoView?.release()
            localVideoView = null
            return
        }

        if (videoView === remoteVideoView) {
            localVideoView = videoView
            remoteVideoView = null
            remoteProxyVideoSink.setTarget(null)
        } else {
            localProxyVideoSink.setTarget(null)
            // Releasing first lets a view that was initialized elsewhere be initialized again on
            // this client's EGL context.
            videoView.release()
            localVideoView?.release()
            localVideoView = videoView
            videoView.init(eglBase.eglBaseContext, null)
        }
        setMirror(localVideoView, true)
        localProxyVideoSink.setTarget(localVideoView)

        // Capture starts only if video is already enabled; attaching a view never turns video on.
        if (peerConnection.isVideoEnabled) {
            peerConnection.startVideoCapturer()
        }
    }

    /**
     * Works like setLocalVideoView: a view taken from the local slot moves over and leaves the
     * local feed with no target. The remote view is never mirrored, and no capturer is started.
     */
    fun setRemoteVideoView(videoView: SendBirdVideoView?) {
        Logger.d("[PeerConnectionClient] setRemoteVideoView($videoView)")
        if (videoView == null) {
            remoteProxyVideoSink.setTarget(null)
            remoteVideoView?.release()
            remoteVideoView = null
            return
        }

        if (videoView === localVideoView) {
            remoteVideoView = videoView
            localVideoView = null
            localProxyVideoSink.setTarget(null)
        } else {
            remoteProxyVideoSink.setTarget(null)
            videoView.release()
            remoteVideoView?.release()
            remoteVideoView = videoView
            videoView.init(eglBase.eglBaseContext, null)
        }
        setMirror(remoteVideoView, false)
        remoteProxyVideoSink.setTarget(remoteVideoView)
    }

    internal fun setRemoteDescription(sdp: SessionDescription) {
        Logger.v("[PeerConnectionClient] setRemoteDescription(${sdp.toLogFormat()}) isIceServerSet: $isIceServerSet")
        // Whether setOffer or setAnswer is called depends on the SDP type, decided when the
        // runnable runs on the state executor. If ICE servers are required but not set yet, the
        // runnable goes to the front of the queue.
        val runnable = Runnable {
            stateExecutor.execute {
                if (sdp.type == SessionDescription.Type.OFFER) {
                    currentState.setOffer(this, sdp)
                } else {
                    currentState.setAnswer(this, sdp)
                }
            }
        }
        if (!isIceServerRequired or isIceServerSet) {
            runnable.run()
        } else {
            signalingQueue.add(0, runnable)
        }
    }

    internal fun addRemoteIceCandidate(candidate: IceCandidate) {
        Logger.d("[PeerConnectionClient] addRemoteIceCandidate() isIceServerSet: $isIceServerSet")
        // Deferred the same way as descriptions, but appended, so candidates keep their arrival
        // order behind any queued description.
        val runnable = Runnable { stateExecutor.execute { peerConnection.addRemoteIceCandidate(candidate) } }
        if (!isIceServerRequired or isIceServerSet) {
            runnable.run()
        } else {
            signalingQueue.add(runnable)
        }
    }

    internal fun removeRemoteIceCandidates(iceCandidates: Array<IceCandidate>) {
        Logger.d("[PeerConnectionClient] removeRemoteIceCandidates() isIceServerSet: $isIceServerSet")
        // Removals are appended to the same queue as additions, so a removal never replays before
        // an earlier addition.
        val runnable = Runnable { stateExecutor.execute { peerConnection.removeRemoteIceCandidates(iceCandidates) } }
        if (!isIceServerRequired or isIceServerSet) {
            runnable.run()
        } else {
            signalingQueue.add(runnable)
        }
    }

    /**
     * Returns a bitmap of the chosen view's next rendered frame at full scale (1f). With no view,
     * CaptureVideoViewFallback is run through SendBirdCall.runOnThreadOption. Otherwise a Timer
     * schedules CaptureVideoViewTask for 1000 ms later. A frame that arrives first cancels the
     * timer and delivers the bitmap with a null error.
     */
    fun captureVideoView(isLocal: Boolean, handler: CaptureVideoViewHandler?) {
        val sendBirdVideoView = if (isLocal) localVideoView else remoteVideoView
        if (sendBirdVideoView == null) {
            SendBirdCall.runOnThreadOption(CaptureVideoViewFallback(handler))
            return
        }

        var timer: Timer? = Timer()
        val frameListener = EglRenderer.FrameListener { bitmap ->
            timer?.cancel()
            // Clearing the reference means a later callback finds no timer left to cancel.
            timer = null
            SendBirdCall.runOnThreadOption { handler?.onCaptured(bitmap, null) }
        }
        sendBirdVideoView.addFrameListener(frameListener, 1f)
        timer?.schedule(CaptureVideoViewTask(sendBirdVideoView, frameListener, handler), 1000)
    }

    fun setCustomVideoCapturer(capturer: VideoCapturer?) {
        Logger.d("[PeerConnectionClient] setCustomVideoCapturer $capturer")
        // Replaces the capturer directly; cameraManager is not called, so its state stays as it
        // was.
        peerConnection.setVideoCapturer(capturer)
    }

    /**
     * Points all four recording proxies at the recorder's sinks. This replaces any earlier target,
     * including one set through setRemoteSamplesReadyCallback.
     */
    fun setRecorderEventListeners(recorder: Recorder) {
        localAudioRecordingProxy.setTarget(recorder.localAudioSamplesReadyCallback)
        localVideoRecordingProxy.setTarget(recorder.localVideoSink)
        remoteAudioRecordingProxy.setTarget(recorder.remoteAudioSamplesReadyCallback)
        remoteVideoRecordingProxy.setTarget(recorder.remoteVideoSink)
    }

    internal fun setRemoteSamplesReadyCallback(samplesReadyCallback: JavaAudioDeviceModule.SamplesReadyCallback?) {
        // The callback is wrapped in a lambda, so the proxy's target is never null even when null
        // is passed. With null, remote samples still reach the wrapper and are dropped.
        remoteAudioRecordingProxy.setTarget(JavaAudioDeviceModule.SamplesReadyCallback { samplesReadyCallback?.onWebRtcAudioRecordSamplesReady(it) })
    }

    /**
     * The manager is created and started only once; repeated calls do nothing until
     * stopAudioManager clears it. The isVideoCall parameter shadows the constructor property, and
     * the parameter is what the manager is created with.
     */
    fun startAudioManager(isVideoCall: Boolean, audioManagerEvents: AudioManagerEvents) {
        Logger.v("[PeerConnectionClient] startAudioManager()")
        if (audioManager == null) {
            audioManager = AppRTCAudioManager.create(context, isVideoCall)
            audioManager?.start(audioManagerEvents)
        }
    }

    /**
     * Only video calls can share the screen. The screen capturer replaces the camera at full
     * display size, the degradation preference is set to keep resolution, and the camera manager's
     * capturer is invalidated. Audio calls get the restricted-from-audio-call error. Either way
     * the handler runs synchronously on the caller's thread, with null meaning success.
     */
    fun startScreenShare(mediaProjectionPermissionResultData: Intent, completionHandler: CompletionHandler?) {
        val e = if (peerConnection.isVideoCall) {
            val videoCapturer = ScreenCapturerAndroid(mediaProjectionPermissionResultData, ScreenCapturerCallback())
            val windowSize = windowSize
            peerConnection.resolution = Resolution.customResolution(windowSize.width, windowSize.height)
            peerConnection.adaptVideoOutput(windowSize.width, windowSize.height)
            peerConnection.setDegradationPreference(RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION)
            peerConnection.setVideoCapturer(videoCapturer)
            cameraManager.invalidateCapturer()
            null
        } else {
            SendBirdException.getSendBirdException(SendBirdError.ERR_SCREEN_SHARE_RESTRICTED_FROM_AUDIO_CALL)
        }
        completionHandler?.onResult(e)
    }

    /**
     * Undoes startScreenShare: default resolution, default output adaptation, BALANCED
     * degradation, and a new camera capturer built the same way as in init. It does not check
     * whether screen sharing was active.
     */
    fun stopScreenShare() {
        peerConnection.resolution = DEFAULT_RESOLUTION
        peerConnection.adaptVideoOutput()
        peerConnection.setDegradationPreference(RtpParameters.DegradationPreference.BALANCED)
        peerConnection.setVideoCapturer(cameraManager.createVideoCapturer(context, true))
    }

    @Throws(SendBirdException::class)
    fun startRecording(callId: String, recordingOptions: RecordingOptions, recordingListener: ((String, RecordingOptions, String?, SendBirdException?) -> Unit)?): Recorder {
        val recorder = Recorder(callId, recordingOptions)
        recorder.recordingListener = recordingListener
        setRecorderEventListeners(recorder)

        var videoWidth = DEFAULT_RESOLUTION.width
        var videoHeight = DEFAULT_RESOLUTION.height

        if (recordingOptions.recordingType.isVideoCallRequired) {
            val aspectRatio = (if (recordingOptions.recordingType == RecordingOptions.RecordingType.LOCAL_AUDIO_AND_VIDEO_REMOTE_AUDIO) localProxyVideoSink.whRatio else remoteProxyVideoSink.whRatio)
            // A zero ratio is skipped because dividing by it would make the height infinite.
            if (aspectRatio != null && aspectRatio != 0.0) {
                // Example: with base B = DEFAULT_RESOLUTION.height = 480 and a portrait ratio of
                // 0.75, max(360, 640) gives 640, so the size is 480x640. A 16:9 ratio of about
                // 1.778 gives max(853.3, 270), rounded to 850, and is swapped below to 850x480.
                videoWidth = DEFAULT_RESOLUTION.height
                val videoHeightDenormalized = max(videoWidth * aspectRatio, videoWidth / aspectRatio)
                // Rounds the longer side to the nearest multiple of ten.
                videoHeight = (videoHeightDenormalized / 10).roundToInt() * 10
                // Landscape frames put the longer side on the width
                if (!(aspectRatio < 1.0)) {
                    // Uses the also-swap idiom: the old videoHeight is captured before videoWidth
                    // is overwritten, so the two values exchange.
                    videoHeight = videoWidth.also { videoWidth = videoHeight }
                }
            }
        }

        // Encoders are initialized on this client's EGL context with the computed width and
        // height.
        recorder.initEncoders(eglBase.eglBaseContext, videoWidth, videoHeight)
        return recorder
    }

    fun setVideoEnabled(enabled: Boolean, forceUpdate: Boolean): Boolean {
        // Reads the camera manager's state at call time and returns whatever the PeerConnection
        // reports.
        return peerConnection.setVideoEnabled(enabled, cameraManager.cameraState, forceUpdate)
    }

    fun setAudioEnabled(enabled: Boolean): Boolean {
        return peerConnection.setAudioEnabled(enabled)
    }

    /**
     * Detaches the recorder from all four proxies while media keeps flowing to the views. The
     * Recorder object itself is not called here.
     */
    fun stopRecording() {
        localAudioRecordingProxy.setTarget(null)
        localVideoRecordingProxy.setTarget(null)
        remoteAudioRecordingProxy.setTarget(null)
        remoteVideoRecordingProxy.setTarget(null)
    }

    /**
     * Audio calls get ERR_CAMERA_SWITCH through the handler and the camera is not touched. After a
     * switch the local view's mirror is recomputed, because mirroring depends on which way the
     * camera faces.
     */
    fun switchCamera(completionHandler: CompletionHandler?) {
        if (!peerConnection.isVideoCall) {
            completionHandler?.onResult(SendBirdException.getSendBirdException(SendBirdError.ERR_CAMERA_SWITCH))
            return
        }
        cameraManager.switchCamera { exception ->
            setMirror(localVideoView, true)
            completionHandler?.onResult(exception)
        }
    }

    /**
     * Same as the other switchCamera, but targets a specific device; a null device is passed to
     * cameraManager unchanged.
     */
    fun switchCamera(videoDevice: VideoDevice?, completionHandler: CompletionHandler?) {
        if (!peerConnection.isVideoCall) {
            completionHandler?.onResult(SendBirdException.getSendBirdException(SendBirdError.ERR_CAMERA_SWITCH))
            return
        }
        cameraManager.switchCamera(videoDevice) { exception ->
            setMirror(localVideoView, true)
            completionHandler?.onResult(exception)
        }
    }

    fun startVideoSource() {
        peerConnection.startVideoCapturer()
    }

    fun setVideoResolution(resolution: Resolution) {
        Logger.d("[PeerConnectionClient] setVideoResolution(resolution: $resolution)")
        peerConnection.adaptVideoOutput(resolution.width, resolution.height)
    }

    /**
     * Returns false when there is no audio manager. Choosing SPEAKERPHONE makes speakerphone the
     * default; any other choice makes EARPIECE the default. The requested device is then selected
     * and that result is returned.
     */
    fun selectAudioDevice(audioDevice: AudioDevice): Boolean {
        val selectedAudioDevice = audioManager ?: return false
        Logger.v("[PeerConnectionClient] selectAudioDevice ${selectedAudioDevice.audioDevices}")
        selectedAudioDevice.setDefaultAudioDeviceWithoutUpdate(
                when (audioDevice) {
                    AudioDevice.SPEAKERPHONE -> AudioDevice.SPEAKERPHONE
                    else -> AudioDevice.EARPIECE
                }
        )
        return selectedAudioDevice.selectAudioDevice(audioDevice)
    }

    /**
     * Stops the manager and drops it, so a later startAudioManager creates a new one.
     */
    fun stopAudioManager() {
        audioManager?.stop()
        audioManager = null
    }

    /** Once closed, the client gives the audio route back. */
    fun release() = StopAudioManagerAction(this)()

    /**
     * Forwards frames to a target that can be swapped at any time. Every member is synchronized,
     * so changing the target cannot race with delivering a frame. whRatio updates on every frame,
     * even while held, so recording sizing always sees the latest orientation.
     */
    class ProxyVideoSink(private val isRemote: Boolean) : VideoSink {
        internal var whRatio: Double? = null
        private var hold = false
        private var target: VideoSink? = null
        private var isFirstFrameReceived = false

        @Synchronized
        override fun onFrame(frame: VideoFrame) {
            // Uses rotated dimensions: a 640x480 buffer rotated 90 degrees gives 480/640 = 0.75.
            whRatio = frame.rotatedWidth.toDouble() / frame.rotatedHeight
            // Only the remote proxy logs this, and only once per sink.
            if (isRemote && !isFirstFrameReceived) {
                Logger.d("[PeerConnectionClient] first remote video frame received. $target")
                isFirstFrameReceived = true
            }
            if (!hold) {
                target?.onFrame(frame)
            }
        }

        @Synchronized
        fun hold() {
            hold = true
        }

        @Synchronized
        fun unhold() {
            hold = false
        }

        @Synchronized
        fun setTarget(target: VideoSink?) {
            this.target = target
        }
    }

    /**
     * Audio version of the proxy, with no hold: samples always reach the current target, if there
     * is one.
     */
    private class ProxyAudioSamplesReadyCallback(val isRemote: Boolean) : JavaAudioDeviceModule.SamplesReadyCallback {
        private var target: JavaAudioDeviceModule.SamplesReadyCallback? = null
        private var isFirstPacketReceived = false

        @Synchronized
        override fun onWebRtcAudioRecordSamplesReady(samples: JavaAudioDeviceModule.AudioSamples) {
            if (isRemote && !isFirstPacketReceived) {
                Logger.d("[PeerConnectionClient] first remote audio packet received.")
                isFirstPacketReceived = true
            }
            target?.onWebRtcAudioRecordSamplesReady(samples)
        }

        @Synchronized
        fun setTarget(target: JavaAudioDeviceModule.SamplesReadyCallback?) {
            this.target = target
        }
    }

    /**
     * Handles PeerConnection callbacks. ICE state changes and closing are posted to the state
     * executor and handled by currentState. Candidates, local descriptions, video setting changes
     * and errors go straight to peerConnectionClientEvent on the callback thread. Connection,
     * failure, audio error and stats events are only logged.
     */
    inner class PeerConnectionEventsImpl : PeerConnectionEvents {
        override fun onConnected() {
            Logger.d("[PeerConnectionClient] onConnected()")
        }

        override fun onDisconnected() {
            Logger.d("[PeerConnectionClient] onDisconnected()")
        }

        override fun onFailed() {
            Logger.d("[PeerConnectionClient] onFailed()")
        }

        override fun onIceCandidate(candidate: IceCandidate) {
            Logger.d("[PeerConnectionClient] onIceCandidate(${candidate.toLogFormat()})")
            // With no listener set, the candidate is dropped.
            peerConnectionClientEvent?.onIceCandidate(candidate)
        }

        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
            Logger.d("[PeerConnectionClient] onIceCandidatesRemoved(candidate: ${candidates.joinToString { it.toLogFormat() }})")
            peerConnectionClientEvent?.onIceCandidatesRemoved(candidates)
        }

        override fun onIceConnected() {
            Logger.d("[PeerConnectionClient] onIceConnected()")
            // Qualified this is needed because plain this refers to the inner events object.
            stateExecutor.execute { currentState.onIceConnected(this@PeerConnectionClient) }
        }

        override fun onIceDisconnected() {
            Logger.d("[PeerConnectionClient] onIceDisconnected()")
            stateExecutor.execute { currentState.onIceDisconnected(this@PeerConnectionClient) }
        }

        override fun onIceFailed() {
            Logger.d("[PeerConnectionClient] onIceFailed()")
            stateExecutor.execute { currentState.onIceFailed(this@PeerConnectionClient) }
        }

        override fun onLocalDescription(isRestart: Boolean, sdp: SessionDescription?) {
            Logger.v("[PeerConnectionClient] onLocalDescription(isInitiator: $isRestart, ${sdp?.toLogFormat()})")
            // A null description is ignored and never reaches the listener.
            sdp ?: return
            peerConnectionClientEvent?.onLocalDescription(isRestart, sdp)
        }

        override fun onLocalVideoSettingsChanged() {
            Logger.d("[PeerConnectionClient] onLocalVideoSettingsChanged()")
            peerConnectionClientEvent?.onLocalVideoSettingsChanged()
        }

        override fun onPeerConnectionAudioError(description: String) {
            Logger.d("[PeerConnectionClient] onPeerConnectionAudioError(description: $description)")
        }

        override fun onPeerConnectionClosed() {
            Logger.d("[PeerConnectionClient] onPeerConnectionClosed()")
            stateExecutor.execute { currentState.onPeerConnectionClosed(this@PeerConnectionClient) }
        }

        override fun onPeerConnectionError(description: String) {
            Logger.d("[PeerConnectionClient] onPeerConnectionError(description: $description)")
            peerConnectionClientEvent?.onPeerConnectionError(description)
        }

        override fun onPeerConnectionStatsReady(reports: Array<out StatsReport>) {
            Logger.d("[PeerConnectionClient] onPeerConnectionStatsReady(reports: $reports)")
        }
    }
}
