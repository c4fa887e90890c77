/*
 * Base for room participant managers: subclasses supply audio device handling, and muting and
 * unmuting the microphone are shared. Each toggle changes the peer connection's audio first and
 * tells the server only if that succeeds, then updates the local participant from the reply.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.AudioDevice
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.internal.command.room.ParticipantAudioChangedRequest
import com.sendbird.calls.internal.command.room.ParticipantAudioChangedResponse
import com.sendbird.calls.internal.pc.PeerConnectionClient

internal abstract class ParticipantManager(
    internal val roomContext: RoomContext,
    internal val listener: ParticipantManagerListener?
) : InternalRoomEventListener {
    abstract val currentAudioDevice: AudioDevice?
    abstract val availableAudioDevices: Set<AudioDevice>

    abstract fun selectAudioDevice(audioDevice: AudioDevice, handler: CompletionHandler?)

    internal fun muteMicrophone(pcc: PeerConnectionClient): Boolean {
        // The Boolean returned is setAudioEnabled's result, not the server's answer; when it is
        // false, no request is sent.
        return pcc.setAudioEnabled(false).also { success ->
            if (success) {
                // A reply that is not a ParticipantAudioChangedResponse is ignored, as is the
                // callback's second argument, and the local participant stays as it was.
                roomContext.commandSender.send(ParticipantAudioChangedRequest(roomContext.roomId, roomContext.localParticipant.participantId, false)) { command, _ ->
                    if (command is ParticipantAudioChangedResponse) roomContext.localParticipant.update(command.localParticipant)
                }
            }
        }
    }

    internal fun unmuteMicrophone(pcc: PeerConnectionClient): Boolean {
        return pcc.setAudioEnabled(true).also { success ->
            if (success) {
                roomContext.commandSender.send(ParticipantAudioChangedRequest(roomContext.roomId, roomContext.localParticipant.participantId, true)) { command, _ ->
                    if (command is ParticipantAudioChangedResponse) roomContext.localParticipant.update(command.localParticipant)
                }
            }
        }
    }
}
