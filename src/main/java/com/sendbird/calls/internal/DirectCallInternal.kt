/*
 * Adds to the public direct call the entry points the SDK itself drives: dialing out as the
 * current user, and taking in audio-device changes, server snapshots, incoming dials, cancels and
 * any other command.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.AudioDevice
import com.sendbird.calls.DialParams
import com.sendbird.calls.DirectCall
import com.sendbird.calls.User
import com.sendbird.calls.handler.DialHandler
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.CancelPushCommand
import com.sendbird.calls.internal.command.directcall.DialPushCommand
import com.sendbird.calls.internal.model.DirectCallSnapshot

/** What the SDK does with a direct call: dial it, and feed it the server's commands. */
internal interface DirectCallInternal : DirectCall {
    /**
     * The listener receives the call itself as its argument, so one function can serve several
     * calls.
     */
    var endListener: ((DirectCallInternal) -> Unit)?

    fun dial(currentUser: User, params: DialParams, handler: DialHandler?)
    fun onAudioDeviceChanged(currentAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice>)
    fun onSnapshotReceived(snapshot: DirectCallSnapshot?)
    fun onDialReceived(command: DialPushCommand)
    fun onCancelReceivedWithoutCall(command: CancelPushCommand)
    fun onEvent(command: Command)
}
