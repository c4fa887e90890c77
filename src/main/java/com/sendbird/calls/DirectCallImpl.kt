/*
 * Models one two-party call on the device: it holds the call's roles, media flags, hold set,
 * custom items, recorders and timing, and sends each incoming server command either to a direct
 * setter or to the DirectCallStateManager. Local actions such as dial, accept, hold, mute,
 * custom-item edits, recording, SDP and ICE become request objects handed to the CommandSender,
 * and its callbacks pass responses back to the state manager or to the app's handler. Peer
 * connections live in a list: a new client is ACTIVE when no ACTIVE one exists and PREPARING
 * otherwise, and most media calls go to the ACTIVE one. App callbacks are posted through
 * SendBirdCall.runOnThreadOption and view or audio work through runOnUIThread. The init block
 * starts a state manager in the none state, and dial, onDialReceived and
 * onCancelReceivedWithoutCall each replace it with a manager in that path's first state.
 */
package com.sendbird.calls

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.sendbird.calls.handler.CaptureVideoViewHandler
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.handler.DialHandler
import com.sendbird.calls.handler.DirectCallListener
import com.sendbird.calls.handler.RecordingStartedHandler
import com.sendbird.calls.internal.DirectCallInternal
import com.sendbird.calls.internal.SoundManager
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.AcceptRequest
import com.sendbird.calls.internal.command.directcall.AcceptResponse
import com.sendbird.calls.internal.command.directcall.AliveRequest
import com.sendbird.calls.internal.command.directcall.AnswerRequest
import com.sendbird.calls.internal.command.directcall.AudioStatusPushCommand
import com.sendbird.calls.internal.command.directcall.AudioStatusRequest
import com.sendbird.calls.internal.command.directcall.BaseEndRequest
import com.sendbird.calls.internal.command.directcall.CancelPushCommand
import com.sendbird.calls.internal.command.directcall.CandidateRequest
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsPushCommand
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsRequest
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsResponse
import com.sendbird.calls.internal.command.directcall.DialPushCommand
import com.sendbird.calls.internal.command.directcall.DialReceivedPushCommand
import com.sendbird.calls.internal.command.directcall.DialReceivedRequest
import com.sendbird.calls.internal.command.directcall.DialRequest
import com.sendbird.calls.internal.command.directcall.DialResponse
import com.sendbird.calls.internal.command.directcall.HoldPushCommand
import com.sendbird.calls.internal.command.directcall.HoldRequest
import com.sendbird.calls.internal.command.directcall.HoldResponse
import com.sendbird.calls.internal.command.directcall.OfferRequest
import com.sendbird.calls.internal.command.directcall.OtherDeviceDeclinedPushCommand
import com.sendbird.calls.internal.command.directcall.RecordingStatusPushCommand
import com.sendbird.calls.internal.command.directcall.RecordingStatusRequest
import com.sendbird.calls.internal.command.directcall.RemoveCandidatesRequest
import com.sendbird.calls.internal.command.directcall.TurnChangedPushCommand
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsPushCommand
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsRequest
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsResponse
import com.sendbird.calls.internal.command.directcall.VideoStatusPushCommand
import com.sendbird.calls.internal.command.directcall.VideoStatusRequest
import com.sendbird.calls.internal.directcall.DirectCallInternalListener
import com.sendbird.calls.internal.directcall.getActivePeerConnectionClientEvent
import com.sendbird.calls.internal.directcall.getPreparingPeerConnectionClientEvent
import com.sendbird.calls.internal.directcall.StatsManager
import com.sendbird.calls.internal.model.Candidate
import com.sendbird.calls.internal.model.Capability
import com.sendbird.calls.internal.model.Constraints
import com.sendbird.calls.internal.model.CustomItemSnapshot
import com.sendbird.calls.internal.model.DeliveryInfo
import com.sendbird.calls.internal.model.DirectCallSnapshot
import com.sendbird.calls.internal.model.TransportPolicy
import com.sendbird.calls.internal.model.TurnCredential
import com.sendbird.calls.internal.pc.PeerConnectionClient
import com.sendbird.calls.internal.pc.AudioManagerEvents
import com.sendbird.calls.internal.pc.PeerConnectionClientStatus
import com.sendbird.calls.internal.pc.Recorder
import com.sendbird.calls.internal.state.DirectCallCanceledState
import com.sendbird.calls.internal.state.DirectCallDialingState
import com.sendbird.calls.internal.state.DirectCallIdleState
import com.sendbird.calls.internal.state.DirectCallNoneState
import com.sendbird.calls.internal.state.DirectCallRingingState
import com.sendbird.calls.internal.state.DirectCallStateManager
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.internal.util.addIfNotNull
import com.sendbird.calls.internal.util.isVideoCallRequired
import com.sendbird.calls.internal.util.removeIfNotNull
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import org.webrtc.VideoCapturer
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max

/**
 * Represents a 1:1 call session that consists of two peers.
 */
internal class DirectCallImpl private constructor(
    private val context: Context,
    private var commandSender: CommandSender,
    private val soundManager: SoundManager,
    callId: String?,
    val statsMeasureInterval: Int,
    statsSendingInterval: Int
) : DirectCallInternal {

    /**
     * Event kinds routed by dispatchEvent: RINGING goes only to the internal listener, and every
     * other kind is posted to the app's DirectCallListener, with the settings and custom-item
     * kinds dropped once the call has ended.
     */
    enum class DirectCallEventType {
        ESTABLISHED,
        CONNECTED,
        RECONNECTING,
        RECONNECTED,
        ENDED,
        RINGING,
        UPDATE_CUSTOM_ITEMS,
        DELETE_CUSTOM_ITEMS,
        REMOTE_VIDEO_SETTINGS_CHANGED,
        LOCAL_VIDEO_SETTINGS_CHANGED,
        REMOTE_AUDIO_SETTINGS_CHANGED,
        REMOTE_RECORDING_STATUS_CHANGED,
    }

    /**
     * A non-null id is also copied into the stats manager, which builds it lazily on first access;
     * assigning null clears this field but leaves the stats id as it was.
     */
    override var callId: String? = null
        internal set(value) {
            if (value != null) {
                statsManager.callId = value
            }
            field = value
        }

    /**
     * Runs synchronously on the dispatching thread inside dispatchEvent(ENDED), before the app
     * listener's onEnded is queued.
     */
    override var endListener: ((DirectCallInternal) -> Unit)? = null

    override val endResult: DirectCallEndResult
        get() = mEndResult

    /**
     * Stays null while the call is ongoing, even if a log has already been stored, and appears
     * once endResult is no longer NONE.
     */
    override val callLog: DirectCallLog?
        get() = if (isEnded) mCallLog else null

    override val callee: DirectCallUser?
        get() = mCallee

    override val caller: DirectCallUser?
        get() = mCaller

    override val endedBy: DirectCallUser?
        get() = mEndedBy

    override val myRole: DirectCallUserRole?
        get() = mMyRole

    override val startedAt: Long
        get() = mStartedAt

    /**
     * While the call runs, mDuration is still 0, so the elapsed time is computed live; for
     * example, startedAt 1000 and a clock of 4500 give 3500. max keeps a clock that went backwards
     * from giving a negative value, and once updateEndedAt or setEndedCall stores a duration, that
     * stored value is returned.
     */
    override val duration: Long
        get() {
            if (mDuration == 0L && startedAt > 0) {
                return max(System.currentTimeMillis() - startedAt, 0L)
            }
            return mDuration
        }

    override val isLocalScreenShareEnabled: Boolean
        get() = mIsLocalScreenShareEnabled

    override val isVideoCall: Boolean
        get() = mIsVideoCall

    override val isLocalVideoEnabled: Boolean
        get() = mIsLocalVideoEnabled

    override val isRemoteVideoEnabled: Boolean
        get() = mIsRemoteVideoEnabled

    override val isLocalAudioEnabled: Boolean
        get() = mIsLocalAudioEnabled

    override val isRemoteAudioEnabled: Boolean
        get() = mIsRemoteAudioEnabled

    /**
     * Recomputed on every read from whether any recorder is in RECORDING, so this read overwrites
     * whatever setLocalRecordingStatus stored before.
     */
    override val localRecordingStatus: RecordingStatus
        get() {
            mLocalRecordingStatus = if (activeRecorder != null) RecordingStatus.RECORDING else RecordingStatus.NONE
            Logger.v("${tag()}getLocalRecordingStatus() => $mLocalRecordingStatus")
            return mLocalRecordingStatus
        }

    override val remoteRecordingStatus: RecordingStatus
        get() {
            Logger.v("${tag()}getRemoteRecordingStatus() => $mRemoteRecordingStatus")
            return mRemoteRecordingStatus
        }

    /**
     * amICallee picks which side is local: the callee on a receiving device, the caller on a
     * dialing one; remoteUser below takes the other side.
     */
    override val localUser: DirectCallUser?
        get() = if (amICallee) callee else caller

    override val remoteUser: DirectCallUser?
        get() = if (amICallee) caller else callee

    /**
     * Any result other than NONE counts as ended, so setting an end result at once flips
     * isOngoing, callLog and the event gates in dispatchEvent.
     */
    override val isEnded: Boolean
        get() = endResult != DirectCallEndResult.NONE

    /**
     * True when any user, local or remote, is in the hold set, so one side holding puts the whole
     * call on hold here.
     */
    override val isOnHold: Boolean
        get() = holdedBy.isNotEmpty()

    override val isOngoing: Boolean
        get() = !isEnded

    /**
     * Returns a fresh immutable copy, and an empty map when no items were ever set.
     */
    override val customItems: Map<String, String>
        get() = mCustomItems?.toMap() ?: emptyMap()

    /**
     * The device queries below read from the ACTIVE peer connection client only and yield an empty
     * collection or null when there is none.
     */
    override val availableAudioDevices: Set<AudioDevice>
        get() = (activePeerConnectionClient?.availableAudioDevices ?: emptySet()).also {
            Logger.v("${tag()}getAvailableAudioDevices() => $it")
        }

    override val availableVideoDevices: List<VideoDevice>
        get() = (activePeerConnectionClient?.availableVideoDevices ?: emptyList()).also {
            Logger.v("${tag()}getAvailableVideoDevices() => $it")
        }

    override val currentAudioDevice: AudioDevice?
        get() = activePeerConnectionClient?.currentAudioDevice.also {
            Logger.v("${tag()}getCurrentAudioDevice() => $it")
        }

    override val currentVideoDevice: VideoDevice?
        get() = activePeerConnectionClient?.currentVideoDevice.also {
            Logger.v("${tag()}getCurrentVideoDevice() => $it")
        }

    /**
     * Backing state for the public getters; all of it is plain fields with no locking, written by
     * state handling, command callbacks and app calls.
     */
    private var mStartedAt = 0L
    private var mEndedAt = 0L
    private var mDuration = 0L
    private var mEndResult: DirectCallEndResult = DirectCallEndResult.NONE
    private var mEndedBy: DirectCallUser? = null
    private var mMyRole: DirectCallUserRole? = null
    private var mIsVideoCall = false
    private var mIsLocalScreenShareEnabled = false
    /**
     * Starts true, but setLocalVideoEnabled forces it to false whenever the call is not a video
     * call.
     */
    private var mIsLocalVideoEnabled = true
    private var mIsLocalAudioEnabled = true
    private var mIsRemoteVideoEnabled = true
    private var mIsRemoteAudioEnabled = true
    private var mLocalRecordingStatus = RecordingStatus.NONE
    private var mRemoteRecordingStatus = RecordingStatus.NONE
    private var mCallee: DirectCallUser? = null
    private var mCaller: DirectCallUser? = null
    private var mCustomItems: Map<String, String>? = null
    private var mCallLog: DirectCallLog? = null

    /**
     * Set in init, so it is always assigned after construction; dial, onDialReceived and
     * onCancelReceivedWithoutCall replace it with a new manager.
     */
    internal lateinit var stateManager: DirectCallStateManager
    /**
     * Besides choosing localUser and remoteUser, this flag sets the log tag, the isInitiator flag
     * of new peer connections and whether this side creates offers.
     */
    internal var amICallee = false
    /**
     * Set outside this class; remote video capture, recording and screen share are refused until
     * it becomes true.
     */
    internal var isIceConnectedOnce = false
    /**
     * When true, offers and answers whose peerConnectionId is null or empty are dropped instead of
     * being sent.
     */
    internal var ignoreInitialSdp = false
    internal var callOptions: CallOptions? = null
    private var sendBirdChatOptions: SendBirdChatOptions? = null
    private var listener: DirectCallListener? = null
    internal var turnChangeCompletedListener: ((Boolean) -> Unit)? = null
    private var turnCredential: TurnCredential? = null
    /**
     * Holds a hold request made before callId existed. sendChangedStatus runs it with false, which
     * sends the hold, and unhold runs it with true, which just reports success to its handler;
     * both then clear it, and a later hold() overwrites an earlier pending one.
     */
    private var lazyHoldRequest: ((isUnholded: Boolean, callId: String) -> Unit)? = null
    /**
     * Starts as an unscheduled Timer so stopAliveTimer can cancel it without a null check before
     * startAliveTimer has ever run.
     */
    private var aliveTimer: Timer = Timer()
    private var statsTimer: Timer? = null

    /**
     * Every recorder started in this call; the current one is found by state, and this class only
     * adds to the list.
     */
    private val recorders = mutableListOf<Recorder>()
    /**
     * User ids currently holding the call; onHoldEvent replaces its whole content, and isOnHold is
     * true whenever it is non-empty.
     */
    internal val holdedBy = mutableSetOf<String>()
    /**
     * Sent in dial and accept requests; TURN-change handling and single-URL ICE configuration
     * apply only when the remote list also has TURN_CHANGED.
     */
    private val localCapabilities = listOf(Capability.TURN_CHANGED)
    internal var remoteCapabilities: List<Capability> = emptyList()
    /**
     * Relay flag from the latest hold response or push, echoed into the next HoldRequest; when
     * true, hold sets are updated locally rather than taken from the server.
     */
    internal var wasHoldCommandRelayed = false

    /**
     * Timestamp of the last applied custom-item change; setCustomItems and applyCustomItemSnapshot
     * refuse data older than this.
     */
    private var customItemsLastAffectedAt = 0L
    /**
     * Asked by unhold whether another call is active before this one may resume.
     */
    internal var activeCallCount: () -> Int = ActiveCallCountDefault

    internal val activeRecorder: Recorder?
        get() = recorders.find { it.state === Recorder.State.RECORDING }

    internal val activePeerConnectionClient: PeerConnectionClient?
        get() = findPeerConnectionClientByStatus(PeerConnectionClientStatus.ACTIVE)

    /**
     * This class only adds to this list; superseded preparing clients stay in it, marked INACTIVE.
     */
    internal val peerConnectionClients: MutableList<PeerConnectionClient> = mutableListOf()

    /**
     * Built on first access, which is the init block's createNewSummary call, so it captures the
     * constructor's CommandSender even if setCustomCommandSender replaces it later.
     */
    internal val statsManager: StatsManager by lazy {
        StatsManager(context, commandSender, statsMeasureInterval, statsSendingInterval)
    }

    internal var internalListener: DirectCallInternalListener? = null

    /**
     * Affects only requests sent after the swap; the already-built stats manager keeps the sender
     * it was given.
     */
    internal fun setCustomCommandSender(commandSender: CommandSender) {
        Logger.d("${tag()}setCustomCommandSender(commandSender: $commandSender)")
        this.commandSender = commandSender
    }

    /**
     * Ignored unless both sides list TURN_CHANGED. A null credential still replaces the stored one
     * but builds no connection. Otherwise the client for eventId is found or created, which
     * becomes PREPARING while an ACTIVE client exists, and is configured with servers built from
     * the new credential. Only the caller then creates an offer, while the callee waits for the
     * remote offer.
     */
    internal fun onTurnChangedReceived(turnCredential: TurnCredential?, eventId: String) {
        Logger.d("${tag()}onTurnChangedReceived(turnUrl: ${turnCredential?.turnUrls}, eventId: $eventId)")
        val supportedCapability = localCapabilities.contains(Capability.TURN_CHANGED) &&
                remoteCapabilities.contains(Capability.TURN_CHANGED)
        if (!supportedCapability) {
            Logger.d("${tag()}turn_changed is not supported. local capabilities: $localCapabilities, remote capabilities: $remoteCapabilities")
            return
        }
        this.turnCredential = turnCredential
        turnCredential?.let { nonNullTurnCredential ->
            val peerConnectionClient = createOrGetPeerConnectionClient(eventId)
            peerConnectionClient.setConfiguration(createIceServers(), nonNullTurnCredential.transportPolicy)
            if (!amICallee) {
                peerConnectionClient.createOffer()
            }
        }
    }

    /**
     * With TURN_CHANGED on both sides only the first URL is used, otherwise one server per URL;
     * for example, URLs [a, b] give one server for a or two servers for a and b. A missing
     * credential or an empty URL list yields no servers.
     */
    private fun createIceServers(): List<PeerConnection.IceServer> {
        val iceServers = mutableListOf<PeerConnection.IceServer>()
        turnCredential?.let { nonNullTurnCredential ->
            val username = nonNullTurnCredential.userName
            val password = nonNullTurnCredential.password
            val turnUrls = nonNullTurnCredential.turnUrls
            val supportedCapability = localCapabilities.contains(Capability.TURN_CHANGED) &&
                    remoteCapabilities.contains(Capability.TURN_CHANGED)
            if (turnUrls.isNotEmpty()) {
                if (supportedCapability) {
                    val iceServer = PeerConnection.IceServer.builder(turnUrls.first())
                        .setUsername(username)
                        .setPassword(password)
                        .createIceServer()
                    iceServers.add(iceServer)
                } else {
                    turnUrls.forEach { turnUrl ->
                        val iceServer = PeerConnection.IceServer.builder(turnUrl)
                            .setUsername(username)
                            .setPassword(password)
                            .createIceServer()
                        iceServers.add(iceServer)
                    }
                }
            }
        }
        return iceServers
    }

    /**
     * A null id and an empty id count as the same, so a lookup with "" finds a client whose id is
     * null; otherwise ids must be equal.
     */
    internal fun findPeerConnectionClientById(peerConnectionId: String?): PeerConnectionClient? = peerConnectionClients.find {
        (peerConnectionId.isNullOrEmpty() && it.peerConnectionId.isNullOrEmpty()) || peerConnectionId == it.peerConnectionId
    }

    internal fun findPeerConnectionClientByStatus(status: PeerConnectionClientStatus): PeerConnectionClient? = peerConnectionClients.find { it.status === status }

    /**
     * Closes only the ACTIVE client and posts its release to the UI thread after the close. When
     * there is no open active client, the state manager is told the connection closed right away,
     * so the state machine still moves on.
     */
    private fun closePeerConnectionClient() {
        val peerConnectionClient = activePeerConnectionClient
        if (peerConnectionClient != null && !peerConnectionClient.isClosed) {
            Logger.v("${tag()}closePeerConnectionClient()")
            peerConnectionClient.close()
            SendBirdCall.runOnUIThread { peerConnectionClient.release() }
        } else {
            stateManager.onPeerConnectionClosed()
        }
    }

    /**
     * Records a locally cancelled end, which also builds a local call log, before tearing down
     * media.
     */
    internal fun abort() {
        Logger.v("${tag()}abort()")
        setLocalEndedCall(DirectCallEndResult.CANCELED)
        close()
    }

    /**
     * Closing the connection comes first; then each recorder still in RECORDING is stopped and the
     * server is told its status is NONE, without waiting for a reply.
     */
    internal fun close() {
        Logger.v("${tag()}close()")
        closePeerConnectionClient()
        recorders.filter { it.state == Recorder.State.RECORDING }.forEach { recorder ->
            recorder.stop()
            commandSender.send(
                RecordingStatusRequest(
                    callId = recorder.callId,
                    recordingId = recorder.recordingId,
                    recordingType = recorder.recordingOptions.recordingType,
                    recordingStatus = RecordingStatus.NONE
                ),
                null
            )
        }
    }

    /**
     * Same teardown as abort, but the end result is DIAL_FAILED.
     */
    internal fun onDialFailed() {
        Logger.v("${tag()}onDialFailed()")
        setLocalEndedCall(DirectCallEndResult.DIAL_FAILED)
        close()
    }

    /**
     * The current state decides what ending means, for example cancel, decline or end.
     */
    override fun end() {
        Logger.i("${tag()}end()")
        stateManager.end()
    }

    override fun setListener(listener: DirectCallListener?) {
        Logger.i("${tag()}setListener(listener: $listener)")
        this.listener = listener
    }

    /**
     * A second hold by the local user is refused with HoldError. With a known callId the request
     * is sent at once; before the call has an id it is stored in lazyHoldRequest and sent later by
     * sendChangedStatus.
     */
    override fun hold(handler: CompletionHandler?) {
        Logger.i("${tag()}hold(handler: $handler) callId: $callId")

        if (holdedBy.contains(localUser?.userId)) {
            SendBirdCall.runOnThreadOption(HoldError(handler))
            return
        }

        // The response handler, not this method, updates the hold set, and it is also the place
        // that calls back the app's handler.
        fun onHoldRequest(callId: String) {
            val request = HoldRequest(callId, true, wasHoldCommandRelayed)
            commandSender.send(request, HoldResponseHandler(this, handler))
        }

        callId?.let {
            onHoldRequest(it)
        } ?: run {
            // Called with true when unhold comes first, so the deferred hold just reports success;
            // called with false and the real id once the call exists.
            lazyHoldRequest = { isUnholded, callId ->
                Logger.d("${tag()}lazyHoldRequest(isUnholded: $isUnholded, callId: $callId)")
                if (isUnholded) {
                    SendBirdCall.runOnThreadOption(HoldSuccess(handler))
                } else {
                    onHoldRequest(callId)
                }
            }
        }
    }

    /**
     * Any pending deferred hold is resolved first as if undone. The request is refused when the
     * local user is not holding (DirectCallImplUnhold1) or when another call is active and force
     * is false (DirectCallImplUnhold2). With force, the internal listener is told this call
     * becomes active before the unhold is sent.
     */
    override fun unhold(force: Boolean, handler: CompletionHandler?) {
        Logger.i("${tag()}unhold(handler: $handler) callId: $callId, lazyHoldRequest: $lazyHoldRequest")

        lazyHoldRequest?.invoke(true, "")
        lazyHoldRequest = null

        if (!holdedBy.contains(localUser?.userId)) {
            SendBirdCall.runOnThreadOption(DirectCallImplUnhold1(handler))
            return
        }
        if (activeCallCount() > 0) {
            if (!force) {
                SendBirdCall.runOnThreadOption(DirectCallImplUnhold2(handler))
                return
            } else {
                internalListener?.onCallActivated(this, false)
            }
        }
        callId?.let {
            val request = HoldRequest(it, false, wasHoldCommandRelayed)
            commandSender.send(request) { command, e ->
                if (e == null && command is HoldResponse) {
                    wasHoldCommandRelayed = command.isRelayed
                    // For a relayed response only the local id is removed from a copy of the
                    // current set; otherwise the server's set is taken as it is.
                    val updatedHoldedBy = if (command.isRelayed) {
                        holdedBy.toMutableSet().also { removeIfNotNull(it, localUser?.userId) }
                    } else {
                        command.holdedBy
                    }
                    onHoldEvent(true, false, updatedHoldedBy.toSet())
                }
                // The handler hears back in every case, with the error when the request failed.
                SendBirdCall.runOnThreadOption { handler?.onResult(e) }
            }
        }
    }

    override fun muteMicrophone(): Boolean {
        Logger.i("${tag()}muteMicrophone()")
        // While on hold this counts as success without touching the peer connection, so only the
        // flag and server status change; with no active client and no hold, the result is false
        // and nothing is sent.
        val result = isOnHold || activePeerConnectionClient?.setAudioEnabled(false) == true
        if (result) {
            setLocalAudioEnabled(false)
            callId?.let { callId ->
                val request = AudioStatusRequest(callId, false)
                commandSender.send(request, null)
            }
        }
        return result
    }

    /**
     * Mirrors muteMicrophone: same hold shortcut and the same status request, but with enabled set
     * to true.
     */
    override fun unmuteMicrophone(): Boolean {
        Logger.i("${tag()}unmuteMicrophone()")
        val result = isOnHold || activePeerConnectionClient?.setAudioEnabled(true) == true
        if (result) {
            setLocalAudioEnabled(true)
            callId?.let { callId ->
                val request = AudioStatusRequest(callId, true)
                commandSender.send(request, null)
            }
        }
        return result
    }

    /**
     * Null params and null options fall back to defaults. The local flags are set before the state
     * manager acts, and setLocalVideoEnabled relies on isVideoCall already being set by
     * onDialReceived.
     */
    override fun accept(params: AcceptParams?) {
        Logger.i("${tag()}accept(params: $params)")
        val acceptParams = params ?: AcceptParams()
        val callOptions = (acceptParams.callOptions ?: CallOptions()).also {
            setLocalVideoEnabled(it.videoEnabled)
            setLocalAudioEnabled(it.audioEnabled)
        }
        this.callOptions = callOptions
        internalListener?.onCallActivated(this, acceptParams.holdActiveCall)
        stateManager.accept()
        statsManager.setCallSetupStartedTime()
    }

    /**
     * Order matters: setVideoCall runs before setLocalVideoEnabled, which reads isVideoCall. The
     * callee is a placeholder user holding only its id. The new state manager starting in the idle
     * state replaces the one made in init, and the dial handler goes to that state.
     */
    override fun dial(currentUser: User, params: DialParams, handler: DialHandler?) {
        Logger.v("[DirectCall] dial()")
        setVideoCall(params.isVideoCall)
        amICallee = false
        val role = DirectCallUserRole.CALLER
        setMyRole(role)
        callOptions = params.callOptions
        sendBirdChatOptions = params.sendBirdChatOptions
        mCustomItems = params.customItems?.toMutableMap()
        setCaller(DirectCallUser(currentUser, role))
        setCallee(DirectCallUser(User(params.calleeId, null, null, null, false), DirectCallUserRole.CALLEE))
        setLocalVideoEnabled(params.callOptions.videoEnabled)
        setLocalAudioEnabled(params.callOptions.audioEnabled)
        internalListener?.onCallActivated(this, params.holdActiveCall)
        stateManager = DirectCallStateManager(this, DirectCallIdleState(params.calleeId, handler))
        stateManager.onCreate()
        statsManager.setDialTime()
    }

    /**
     * Has no effect on audio-only calls or when there is no active client; stopVideo behaves the
     * same way.
     */
    override fun startVideo() {
        Logger.i("${tag()}startVideo()")
        if (isVideoCall) {
            activePeerConnectionClient?.setVideoEnabled(true, false)
        }
    }

    override fun stopVideo() {
        Logger.i("${tag()}stopVideo()")
        if (isVideoCall) {
            activePeerConnectionClient?.setVideoEnabled(false, false)
        }
    }

    /**
     * Runs on the app's callback thread and hands the listener a mutable copy of the device set.
     */
    override fun onAudioDeviceChanged(currentAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice>) {
        SendBirdCall.runOnThreadOption {
            Logger.i("${tag()}onAudioDeviceChanged(currentAudioDevice: $currentAudioDevice, availableAudioDevices: $availableAudioDevices)")
            listener?.onAudioDeviceChanged(this, currentAudioDevice, availableAudioDevices.toMutableSet())
        }
    }

    /**
     * Remote flags fire change events only when they differ from the stored values, and remote
     * recording counts as RECORDING whenever the snapshot has any recording entry.
     */
    override fun onSnapshotReceived(snapshot: DirectCallSnapshot?) {
        snapshot?.let { nonNullSnapshot ->
            setRemoteAudioEnabled(nonNullSnapshot.isAudioEnabled)
            setRemoteVideoEnabled(nonNullSnapshot.isVideoEnabled)
            applyCustomItemSnapshot(nonNullSnapshot.customItemSnapshot)
            setRemoteRecordingStatus(if (nonNullSnapshot.recordingSnapshot != null) RecordingStatus.RECORDING else RecordingStatus.NONE)
        }
    }

    /**
     * Sets up the receiving side: roles, users, items, remote media flags and remote capabilities
     * come from the push before the ringing state machine starts. The ringing ack goes out only
     * when the push has both delivery info and a token.
     */
    override fun onDialReceived(command: DialPushCommand) {
        Logger.v("[DirectCall] onDialReceived()")
        setVideoCall(command.isVideoCall)
        amICallee = true
        setMyRole(DirectCallUserRole.CALLEE)
        setCaller(command.caller)
        setCallee(command.callee)
        mCustomItems = command.customItems?.toMutableMap()
        setRemoteConstraints(command.constraints)
        remoteCapabilities = command.capabilities
        stateManager = DirectCallStateManager(this, DirectCallRingingState(command.turnCredential))
        stateManager.onCreate()
        val deliveryInfo = command.deliveryInfo
        val shortLivedToken = command.shortLivedToken
        if (deliveryInfo != null && shortLivedToken != null) {
            sendRingingAck(deliveryInfo, shortLivedToken)
        }
    }

    /**
     * Used when a cancel arrives for a call this device never set up: the end result and log are
     * stored before a state manager in the cancelled state starts, so that state sees a call that
     * has already ended.
     */
    override fun onCancelReceivedWithoutCall(command: CancelPushCommand) {
        Logger.v("[DirectCall] onCancelReceivedWithoutCall()")
        val callLog = command.endedCallLog
        callLog?.let { callLogFromCancel ->
            setVideoCall(callLogFromCancel.isVideoCall)
            setCaller(callLogFromCancel.getCaller())
            setCallee(callLogFromCancel.getCallee())
        }
        setEndedCall(DirectCallEndResult.CANCELED, command.endedCallLog)
        amICallee = true
        setMyRole(DirectCallUserRole.CALLEE)
        stateManager = DirectCallStateManager(this, DirectCallCanceledState())
        stateManager.onCreate()
    }

    /**
     * Media, recording, custom-item, hold, TURN and dial-received pushes are handled here; every
     * other command goes to the state manager.
     */
    override fun onEvent(command: Command) {
        Logger.v("${tag()}onEvent(command: ${command::class.java.simpleName})")
        when (command) {
            is VideoStatusPushCommand -> {
                setRemoteVideoEnabled(command.isEnabled)
            }
            is AudioStatusPushCommand -> {
                setRemoteAudioEnabled(command.isEnabled)
            }
            is RecordingStatusPushCommand -> {
                setRemoteRecordingStatus(command.recordingStatus)
            }
            is UpdateCustomItemsPushCommand -> {
                command.customItems?.let { customItems ->
                    if (command.updatedKeys.isNullOrEmpty()) return
                    setCustomItems(customItems, command.affectedAt)
                    dispatchEvent(DirectCallEventType.UPDATE_CUSTOM_ITEMS, command.updatedKeys)
                }
            }
            is DeleteCustomItemsPushCommand -> {
                command.customItems?.let { customItems ->
                    if (command.deletedKeys.isNullOrEmpty()) return
                    setCustomItems(customItems, command.affectedAt)
                    dispatchEvent(DirectCallEventType.DELETE_CUSTOM_ITEMS, command.deletedKeys)
                }
            }
            is OtherDeviceDeclinedPushCommand -> {
                // The decline made on another device is handed to the state manager as the decline
                // response it carries.
                stateManager.handleReceivedCommand(command.declineResponse)
            }
            is TurnChangedPushCommand -> {
                onTurnChangedReceived(command.turnCredential, command.eventId)
            }
            is DialReceivedPushCommand -> {
                statsManager.setPostDialDelay()
            }
            is HoldPushCommand -> {
                // For a relayed push only the remote user's id is added or removed locally, so a
                // set of {me} with the peer now on hold becomes {me, peer}; otherwise the server's
                // set is used.
                wasHoldCommandRelayed = command.isRelayed
                val updatedHoldedBy = if (command.isRelayed) {
                    val nextHoldedBy = holdedBy.toMutableSet()
                    if (command.isPeerOnHold) {
                        addIfNotNull(nextHoldedBy, remoteUser?.userId)
                    } else {
                        removeIfNotNull(nextHoldedBy, remoteUser?.userId)
                    }
                    nextHoldedBy
                } else {
                    command.holdedBy
                }
                onHoldEvent(false, command.isPeerOnHold, updatedHoldedBy.toSet())
            }
            else -> {
                stateManager.handleReceivedCommand(command)
            }
        }
    }

    /**
     * Without an active client the handler gets SelectVideoDeviceError; otherwise the client's
     * result is posted to the handler.
     */
    override fun selectVideoDevice(videoDevice: VideoDevice, handler: CompletionHandler?) {
        Logger.i("${tag()}selectVideoDevice(videoDevice: $videoDevice, handler: $handler)")
        val peerConnectionClient = activePeerConnectionClient
        if (peerConnectionClient != null) {
            peerConnectionClient.switchCamera(videoDevice) { e ->
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(e)
                }
            }
        } else {
            SendBirdCall.runOnThreadOption(SelectVideoDeviceError(handler))
        }
    }

    /**
     * The whole switch runs on the UI thread; a missing client counts as failure and is reported
     * as ERR_CHANGING_AUDIO_DEVICE.
     */
    override fun selectAudioDevice(audioDevice: AudioDevice, handler: CompletionHandler?) {
        Logger.i("${tag()}selectAudioDevice(audioDevice: $audioDevice, handler: $handler)")
        SendBirdCall.runOnUIThread {
            val result = activePeerConnectionClient?.selectAudioDevice(audioDevice) ?: false
            Logger.v("${tag()}selectAudioDevice result $result")
            val e = if (result) null else SendBirdException.getSendBirdException(SendBirdError.ERR_CHANGING_AUDIO_DEVICE)
            SendBirdCall.runOnThreadOption { handler?.onResult(e) }
        }
    }

    /**
     * Refused with DirectCallImplSwitchCamera2 once the call has ended or when there is no active
     * client.
     */
    override fun switchCamera(handler: CompletionHandler?) {
        Logger.v("${tag()}switchCamera(handler: $handler)")
        val peerConnectionClient = activePeerConnectionClient
        if (peerConnectionClient != null && !isEnded) {
            peerConnectionClient.switchCamera { e ->
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(e)
                }
            }
        } else {
            SendBirdCall.runOnThreadOption(DirectCallImplSwitchCamera2(handler))
        }
    }

    internal fun dispatchEvent(type: DirectCallEventType) {
        dispatchEvent(type, null)
    }

    /**
     * RINGING never reaches the app listener, only the internal one. ENDED first runs endListener
     * synchronously, then queues onEnded. The settings and custom-item kinds are dropped after the
     * call ends, while the remote recording change is always delivered.
     */
    private fun dispatchEvent(type: DirectCallEventType, list: List<String>?) {
        Logger.v("${tag()}dispatchEvent(type: $type), mListener = $listener")
        if (type == DirectCallEventType.RINGING) {
            internalListener?.onCallRinging(this)
            return
        }
        if (type == DirectCallEventType.ENDED) {
            endListener?.invoke(this)
        }
        val runnable: () -> Unit
        when (type) {
            DirectCallEventType.ESTABLISHED -> {
                Logger.i("${tag()}onEstablished()")
                runnable = { listener?.onEstablished(this) }
            }
            DirectCallEventType.CONNECTED -> {
                Logger.i("${tag()}onConnected()")
                runnable = { listener?.onConnected(this) }
            }
            DirectCallEventType.RECONNECTING -> {
                Logger.i("${tag()}onReconnecting()")
                runnable = { listener?.onReconnecting(this) }
            }
            DirectCallEventType.RECONNECTED -> {
                Logger.i("${tag()}onReconnected()")
                runnable = { listener?.onReconnected(this) }
            }
            DirectCallEventType.ENDED -> {
                // Only the log level depends on the result: failures log as errors, a timeout as a
                // warning and every other result as info.
                when (endResult) {
                    DirectCallEndResult.CONNECTION_LOST,
                    DirectCallEndResult.UNKNOWN,
                    DirectCallEndResult.DIAL_FAILED,
                    DirectCallEndResult.ACCEPT_FAILED -> {
                        Logger.e("${tag()}onEnded() => ${endResult.toString().uppercase(Locale.getDefault())}")
                    }
                    DirectCallEndResult.TIMED_OUT -> {
                        Logger.w("${tag()}onEnded() => ${endResult.toString().uppercase(Locale.getDefault())}")
                    }
                    else -> {
                        Logger.i("${tag()}onEnded() => ${endResult.toString().uppercase(Locale.getDefault())}")
                    }
                }
                runnable = { listener?.onEnded(this) }
            }
            DirectCallEventType.UPDATE_CUSTOM_ITEMS -> {
                Logger.i("${tag()}onCustomItemsUpdated()")
                if (!isOngoing) return
                runnable = { listener?.onCustomItemsUpdated(this, list ?: emptyList()) }
            }
            DirectCallEventType.DELETE_CUSTOM_ITEMS -> {
                Logger.i("${tag()}onCustomItemsDeleted()")
                if (!isOngoing) return
                runnable = { listener?.onCustomItemsDeleted(this, list ?: emptyList()) }
            }
            DirectCallEventType.REMOTE_VIDEO_SETTINGS_CHANGED -> {
                Logger.i("${tag()}onRemoteVideoSettingsChanged(isEnabled: $isRemoteVideoEnabled)")
                if (!isOngoing) return
                runnable = { listener?.onRemoteVideoSettingsChanged(this) }
            }
            DirectCallEventType.LOCAL_VIDEO_SETTINGS_CHANGED -> {
                Logger.i("${tag()}onLocalVideoSettingsChanged(isEnabled: $isLocalVideoEnabled)")
                if (!isOngoing) return
                runnable = { listener?.onLocalVideoSettingsChanged(this) }
            }
            DirectCallEventType.REMOTE_AUDIO_SETTINGS_CHANGED -> {
                Logger.i("${tag()}onRemoteAudioSettingsChanged(isEnabled: $isRemoteAudioEnabled)")
                if (!isOngoing) return
                runnable = { listener?.onRemoteAudioSettingsChanged(this) }
            }
            DirectCallEventType.REMOTE_RECORDING_STATUS_CHANGED -> {
                Logger.i("${tag()}onRemoteRecordingStatusChanged(remoteRecordingStatus: $remoteRecordingStatus)")
                runnable = { listener?.onRemoteRecordingStatusChanged(this) }
            }
            else -> return
        }
        // Every app-facing event is posted here rather than called inline.
        SendBirdCall.runOnThreadOption(runnable)
    }

    /**
     * Needs both callOptions and callId, or nothing is sent. A failed send still reaches the state
     * manager as an empty AcceptResponse carrying the error, so the state machine always sees an
     * answer.
     */
    internal fun sendAcceptRequest() {
        Logger.v("${tag()}sendAcceptRequest()")
        callOptions?.let { callOptions ->
            callId?.let { callId ->
                val request = AcceptRequest(callId, callOptions.audioEnabled, callOptions.videoEnabled, localCapabilities)
                commandSender.send(request) { command, e ->
                    if (command != null && e == null) {
                        stateManager.handleReceivedCommand(command)
                    } else {
                        stateManager.handleReceivedCommand(AcceptResponse(), e)
                    }
                }
            }
        }
    }

    internal fun playSound(soundType: SendBirdCall.SoundType) = soundManager.playSound(soundType)

    internal fun stopSound(soundType: SendBirdCall.SoundType) = soundManager.stopSound(soundType)

    /**
     * Sends the dial with the call's custom items and capabilities; as with accept, a failure
     * becomes an empty DialResponse carrying the error.
     */
    internal fun sendDialRequest(calleeId: String) {
        Logger.v("${tag()}sendDialRequest(calleeId: $calleeId)")
        callOptions?.let { callOptions ->
            val request = DialRequest(calleeId, isVideoCall, callOptions.audioEnabled, callOptions.videoEnabled, mCustomItems, localCapabilities, sendBirdChatOptions)
            commandSender.send(request) { command, e ->
                if (command != null && e == null) {
                    stateManager.handleReceivedCommand(command)
                } else {
                    stateManager.handleReceivedCommand(DialResponse(), e)
                }
            }
        }
    }

    /**
     * Once the call has an id, reports only the flags that changed since the dial or accept
     * options, for example options with audio on and a local audio flag now false sends
     * AudioStatusRequest(false). It then sends any hold that was deferred for lack of an id.
     */
    internal fun sendChangedStatus() {
        val callOptions = callOptions ?: return
        val callId = callId ?: return
        if (callOptions.audioEnabled != isLocalAudioEnabled) {
            commandSender.send(AudioStatusRequest(callId, isLocalAudioEnabled), null)
        }
        if (callOptions.videoEnabled != isLocalVideoEnabled) {
            commandSender.send(VideoStatusRequest(callId, isLocalVideoEnabled), null)
        }
        lazyHoldRequest?.invoke(false, callId)
        lazyHoldRequest = null
    }

    /**
     * The flag is read back from the active connection rather than trusted from the caller, then
     * stored, sent and announced locally.
     */
    internal fun sendLocalVideoStatus() {
        activePeerConnectionClient?.let { peerConnectionClient ->
            val isEnabled = peerConnectionClient.peerConnection.isVideoEnabled
            setLocalVideoEnabled(isEnabled)
            callId?.let { callId ->
                commandSender.send(VideoStatusRequest(callId, isEnabled), null)
            }
            dispatchEvent(DirectCallEventType.LOCAL_VIDEO_SETTINGS_CHANGED)
        }
    }

    /**
     * The stats manager gets the same flag so its summary matches the call type.
     */
    internal fun setVideoCall(isVideoCall: Boolean) {
        statsManager.isVideoCall = isVideoCall
        mIsVideoCall = isVideoCall
    }

    private fun setMyRole(myRole: DirectCallUserRole?) {
        if (myRole != null) {
            statsManager.setUserRole(myRole)
        }
        mMyRole = myRole
    }

    /**
     * Resetting remote recording first fires its change event while the call still counts as
     * ongoing.
     */
    private fun setEndResult(endResult: DirectCallEndResult) {
        setRemoteRecordingStatus(RecordingStatus.NONE)
        mEndResult = endResult
    }

    private fun setLocalScreenShareEnabled(isEnabled: Boolean) {
        Logger.v("${tag()}setIsLocalScreenShareEnabled($isEnabled)")
        mIsLocalScreenShareEnabled = isEnabled
    }

    private fun setLocalVideoEnabled(isEnabled: Boolean) {
        Logger.v("${tag()}setLocalVideoEnabled(isEnabled: $isEnabled)")
        mIsLocalVideoEnabled = if (isVideoCall) isEnabled else false
    }

    private fun setRemoteVideoEnabled(isEnabled: Boolean) {
        Logger.v("${tag()}setRemoteVideoEnabled(isEnabled: $isEnabled)")
        val hasChanged = mIsRemoteVideoEnabled != isEnabled
        mIsRemoteVideoEnabled = isEnabled
        if (hasChanged) {
            dispatchEvent(DirectCallEventType.REMOTE_VIDEO_SETTINGS_CHANGED)
        }
    }

    private fun setLocalAudioEnabled(isEnabled: Boolean) {
        Logger.v("${tag()}setLocalAudioEnabled(isEnabled: $isEnabled)")
        mIsLocalAudioEnabled = isEnabled
    }

    private fun setRemoteAudioEnabled(isEnabled: Boolean) {
        Logger.v("${tag()}setRemoteAudioEnabled(isEnabled: $isEnabled)")
        val hasChanged = mIsRemoteAudioEnabled != isEnabled
        mIsRemoteAudioEnabled = isEnabled
        if (hasChanged) {
            dispatchEvent(DirectCallEventType.REMOTE_AUDIO_SETTINGS_CHANGED)
        }
    }

    /**
     * A later read of localRecordingStatus recomputes the value from the recorders and replaces
     * this one.
     */
    fun setLocalRecordingStatus(localRecordingStatus: RecordingStatus) {
        mLocalRecordingStatus = localRecordingStatus
    }

    /**
     * Dispatches only on a real change; setting the same status again just logs.
     */
    internal fun setRemoteRecordingStatus(remoteRecordingStatus: RecordingStatus) {
        if (mRemoteRecordingStatus != remoteRecordingStatus) {
            mRemoteRecordingStatus = remoteRecordingStatus
            Logger.v("${tag()}setRemoteRecordingStatus(remoteRecordingStatus: $remoteRecordingStatus) => REMOTE_RECORDING_STATUS_CHANGED")
            dispatchEvent(DirectCallEventType.REMOTE_RECORDING_STATUS_CHANGED)
        } else {
            Logger.v("${tag()}setRemoteRecordingStatus(remoteRecordingStatus: $remoteRecordingStatus)")
        }
    }

    internal fun setCallUser(caller: DirectCallUser?, callee: DirectCallUser?) {
        setCaller(caller)
        setCallee(callee)
    }

    /**
     * Takes the server's call log as the source of truth; a null log clears caller, callee and
     * endedBy and sets the duration to 0.
     */
    internal fun setEndedCall(endResult: DirectCallEndResult, callLog: DirectCallLog?) {
        Logger.v("${tag()}setEndedCall(endResult: $endResult, duration: ${callLog?.duration})")
        mCallLog = callLog
        setEndResult(endResult)
        mEndedBy = callLog?.getEndedBy()
        mDuration = callLog?.duration ?: 0L
        setCaller(callLog?.getCaller())
        setCallee(callLog?.getCallee())
    }

    /**
     * A call that never started gets startedAt set to now, endedAt equal to it and a duration of
     * 0. A local log is built only when none is stored yet; endResult is set first, so the callLog
     * getter already exposes any stored log. A missing endedBy gives an empty user id.
     */
    internal fun setLocalEndedCall(endResult: DirectCallEndResult) {
        Logger.v("${tag()}setLocalEndedCall(endResult: $endResult)")
        setEndResult(endResult)
        mEndedBy = localUser
        if (startedAt == 0L) {
            updateStartedAt()
            mEndedAt = startedAt
            mDuration = 0L
        }
        if (callLog == null) {
            val members = mutableListOf<DirectCallUser>().apply {
                callee?.let { add(it) }
                caller?.let { add(it) }
            }
            mCallLog = DirectCallLog(
                callId,
                startedAt,
                mEndedAt,
                duration,
                myRole,
                endedBy?.userId ?: "",
                members,
                this.endResult,
                isVideoCall,
                mCustomItems,
                false
            )
        }
    }

    /**
     * Acknowledges the incoming dial to the server; nothing is sent until the call has an id.
     */
    internal fun sendRingingAck(deliveryInfo: DeliveryInfo, shortLivedToken: String) {
        callId?.let { callId ->
            val request = DialReceivedRequest(callId, deliveryInfo, shortLivedToken)
            commandSender.send(request, null)
        }
    }

    /**
     * Replays the stored credential cut down to its first URL through the normal TURN-change path
     * and returns false when no credential is stored. The URL list must not be empty, since
     * first() throws on an empty list.
     */
    internal fun simulateTurnChanged(eventId: String): Boolean {
        Logger.d("${tag()}simulateTurnChanged(eventId: $eventId)")
        turnCredential?.let { turnCredential ->
            onTurnChangedReceived(
                TurnCredential(
                    listOf(turnCredential.turnUrls.first()),
                    turnCredential.userName,
                    turnCredential.password,
                    turnCredential.transportPolicy
                ),
                eventId
            )
            return true
        }
        return false
    }

    /**
     * Null constraints leave the remote flags as they are; otherwise each flag dispatches only if
     * it changed.
     */
    internal fun setRemoteConstraints(constraints: Constraints?) {
        constraints?.let { nonNullConstraints ->
            setRemoteAudioEnabled(nonNullConstraints.audioConstraints)
            setRemoteVideoEnabled(nonNullConstraints.videoConstraints)
        }
    }

    /**
     * A null or empty SDP is ignored; otherwise it goes to the client with that id, which is
     * created if none matches.
     */
    internal fun setRemoteDescription(type: SessionDescription.Type, sdp: String?, peerConnectionId: String?) {
        Logger.d("${tag()}setRemoteDescription(type: ${type.canonicalForm()})")
        if (!sdp.isNullOrEmpty()) {
            val description = SessionDescription(type, sdp)
            (findPeerConnectionClientById(peerConnectionId) ?: createOrGetPeerConnectionClient(peerConnectionId)).setRemoteDescription(description)
        }
    }

    internal fun setCustomVideoCapturer(capturer: VideoCapturer?) {
        activePeerConnectionClient?.setCustomVideoCapturer(capturer)
    }

    /**
     * Restarts the state timer with the new timeout rather than extending the running one.
     */
    internal fun setStateTimerDelay(timeout: Long) {
        stateManager.stopStateTimer()
        stateManager.startStateTimer(timeout)
    }

    /**
     * The stats manager gets the user id as well; a null user clears only this field.
     */
    private fun setCallee(callee: DirectCallUser?) {
        if (callee != null) {
            statsManager.calleeId = callee.userId
        }
        mCallee = callee
    }

    private fun setCaller(caller: DirectCallUser?) {
        if (caller != null) {
            statsManager.callerId = caller.userId
        }
        mCaller = caller
    }

    /**
     * Equal timestamps are accepted and older ones dropped: with a last value of 200, a change at
     * 150 is ignored and a change at 200 is applied.
     */
    private fun setCustomItems(customItems: Map<String, String>?, customItemsLastAffectedAt: Long) {
        if (this.customItemsLastAffectedAt > customItemsLastAffectedAt) {
            return
        }
        mCustomItems = customItems?.toMutableMap()
        this.customItemsLastAffectedAt = customItemsLastAffectedAt
    }

    internal fun updateStartedAt() {
        Logger.v("${tag()}updateStartedAt()")
        mStartedAt = System.currentTimeMillis()
    }

    /**
     * The duration is stored only if the call has started; otherwise mDuration stays as it was.
     */
    internal fun updateEndedAt() {
        mEndedAt = System.currentTimeMillis()
        if (startedAt > 0) {
            mDuration = max(mEndedAt - startedAt, 0L)
        }
        Logger.v("${tag()}updateEndedAt() => duration: $duration")
    }

    internal fun sendOfferRequest(sdp: String, peerConnectionId: String?) {
        Logger.v("${tag()}sendOfferRequest()")
        // Answers follow the same rule below: while the initial SDP is being ignored, only SDP
        // tied to a named peer connection is sent.
        if (ignoreInitialSdp && peerConnectionId.isNullOrEmpty()) {
            Logger.e("${tag()} offer ignored")
            return
        }
        callId?.let { callId ->
            val request = OfferRequest(callId, sdp, peerConnectionId)
            commandSender.send(request, null)
        }
    }

    internal fun sendAnswerRequest(sdp: String, peerConnectionId: String?) {
        Logger.v("${tag()}sendAnswerRequest()")
        if (ignoreInitialSdp && peerConnectionId.isNullOrEmpty()) {
            Logger.e("${tag()} answer ignored")
            return
        }
        callId?.let { callId ->
            val request = AnswerRequest(callId, sdp, peerConnectionId)
            commandSender.send(request, null)
        }
    }

    /**
     * Copies the WebRTC candidate fields into the wire model and tags them with the connection id.
     */
    internal fun sendCandidateRequest(candidate: IceCandidate, peerConnectionId: String?) {
        Logger.v("${tag()}sendCandidateRequest()")
        callId?.let { callId ->
            val candidateModel = Candidate(candidate.sdp, candidate.sdpMLineIndex, candidate.sdpMid)
            val request = CandidateRequest(callId, candidateModel, peerConnectionId)
            commandSender.send(request, null)
        }
    }

    internal fun sendBaseEndRequest(request: BaseEndRequest) {
        Logger.v("${tag()}sendBaseEndRequest() ${request::class.java.simpleName}")
        setLocalEndedCall(request.endResult)
        // The server's acknowledgement (or, when sending fails, a local one) drives the state
        // machine to close the call. The local end state is set first, so isEnded is already true
        // during the wait.
        commandSender.send(request, SendBaseEndRequestCallback(request, this))
    }

    /**
     * An existing client with the same id is returned as it is. A new one is ACTIVE when none is
     * active; otherwise it is PREPARING and shares the active client's eglBase. Making a preparing
     * client detaches, closes and deactivates every other preparing one, and only a new ACTIVE
     * client gets call options applied.
     */
    internal fun createOrGetPeerConnectionClient(peerConnectionId: String?): PeerConnectionClient {
        Logger.d("${tag()}createPeerConnectionClient(id: $peerConnectionId)")
        return findPeerConnectionClientById(peerConnectionId) ?: run {
            val primaryPeerConnectionClient = activePeerConnectionClient
            val status = if (primaryPeerConnectionClient != null) PeerConnectionClientStatus.PREPARING else PeerConnectionClientStatus.ACTIVE
            PeerConnectionClient(
                context = context,
                isVideoCall = isVideoCall,
                isInitiator = !amICallee,
                status = status,
                peerConnectionId = peerConnectionId,
                sharedContext = if (primaryPeerConnectionClient != null) {
                    primaryPeerConnectionClient.eglBase
                } else {
                    null
                }
            ).apply {
                if (primaryPeerConnectionClient != null) {
                    // Only the newest preparing connection is kept.
                    peerConnectionClients.forEach { peerConnectionClient ->
                        if (peerConnectionClient.status == PeerConnectionClientStatus.PREPARING &&
                            peerConnectionClient.peerConnectionId != peerConnectionId
                        ) {
                            peerConnectionClient.peerConnectionClientEvent = null
                            peerConnectionClient.close()
                            peerConnectionClient.status = PeerConnectionClientStatus.INACTIVE
                        }
                    }
                }
                // Preparing and active clients get different event handlers from this call.
                peerConnectionClientEvent =
                    if (primaryPeerConnectionClient != null) {
                        this@DirectCallImpl.getPreparingPeerConnectionClientEvent()
                    } else {
                        this@DirectCallImpl.getActivePeerConnectionClientEvent()
                    }
                peerConnectionClients.add(this)
                if (this.status === PeerConnectionClientStatus.ACTIVE) {
                    setCallOptions(this)
                }
            }
        }
    }

    /**
     * Call options are applied on the UI thread through SetCallOptionsAction.
     */
    internal fun setCallOptions(client: PeerConnectionClient) {
        SendBirdCall.runOnUIThread(SetCallOptionsAction(client, this))
    }

    /**
     * A null credential yields the ALL policy and no servers; the test flag forces RELAY. Only the
     * active client is configured.
     */
    internal fun setPeerConnectionClientConfiguration(turnCredential: TurnCredential?) {
        this.turnCredential = turnCredential
        val transportPolicy = turnCredential?.transportPolicy ?: TransportPolicy.ALL
        val updatedTransportPolicy = if (TURN_ONLY_MODE_FOR_TEST) {
            TransportPolicy.RELAY
        } else {
            transportPolicy
        }
        activePeerConnectionClient?.setConfiguration(createIceServers(), updatedTransportPolicy)
    }

    /**
     * Changes are judged against the previous set: {} to {peer} holds, stopping screen share and
     * holding media; {peer} to {peer, me} does neither; {me} to {} resumes media with the current
     * local flags. The listener is notified even when nothing changed.
     */
    internal fun onHoldEvent(isLocalUser: Boolean, isUserOnHold: Boolean, updatedHoldedBy: Set<String>) {
        Logger.d("${tag()}onHoldEvent(isLocalUser: $isLocalUser, isUserOnHold: $isUserOnHold, holdedBy: $updatedHoldedBy)")

        val wasNotOnHold = holdedBy.isEmpty()
        val isOnHoldNow = wasNotOnHold && updatedHoldedBy.isNotEmpty()
        val isOnUnholdNow = !wasNotOnHold && updatedHoldedBy.isEmpty()

        holdedBy.apply {
            clear()
            addAll(updatedHoldedBy)
        }
        if (isOnHoldNow) {
            stopScreenShare(null)
            activePeerConnectionClient?.hold()
        }
        if (isOnUnholdNow) {
            activePeerConnectionClient?.unhold(isLocalAudioEnabled, isLocalVideoEnabled)
        }
        SendBirdCall.runOnThreadOption {
            listener?.onUserHoldStatusChanged(this, isLocalUser, isUserOnHold)
        }
    }

    // region ICE internal
    internal fun addRemoteIceCandidate(candidate: IceCandidate, peerConnectionId: String?) {
        (findPeerConnectionClientById(peerConnectionId)
            ?: createOrGetPeerConnectionClient(peerConnectionId)).addRemoteIceCandidate(candidate)
    }

    /**
     * Removal goes to the client with the given id, which is created if none matches, as for added
     * candidates.
     */
    internal fun removeRemoteIceCandidates(iceCandidates: Array<IceCandidate>, peerConnectionId: String?) {
        (findPeerConnectionClientById(peerConnectionId)
            ?: createOrGetPeerConnectionClient(peerConnectionId)).removeRemoteIceCandidates(iceCandidates)
    }

    /**
     * Converts each WebRTC candidate into the wire model before sending; nothing is sent until the
     * call has an id.
     */
    internal fun sendRemoveCandidatesRequest(removeCandidates: Array<out IceCandidate>, peerConnectionId: String?) {
        Logger.v("${tag()}sendRemoveCandidatesRequest()")
        val candidates = mutableListOf<Candidate>().apply {
            removeCandidates.forEach { removeCandidate ->
                add(Candidate(removeCandidate.sdp, removeCandidate.sdpMLineIndex, removeCandidate.sdpMid))
            }
        }
        callId?.let { callId ->
            val request = RemoveCandidatesRequest(callId, candidates, peerConnectionId)
            commandSender.send(request, null)
        }
    }
    // endregion

    private fun applyCustomItemSnapshot(snapshot: CustomItemSnapshot?) {
        if (snapshot == null) return
        Logger.v("[DirectCall] applyCustomItemSnapshot() current custom item: $mCustomItems, snapshot: ${snapshot.customItems}")
        // A snapshot must be strictly newer than the last applied change, so an equal timestamp is
        // skipped here although setCustomItems would accept it.
        if (customItemsLastAffectedAt >= snapshot.affectedAt) {
            Logger.v("[DirectCall] applyCustomItemSnapshot() current custom item is up to date.")
            return
        }
        val oldKeys = mCustomItems?.keys ?: emptySet()
        val newKeys = snapshot.customItems?.keys ?: emptySet()
        val upsertedKeys = mutableListOf<String>()
        val deletedKeys = mutableListOf<String>().apply {
            addAll(oldKeys)
        }
        // Keys are diffed against the current items, for example {a:1, b:2} against the snapshot
        // {a:1, b:3, c:4} gives updated [b, c] and deleted []. A snapshot of {} against {a:1}
        // gives deleted [a].
        newKeys.forEach { newKey ->
            if (deletedKeys.contains(newKey)) {
                if (!TextUtils.equals(snapshot.customItems?.get(newKey), mCustomItems?.get(newKey))) {
                    upsertedKeys.add(newKey)
                }
                deletedKeys.remove(newKey)
            } else {
                upsertedKeys.add(newKey)
            }
        }
        val customItems = snapshot.customItems ?: emptyMap()
        val customItemsLastAffectedAt = snapshot.affectedAt
        // Items are stored before either event fires, so listeners read the new values.
        setCustomItems(customItems, customItemsLastAffectedAt)
        if (upsertedKeys.isNotEmpty()) {
            dispatchEvent(DirectCallEventType.UPDATE_CUSTOM_ITEMS, upsertedKeys)
        }
        if (deletedKeys.isNotEmpty()) {
            dispatchEvent(DirectCallEventType.DELETE_CUSTOM_ITEMS, deletedKeys)
        }
    }

    /**
     * isIceRestart is only logged; only the caller side asks the active client for an offer.
     */
    internal fun createOffer(isIceRestart: Boolean) {
        Logger.v("${tag()}createOffer(isIceRestart: $isIceRestart)")
        if (!amICallee) {
            activePeerConnectionClient?.createOffer()
        }
    }

    internal fun startAliveTimer() {
        Logger.v("${tag()}startAliveTimer($ALIVE_INTERVAL)")
        // The first alive request goes out at once, then one every ALIVE_INTERVAL milliseconds on
        // the timer's thread, each tick skipped while callId is null.
        aliveTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    callId?.let { callId ->
                        val request = AliveRequest(callId)
                        commandSender.send(request, null)
                    }
                }
            }, 0L, ALIVE_INTERVAL)
        }
    }

    internal fun stopAliveTimer() {
        Logger.v("${tag()}stopAliveTimer()")
        // A cancelled Timer cannot be rescheduled; startAliveTimer creates a new one each time.
        aliveTimer.cancel()
    }

    /**
     * Runs on the UI thread, does nothing without an active client, and plays the dialing sound
     * only while the state machine is dialing.
     */
    internal fun startAudioManager() {
        SendBirdCall.runOnUIThread {
            activePeerConnectionClient?.let { peerConnectionClient ->
                // The call manager hands the change on to every ongoing call, this one included.
                peerConnectionClient.startAudioManager(isVideoCall, AudioManagerEvents(AudioDeviceChangedListener(this)))
                if (stateManager.currentState is DirectCallDialingState) {
                    playSound(SendBirdCall.SoundType.DIALING)
                }
            }
        }
    }

    internal fun releaseSoundManager() {
        soundManager.release()
    }

    private fun initSoundManager() {
        soundManager.init()
    }

    override fun captureLocalVideoView(handler: CaptureVideoViewHandler?) {
        Logger.i("${tag()}captureLocalVideoView(handler: $handler)")
        captureVideoView(true, handler)
    }

    override fun captureRemoteVideoView(handler: CaptureVideoViewHandler?) {
        Logger.i("${tag()}captureRemoteVideoView(handler: $handler)")
        captureVideoView(false, handler)
    }

    /**
     * Checks run in order, so an audio call gets CaptureVideoViewError1800600 even when on hold. A
     * remote capture before ICE has ever connected gets CaptureVideoViewError1800602, and a held
     * call gets CaptureVideoViewError1800631. Only the success path returns early and leaves the
     * handler to the client.
     */
    private fun captureVideoView(isLocal: Boolean, handler: CaptureVideoViewHandler?) {
        SendBirdCall.runOnThreadOption(
            when {
                !isVideoCall -> {
                    CaptureVideoViewError1800600(handler)
                }
                !isLocal && !isIceConnectedOnce -> {
                    CaptureVideoViewError1800602(handler)
                }
                isOnHold -> {
                    CaptureVideoViewError1800631(handler)
                }
                else -> {
                    activePeerConnectionClient?.captureVideoView(isLocal, handler)
                    return
                }
            }
        )
    }

    /**
     * Attached on the UI thread; with no active client the view is not attached.
     * setRemoteVideoView behaves the same way.
     */
    override fun setLocalVideoView(view: SendBirdVideoView?) {
        Logger.i("${tag()}setLocalVideoView(videoView: $view)")
        SendBirdCall.runOnUIThread {
            activePeerConnectionClient?.setLocalVideoView(view)
        }
    }

    override fun setRemoteVideoView(view: SendBirdVideoView?) {
        Logger.i("${tag()}setRemoteVideoView(videoView: $view)")
        SendBirdCall.runOnUIThread {
            activePeerConnectionClient?.setRemoteVideoView(view)
        }
    }

    override fun deleteAllCustomItems(handler: CustomItemsHandler?) {
        Logger.i("${tag()}deleteAllCustomItems(handler: $handler)")
        // Passes null as the key set, the same request shape the key-based delete uses.
        deleteCustomItems(null, handler)
    }

    /**
     * Without a callId the handler gets DeleteCustomItemsCallIdError. A delete response updates
     * local items only when there is no error and it carries items, but the result is passed to
     * the handler either way; any other reply becomes DeleteCustomItemsFailure.
     */
    override fun deleteCustomItems(customItemKeys: Set<String>?, handler: CustomItemsHandler?) {
        Logger.i("${tag()}deleteCustomItems(customItemKeys: $customItemKeys, handler: $handler)")
        val callId = callId
        if (callId == null) {
            SendBirdCall.runOnThreadOption(DeleteCustomItemsCallIdError(handler))
            return
        }
        val request = DeleteCustomItemsRequest(callId, customItemKeys)
        commandSender.send(request) { command, e ->
            SendBirdCall.runOnThreadOption(
                when (command) {
                    is DeleteCustomItemsResponse -> {
                        val customItems = command.customItems
                        val deletedKeys = command.deletedKeys
                        val customItemsAffectedAt = command.affectedAt
                        if (e == null && customItems != null) {
                            setCustomItems(customItems, customItemsAffectedAt)
                        }
                        DeleteCustomItemsResult(handler, customItems, deletedKeys)
                    }
                    else -> {
                        DeleteCustomItemsFailure(handler)
                    }
                }
            )
        }
    }

    /**
     * Same flow as deleteCustomItems: items are stored only on an error-free response with items,
     * and DirectCallImplUpdateCustomItems21 also receives the error.
     */
    override fun updateCustomItems(customItems: Map<String, String>, handler: CustomItemsHandler?) {
        Logger.i("${tag()}updateCustomItems(customItems: $customItems, handler: $handler)")
        val callId = callId
        if (callId == null) {
            SendBirdCall.runOnThreadOption(DirectCallImplUpdateCustomItems1(handler))
            return
        }
        val request = UpdateCustomItemsRequest(callId, customItems)
        commandSender.send(request) { command, e ->
            SendBirdCall.runOnThreadOption(
                when (command) {
                    is UpdateCustomItemsResponse -> {
                        val updateItems = command.customItems
                        val updatedKeys = command.updatedKeys
                        val customItemsAffectedAt = command.affectedAt
                        if (e == null && updateItems != null) {
                            setCustomItems(updateItems, customItemsAffectedAt)
                        }
                        DirectCallImplUpdateCustomItems21(handler, updateItems, updatedKeys, e)
                    }
                    else -> {
                        DirectCallImplUpdateCustomItems22(handler)
                    }
                }
            )
        }
    }

    override fun startRecording(
        recordingOptions: RecordingOptions,
        handler: RecordingStartedHandler?
    ) {
        Logger.i("${tag()}startRecording(options: $recordingOptions, handler: $handler)")
        // Checks in order: ICE never connected, a recorder already running, then a video recording
        // type on an audio call. When callId is null, there is no active client, or the client
        // returns no recorder, result stays null and StartRecordingError1800614 is posted. A
        // thrown SendBirdException goes to StartRecordingResult.
        when {
            !isIceConnectedOnce -> {
                SendBirdCall.runOnThreadOption(StartRecordingError1800610(handler))
            }
            recorders.any { it.state === Recorder.State.RECORDING } -> {
                SendBirdCall.runOnThreadOption(StartRecordingError1800612(handler))
            }
            isVideoCallRequired(recordingOptions.recordingType) && !isVideoCall -> {
                SendBirdCall.runOnThreadOption(StartRecordingError1800611(handler))
            }
            else -> {
                val result: Unit? = callId?.let { callId ->
                    try {
                        activePeerConnectionClient?.startRecording(
                            callId, recordingOptions
                        ) { recordingId, recordingOption, outputFilePath, e ->
                            internalListener?.onCallRecorded(this, recordingId, recordingOption, outputFilePath, e)
                        }?.let { recorder ->
                            recorders.add(recorder)
                            commandSender.send(
                                RecordingStatusRequest(
                                    callId = callId,
                                    recordingId = recorder.recordingId,
                                    recordingType = recorder.recordingOptions.recordingType,
                                    recordingStatus = RecordingStatus.RECORDING
                                ),
                                null
                            )
                            SendBirdCall.runOnThreadOption(StartRecordingSuccess(handler, recorder))
                            Unit
                        }
                    } catch (e: SendBirdException) {
                        SendBirdCall.runOnThreadOption(StartRecordingResult(handler, e))
                        Unit
                    }
                }
                if (result == null) {
                    SendBirdCall.runOnThreadOption(StartRecordingError1800614(handler))
                }
            }
        }
    }

    /**
     * Stops whichever recorder is currently RECORDING and reports NONE to the server; returns
     * false when none was running.
     */
    override fun stopRecording(recordingId: String): Boolean = run {
        Logger.i("${tag()}stopRecording(recordingId: $recordingId)")
        activePeerConnectionClient?.stopRecording()
        activeRecorder?.let { recorder ->
            recorder.stop()
            commandSender.send(
                RecordingStatusRequest(
                    callId = recorder.callId,
                    recordingId = recorder.recordingId,
                    recordingType = recorder.recordingOptions.recordingType,
                    recordingStatus = RecordingStatus.NONE
                ),
                null
            )
            true
        } ?: false
    }

    /**
     * The callee's tag carries the local user id and the caller's carries the callId.
     */
    internal fun tag(): String {
        return if (amICallee) "[DirectCall][Callee][${localUser?.userId}] " else "[DirectCall][Caller][$callId] "
    }

    /**
     * Refused on audio calls, while already sharing or while on hold; it also needs an active
     * client with ICE connected once. The sharing flag is set only when the client reports no
     * error.
     */
    override fun startScreenShare(mediaProjectionPermissionResultData: Intent, handler: CompletionHandler?) {
        Logger.v("${tag()}startScreenShare(intent: $mediaProjectionPermissionResultData)")
        when {
            !isVideoCall -> {
                val e = SendBirdException.getSendBirdException(SendBirdError.ERR_SCREEN_SHARE_RESTRICTED_FROM_AUDIO_CALL)
                SendBirdCall.runOnThreadOption { handler?.onResult(e) }
            }
            isLocalScreenShareEnabled -> {
                val e = SendBirdException.getSendBirdException(SendBirdError.ERR_SCREEN_SHARE_ALREADY_IN_PROGRESS)
                SendBirdCall.runOnThreadOption { handler?.onResult(e) }
            }
            isOnHold -> {
                val e = SendBirdException.getSendBirdException(SendBirdError.ERR_MEDIA_STREAM_NOT_ALLOWED_ON_HOLD)
                SendBirdCall.runOnThreadOption { handler?.onResult(e) }
            }
            else -> {
                val client = activePeerConnectionClient
                if (client != null && isIceConnectedOnce) {
                    client.startScreenShare(mediaProjectionPermissionResultData) { e ->
                        if (e == null) {
                            setLocalScreenShareEnabled(true)
                        }
                        SendBirdCall.runOnThreadOption { handler?.onResult(e) }
                    }
                } else {
                    val e = SendBirdException.getSendBirdException(SendBirdError.ERR_CALL_NOT_CONNECTED_YET)
                    SendBirdCall.runOnThreadOption { handler?.onResult(e) }
                }
            }
        }
    }

    /**
     * No hold check here, so onHoldEvent can stop sharing while the call goes on hold. Stopping is
     * synchronous and reports success at once.
     */
    override fun stopScreenShare(handler: CompletionHandler?) {
        Logger.v("${tag()}stopScreenShare()")
        when {
            !isVideoCall -> {
                val e = SendBirdException.getSendBirdException(SendBirdError.ERR_SCREEN_SHARE_RESTRICTED_FROM_AUDIO_CALL)
                SendBirdCall.runOnThreadOption { handler?.onResult(e) }
            }
            !isLocalScreenShareEnabled -> {
                val e = SendBirdException.getSendBirdException(SendBirdError.ERR_NO_SCREEN_SHARE_EXISTS)
                SendBirdCall.runOnThreadOption { handler?.onResult(e) }
            }
            else -> {
                val client = activePeerConnectionClient
                if (client != null && isIceConnectedOnce) {
                    client.stopScreenShare()
                    setLocalScreenShareEnabled(false)
                    SendBirdCall.runOnThreadOption { handler?.onResult(null) }
                } else {
                    val e = SendBirdException.getSendBirdException(SendBirdError.ERR_CALL_NOT_CONNECTED_YET)
                    SendBirdCall.runOnThreadOption { handler?.onResult(e) }
                }
            }
        }
    }

    /**
     * Replaces any running stats timer. The first measurement runs at once, then every
     * statsMeasureInterval seconds, for example 5 gives 5000 ms; the Long conversion comes before
     * the multiply so it cannot overflow Int. The stats manager receives each getStats report.
     */
    internal fun startStatsTimer(isReconnected: Boolean) {
        stopStatsTimer()
        statsManager.isReconnected = isReconnected
        statsTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    activePeerConnectionClient?.let { peerConnectionClient ->
                        peerConnectionClient.peerConnection?.getStats(statsManager)
                    }
                }
            }, 0L, statsMeasureInterval.toLong() * 1000)
        }
    }

    internal fun stopStatsTimer() {
        statsTimer?.let { statsTimer ->
            statsTimer.cancel()
            // Clearing the reference lets a later stop call, or the stop inside startStatsTimer,
            // skip the cancel.
            this.statsTimer = null
        }
    }

    companion object {
        /**
         * Period of the alive timer in milliseconds, that is 10 seconds.
         */
        private const val ALIVE_INTERVAL = 10000L

        /**
         * When true, setPeerConnectionClientConfiguration forces the RELAY policy whatever the
         * credential says.
         */
        internal var TURN_ONLY_MODE_FOR_TEST = false

        /**
         * The only way to build an instance, since the constructor is private.
         */
        internal fun createDirectCall(
            context: Context,
            commandSender: CommandSender,
            soundManager: SoundManager,
            callId: String?,
            statsMeasureInterval: Int,
            statsSendingInterval: Int,
        ): DirectCallImpl {
            return DirectCallImpl(context, commandSender, soundManager, callId, statsMeasureInterval, statsSendingInterval)
        }
    }

    /**
     * Runs after every field initializer above it, since Kotlin runs them in source order, so the
     * sound manager, stats manager and state machine see fully built fields. The stats summary is
     * created before callId is copied into it, and the initial state manager starts in the none
     * state.
     */
    init {
        Logger.v("[DirectCall] DirectCall(callId: $callId)")
        initSoundManager()
        statsManager.createNewSummary()
        this.callId = callId
        stateManager = DirectCallStateManager(this, DirectCallNoneState())
        stateManager.onCreate()
    }
}
