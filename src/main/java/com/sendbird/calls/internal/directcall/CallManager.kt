/*
 * Keeps track of every direct call on this client and routes incoming server commands to the right
 * call. Calls with a server id are stored in callMap. A call that is still being dialed is stored
 * in tempCallMap under a random UUID until its dial ack moves it over. The two maps together form
 * the ongoing set, which feeds isAlive for the web socket client and activeCallCount on each call.
 * Push commands arrive through eventListener, and events raised by calls come back through one
 * shared DirectCallInternalListener, which forwards them to the registered SendBirdCallListener
 * and RecordingListener instances through SendBirdCall.runOnThreadOption.
 */
package com.sendbird.calls.internal.directcall

import android.content.Context
import com.sendbird.calls.AudioDevice
import com.sendbird.calls.DialParams
import com.sendbird.calls.DirectCall
import com.sendbird.calls.DirectCallImpl
import com.sendbird.calls.RecordingOptions
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.User
import com.sendbird.calls.handler.DialHandler
import com.sendbird.calls.handler.RecordingListener
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.internal.DirectCallInternal
import com.sendbird.calls.internal.SoundManager
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.client.WebSocketClient
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.DirectCallPushCommand
import com.sendbird.calls.internal.command.DirectCallSnapshotCommand
import com.sendbird.calls.internal.command.UploadLogsPushCommand
import com.sendbird.calls.internal.command.WebSocketConnectedCommand
import com.sendbird.calls.internal.command.directcall.CancelPushCommand
import com.sendbird.calls.internal.command.directcall.DialPushCommand
import com.sendbird.calls.internal.command.directcall.OtherDeviceDeclinedPushCommand
import com.sendbird.calls.internal.model.DirectCallSnapshot
import com.sendbird.calls.internal.util.Logger
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal class CallManager(
    private val context: Context,
    private val commandSender: CommandSender
) : WebSocketClient.AliveDelegate {

    /**
     * Passed unchanged to every call that createDirectCall builds.
     */
    private val callSummaryMeasureInterval = 1
    /**
     * Read when each call is created, so setStatsInterval only affects calls created after it
     * runs.
     */
    private var statsInterval: Int = 3
    private val soundManager = SoundManager(context)
    /**
     * Keyed by the server-assigned callId. Only calls whose callId is non-null are stored here,
     * because putCall skips the rest.
     */
    private val callMap: ConcurrentHashMap<String, DirectCallInternal> = ConcurrentHashMap()
    /**
     * Keyed by a random UUID. It holds a dialed call only while its callId is still null.
     */
    private val tempCallMap: ConcurrentHashMap<String, DirectCallInternal> = ConcurrentHashMap()
    /**
     * Keyed by the caller-supplied identifier, so adding the same identifier again replaces the
     * earlier listener.
     */
    private val sendBirdCallListeners: ConcurrentHashMap<String, SendBirdCallListener> = ConcurrentHashMap()
    private val recordingListeners: ConcurrentHashMap<String, RecordingListener> = ConcurrentHashMap()

    private val callInternalListener: DirectCallInternalListener
    /**
     * Commands of any type not matched below fall into the empty else branch and are ignored.
     */
    internal val eventListener: (Command) -> Unit

    init {
        Logger.v("[CallManager] CallManager()")
        eventListener = { command: Command ->
            when (command) {
                is DialPushCommand -> {
                    Logger.v("[CallManager] onEvent(command: DialPushCommand)")
                    onDialReceived(command)
                }
                is CancelPushCommand -> {
                    // A when runs only the first branch that matches, so a CancelPushCommand is
                    // handled here before the broader DirectCallPushCommand check below.
                    val callId = command.callId
                    getCall(callId)?.let { call ->
                        Logger.v("[CallManager] onEvent(command: ${command.javaClass.simpleName}, callId: $callId)")
                        call.onEvent(command)
                    } ?: run {
                        Logger.v("[CallManager] onEvent(command: CancelPushCommand, callId: $callId)")
                        // An unknown call still gets a new DirectCallInternal, so the cancel can
                        // be applied to it.
                        onCancelReceivedWithoutCall(command)
                    }
                }
                is DirectCallPushCommand -> {
                    val callId: String = command.callId
                    Logger.v("[CallManager] onEvent(command: ${command.javaClass.simpleName}, callId: $callId)")
                    // Commands for call ids that are not in callMap are dropped silently.
                    getCall(callId)?.onEvent(command)
                }
                is DirectCallSnapshotCommand -> {
                    val callId: String = command.callId
                    val snapshot: DirectCallSnapshot? = command.snapshot
                    getCall(callId)?.onSnapshotReceived(snapshot)
                }
                is WebSocketConnectedCommand -> {
                    Logger.v("[CallManager] ${command.javaClass.simpleName} received.")
                    // After the socket connects, the server is asked to resend commands for the
                    // calls that are still ongoing.
                    retrieveCommands()
                }
                is OtherDeviceDeclinedPushCommand -> {
                    val callId: String? = command.callId
                    // The callId may be null here, and getCall returns null for a null id, so
                    // nothing is forwarded.
                    getCall(callId)?.onEvent(command)
                }
                is UploadLogsPushCommand -> {
                    Logger.sendLogsToServer(command.logLevel)
                }
                else -> {
                }
            }
        }
        callInternalListener = object : DirectCallInternalListener {
            override fun onCallActivated(call: DirectCall, holdOthers: Boolean) {
                // Both maps are checked, so a call that is still dialing is held or ended too. The
                // identity check leaves out the call being activated.
                val otherOngoingCalls: List<DirectCallInternal> = (callMap.values + tempCallMap.values).filter { otherCall ->
                    otherCall.isOngoing && otherCall !== call
                }
                for (ongoingCall: DirectCallInternal in otherOngoingCalls) {
                    if (holdOthers) {
                        ongoingCall.hold(null)
                    } else {
                        ongoingCall.end()
                    }
                }
            }

            override fun onCallAudioDeviceChanged(call: DirectCall, currentAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice>) {
                Logger.v("[CallManager] onAudioDeviceChanged(currentAudioDevice: $currentAudioDevice, availableAudioDevices: $availableAudioDevices)")
                // Only callMap is scanned. The lambda's call shadows the parameter, so the call
                // that reported the change is also notified if it is ongoing.
                callMap.values.forEach { call ->
                    if (call.isOngoing) {
                        call.onAudioDeviceChanged(currentAudioDevice, availableAudioDevices)
                    }
                }
            }

            override fun onCallHolded(call: DirectCall) {
            }

            override fun onCallRecorded(call: DirectCall, recordingId: String, recordingOption: RecordingOptions, filePath: String?, e: SendBirdException?) {
                // An exception wins over a file path. A null exception together with a null path
                // only logs a message.
                if (e != null) {
                    Logger.i("[CallManager] onRecordingFailed. recordingId: $recordingId")
                    SendBirdCall.runOnThreadOption {
                        recordingListeners.forEach { (_, listener) ->
                            listener.onRecordingFailed(call, recordingId, e)
                        }
                    }
                } else if (filePath != null) {
                    Logger.i("[CallManager] onRecordingSucceeded. recordingId: $recordingId")
                    SendBirdCall.runOnThreadOption {
                        recordingListeners.forEach { (_, listener) ->
                            listener.onRecordingSucceeded(call, recordingId, recordingOption, filePath)
                        }
                    }
                } else {
                    Logger.v("[CallManager] Weird behavior. SendBirdException is null but there is no file path")
                }
            }

            override fun onCallRinging(call: DirectCall) {
                // One task is posted per registered listener, not one task for all of them.
                sendBirdCallListeners.forEach { (_, listener) ->
                    SendBirdCall.runOnThreadOption {
                        Logger.i("[CallManager] onRinging(callId: ${call.callId})")
                        listener.onRinging(call)
                    }
                }
            }
        }
    }

    /**
     * Every call shares callInternalListener. Its activeCallCount is evaluated each time it is
     * invoked and counts ongoing calls in both maps that are not on hold.
     */
    private fun createDirectCall(callId: String?) = DirectCallImpl.createDirectCall(context, commandSender, soundManager, callId, callSummaryMeasureInterval, statsInterval).apply {
        internalListener = callInternalListener
        activeCallCount = {
            getOngoingCalls().count { !it.isOnHold }
        }
    }

    private fun onCancelReceivedWithoutCall(command: CancelPushCommand) {
        Logger.v("[CallManager] onCancelReceivedWithoutCall()")
        createDirectCall(command.callId).let { call ->
            putCall(call)
            call.onCancelReceivedWithoutCall(command)
        }
    }

    private fun onDialReceived(command: DialPushCommand) {
        Logger.v("[CallManager] onDialReceived(callId: ${command.callId})")
        // A repeated dial push for a callId that is already tracked is ignored, so no duplicate
        // call is created.
        if (getCall(command.callId) == null) {
            createDirectCall(command.callId).let { call ->
                putCall(call)
                call.onDialReceived(command)
            }
        }
    }

    private fun putCall(call: DirectCallInternal) {
        Logger.v("[CallManager] putCall(callId: ${call.callId})")
        // A call with a null callId is skipped without any message beyond the log line.
        call.callId?.let { callId ->
            callMap[callId] = call
        }
    }

    private fun putTempCall(tempCallId: String, call: DirectCallInternal) {
        Logger.v("[CallManager] putTempCall(tempCallId: $tempCallId)")
        // The call is only stored while it has no server id. Once an id exists, putCall is the
        // path to use.
        if (call.callId == null) {
            tempCallMap[tempCallId] = call
        }
    }

    private fun removeCall(call: DirectCallInternal) {
        Logger.v("[CallManager] removeCall(callId: ${call.callId})")
        call.callId?.let { callId ->
            callMap.remove(callId)
        }
    }

    private fun removeTempCall(tempCallId: String) {
        Logger.v("[CallManager] removeTempCall(tempCallId: $tempCallId)")
        tempCallMap.remove(tempCallId)
    }

    internal fun setStatsInterval(interval: Int) {
        this.statsInterval = interval
    }

    internal fun getSendBirdCallListeners() = sendBirdCallListeners

    internal fun getSoundManager() = soundManager

    internal fun getStatsInterval() = statsInterval

    internal fun addRecordingListener(identifier: String, listener: RecordingListener) {
        Logger.v("[CallManager] addRecordingListener($identifier, $listener)")
        recordingListeners[identifier] = listener
    }

    internal fun addSendBirdCallListener(identifier: String, listener: SendBirdCallListener) {
        Logger.v("[CallManager] addListener(identifier: $identifier)")
        sendBirdCallListeners[identifier] = listener
    }

    internal fun clearAllCalls() {
        // Listeners are detached before the map is cleared. Calls in tempCallMap are not touched.
        callMap.values.forEach { call -> call.setListener(null) }
        callMap.clear()
    }

    internal fun dial(currentUser: User, params: DialParams, handler: DialHandler?): DirectCallInternal {
        Logger.v("[CallManager] dial(calleeId: ${params.calleeId})")
        val call = createDirectCall(null)
        // The call has no server-assigned id yet, so it is tracked under a temporary id until the dial ack arrives.
        val tempCallId = UUID.randomUUID().toString()
        putTempCall(tempCallId, call)
        // The callback's call shadows the local one. The temporary entry is removed on both
        // success and failure. A result that is not a DirectCallInternal is reported to the
        // handler as an error with e.
        call.dial(currentUser, params) { call, e ->
            Logger.i("[CallManager] onDialAckReceived(e: $e)")
            removeTempCall(tempCallId)
            if (call is DirectCallInternal) {
                putCall(call)
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(call, null)
                }
            } else {
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(null, e)
                }
            }
        }
        // This returns before the ack arrives, so the returned call's callId may still be null.
        return call
    }

    internal fun endAllCalls() {
        Logger.v("[CallManager] endAllCalls() calls = ${callMap.size}")
        // The calls are copied before callMap is cleared, so callers see an empty map right away
        // while each copied call is still ended.
        val ongoingCalls = callMap.values.toList()
        // There is one count per copied call. Ongoing calls count down through endListener once
        // they end, and the others count down at once.
        val latch = CountDownLatch(ongoingCalls.size)
        callMap.clear()
        ongoingCalls.forEach { call ->
            if (call.isOngoing) {
                call.endListener = {
                    latch.countDown()
                }
                call.end()
            } else {
                latch.countDown()
            }
        }
        try {
            // This waits at most 10 seconds and then returns even if some calls have not reported
            // their end. An interrupt is printed and swallowed.
            latch.await(10L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    internal fun getCall(callId: String?): DirectCallInternal? {
        return if (callId != null) {
            // A null callId returns null without any map lookup or log line.
            callMap[callId].also { call ->
                Logger.v("[CallManager] getCall(callId: $callId) => ${call != null}")
            }
        } else {
            null
        }
    }

    /**
     * For example, one ongoing call in callMap plus one ongoing dial in tempCallMap gives 2.
     */
    internal fun getOngoingCallCount() = (callMap.values + tempCallMap.values).count { call -> call.isOngoing }

    internal fun getOngoingCalls() = (callMap.values + tempCallMap.values).filter { call -> call.isOngoing }

    /**
     * The web socket client treats this manager as alive while at least one call in either map is
     * ongoing.
     */
    override fun isAlive() = getOngoingCallCount() > 0

    internal fun removeAllRecordingListeners() = recordingListeners.clear()

    internal fun removeAllSendBirdCallListeners() {
        Logger.v("[CallManager] removeAllListeners()")
        // The key view of a ConcurrentHashMap allows removal during iteration, so each listener is
        // removed in turn without a concurrent modification error.
        sendBirdCallListeners.keys.forEach { identifier ->
            removeSendBirdCallListener(identifier)
        }
    }

    internal fun removeRecordingListener(identifier: String): RecordingListener? {
        Logger.v("[CallManager] removeRecordingListener($identifier)")
        return recordingListeners.remove(identifier)
    }

    internal fun removeSendBirdCallListener(identifier: String): SendBirdCallListener? {
        Logger.v("[CallManager] removeListener(identifier: $identifier)")
        return sendBirdCallListeners.remove(identifier)
    }

    internal fun retrieveCommands() {
        val ongoingCalls = mutableListOf<String>()
        // Only ongoing calls that have a server id are included, so dials that are still waiting
        // in tempCallMap are left out.
        callMap.values.forEach { call ->
            if (call.isOngoing) {
                call.callId?.let { callId ->
                    ongoingCalls.add(callId)
                }
            }
        }
        commandSender.retrieveCommands(ongoingCalls)
    }
}
