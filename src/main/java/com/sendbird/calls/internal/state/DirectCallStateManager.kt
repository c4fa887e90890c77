/*
 * Drives one direct call through its states by forwarding every event to the current
 * DirectCallState, which may in turn call changeState, the timer methods or the call object
 * through this manager. Local actions and peer-connection events are queued on a single-thread
 * executor, server commands arrive through handleReceivedCommand on the caller's thread, and
 * timeouts fire on Timer threads. All of these paths funnel through doStateAction, whose lock
 * keeps state handlers from running at the same time. Signaling commands that already carry a peer
 * connection id and SDP are applied to the call directly, without involving the state.
 */
package com.sendbird.calls.internal.state

import com.sendbird.calls.DirectCallImpl
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.AcceptPushCommand
import com.sendbird.calls.internal.command.directcall.AcceptRequest
import com.sendbird.calls.internal.command.directcall.AcceptResponse
import com.sendbird.calls.internal.command.directcall.AnswerPushCommand
import com.sendbird.calls.internal.command.directcall.BaseEndPushCommand
import com.sendbird.calls.internal.command.directcall.BaseEndResponse
import com.sendbird.calls.internal.command.directcall.CandidatePushCommand
import com.sendbird.calls.internal.command.directcall.DialResponse
import com.sendbird.calls.internal.command.directcall.OfferPushCommand
import com.sendbird.calls.internal.command.directcall.OtherDeviceAcceptedPushCommand
import com.sendbird.calls.internal.command.directcall.RemoveCandidatesPushCommand
import com.sendbird.calls.internal.command.directcall.SignalingPushCommand
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.internal.util.uncompress
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Owns the current state and the two timers for one call; onCreate should be called once after
 * construction so the initial state's onCreate runs.
 */
internal class DirectCallStateManager constructor(
    val directCall: DirectCallImpl,
    currentState: DirectCallState
) {

    /**
     * Single worker thread, so queued actions run one at a time in the order they were submitted.
     */
    private val singleThreadExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var stateTimer: Timer? = Timer()
    private var connectionTimer: Timer? = Timer()

    /**
     * Writable only through changeState, so every transition runs the onDestroy and onCreate
     * hooks.
     */
    var currentState: DirectCallState = currentState
        private set

    fun accept() {
        runOnSingleThreadExecutor { doStateAction { currentState.accept(this) } }
    }

    fun changeState(nextState: DirectCallState) {
        Logger.v("${tag()} changeState(). ${currentState.stateName} => ${nextState.stateName}")
        // Compared by stateName, not by identity: changing from a state to another instance with
        // the same name does nothing, and neither hook runs.
        if (currentState.stateName != nextState.stateName) {
            currentState.onDestroy(this)
            currentState = nextState
            currentState.onCreate(this)
        }
    }

    fun end() {
        runOnSingleThreadExecutor { doStateAction { currentState.end(this) } }
    }

    @JvmOverloads
    fun handleReceivedCommand(command: Command, e: SendBirdException? = null) {
        Logger.v("${tag()} handleCommand(command: $command, e: $e)")
        doStateAction {
            // Branches are tried in order and the first matching type wins; a command that matches
            // none of them is ignored.
            when {
                command is DialResponse -> {
                    currentState.onDialAckReceived(this, command, e)
                }
                // An AcceptRequest passed in here triggers the same state action as accept(), but
                // runs it synchronously instead of queuing it.
                command is AcceptRequest -> {
                    currentState.accept(this)
                }
                command is AcceptResponse -> {
                    currentState.onAcceptAckReceived(this, command, e)
                }
                command is AcceptPushCommand -> {
                    currentState.onAcceptReceived(this, command)
                }
                command is OtherDeviceAcceptedPushCommand -> {
                    currentState.onOtherDeviceAccepted(this)
                }
                command is BaseEndResponse -> {
                    currentState.onEndAckReceived(this, command, e)
                }
                command is BaseEndPushCommand -> {
                    currentState.onEndReceived(this, command)
                }
                command is SignalingPushCommand -> {
                    when (command) {
                        is OfferPushCommand -> {
                            // With both a peer connection id and an SDP, the compressed SDP is
                            // unpacked and set as the remote offer without consulting the state.
                            // If either is null, or the uncompress call yields null, the state's
                            // onOfferReceived handles the command.
                            command.peerConnectionId?.let { peerConnectionId ->
                                command.sdp?.let { sdp ->
                                    sdp.uncompress {
                                        directCall.setRemoteDescription(
                                            SessionDescription.Type.OFFER,
                                            it,
                                            peerConnectionId
                                        )
                                    }
                                } ?: kotlin.run {
                                    currentState.onOfferReceived(this, command)
                                }
                            } ?: kotlin.run {
                                currentState.onOfferReceived(this, command)
                            }
                        }
                        is AnswerPushCommand -> {
                            // Same routing as an offer: a complete answer goes straight to the
                            // call, and an incomplete one goes to onAnswerReceived.
                            command.peerConnectionId?.let { peerConnectionId ->
                                command.sdp?.let { sdp ->
                                    sdp.uncompress {
                                        directCall.setRemoteDescription(
                                            SessionDescription.Type.ANSWER,
                                            it,
                                            peerConnectionId
                                        )
                                    }
                                } ?: kotlin.run {
                                    currentState.onAnswerReceived(this, command)
                                }
                            } ?: kotlin.run {
                                currentState.onAnswerReceived(this, command)
                            }
                        }
                        is CandidatePushCommand -> {
                            // A push with no candidate is dropped; the peer connection id is
                            // passed through as it is, whether or not it is null.
                            command.candidate?.let { candidate ->
                                val iceCandidate = IceCandidate(
                                    candidate.sdpMid,
                                    candidate.sdpMLineIndex,
                                    candidate.sdp
                                )
                                directCall.addRemoteIceCandidate(iceCandidate, command.peerConnectionId)
                            }
                        }
                        is RemoveCandidatesPushCommand -> {
                            command.candidates?.let { candidates ->
                                if (candidates.isNotEmpty()) {
                                    val iceCandidates = candidates.map { candidate ->
                                        IceCandidate(
                                            candidate.sdpMid,
                                            candidate.sdpMLineIndex,
                                            candidate.sdp
                                        )
                                    }.toTypedArray()
                                    directCall.removeRemoteIceCandidates(
                                        iceCandidates,
                                        command.peerConnectionId
                                    )
                                }
                            }
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    /**
     * Runs immediately on the calling thread, neither queued nor under the lock.
     */
    fun onCreate() {
        currentState.onCreate(this)
    }

    fun onPeerConnectionClosed() {
        runOnSingleThreadExecutor { doStateAction { currentState.onPeerConnectionClosed(this) } }
    }

    fun onPeerConnectionConnected() {
        runOnSingleThreadExecutor { doStateAction { currentState.onPeerConnectionConnected(this) } }
    }

    fun onPeerConnectionReconnecting() {
        runOnSingleThreadExecutor { doStateAction { currentState.onPeerConnectionReconnecting(this) } }
    }

    fun startConnectionTimer() {
        // The option is in seconds and Timer takes milliseconds, so a 60-second option gives a
        // delay of 60000.
        val delay = SendBirdCall.Options.callConnectionTimeoutSec * 1000L
        Logger.v("${tag()}[${currentState.stateName}] => startConnectionTimer($delay)")
        // A fresh Timer is needed on each start because a cancelled java.util.Timer cannot
        // schedule further tasks.
        connectionTimer = Timer()
        connectionTimer?.schedule(object : TimerTask() {
            override fun run() {
                // The qualified this is required because a bare this inside the TimerTask would
                // refer to the task, not to the manager.
                doStateAction { currentState.onConnectionTimeout(this@DirectCallStateManager) }
            }
        }, delay)
    }

    fun startStateTimer(delay: Long) {
        Logger.v("${tag()}[${currentState.stateName}] => startStateTimer($delay)")
        stateTimer = Timer()
        stateTimer?.schedule(object : TimerTask() {
            override fun run() {
                doStateAction { currentState.onStateTimeout(this@DirectCallStateManager) }
            }
        }, delay)
    }

    fun stopConnectionTimer() {
        Logger.v("${tag()}[${currentState.stateName}] => stopConnectionTimer()")
        // Cancelling discards any pending timeout task, and clearing the field makes a repeated
        // stop a no-op.
        connectionTimer?.cancel()
        connectionTimer = null
    }

    fun stopStateTimer() {
        Logger.v("${tag()}[${currentState.stateName}] => stopStateTimer()")
        stateTimer?.cancel()
        stateTimer = null
    }

    fun unknownEnd() {
        runOnSingleThreadExecutor { doStateAction { currentState.unknownEnd(this) } }
    }

    @Synchronized
    private fun doStateAction(runnable: Runnable) {
        runnable.run()
    }

    private fun runOnSingleThreadExecutor(runnable: Runnable) {
        // Actions submitted after the executor has been shut down are dropped without running.
        if (!singleThreadExecutor.isShutdown) {
            singleThreadExecutor.execute(runnable)
        }
    }

    private fun tag(): String {
        // The role in the tag lets caller and callee logs for the same call be told apart.
        return if (directCall.amICallee) "[DirectCallStateManager][Callee]"
        else "[DirectCallStateManager][Caller]"
    }
}
