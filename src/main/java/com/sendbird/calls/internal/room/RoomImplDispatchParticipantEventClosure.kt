/*
 * Fans a single remote-participant event out to every listener registered on the room, choosing
 * which callback to call by event type. The listener map is read when invoke runs, not when the
 * closure is built, so the event reaches whichever listeners are registered at that moment. Event
 * types other than the five handled ones are ignored.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.RemoteParticipant

internal class RoomImplDispatchParticipantEventClosure(
    private val eventType: RoomImpl.ParticipantEventType,
    private val room: RoomImpl,
    private val participant: RemoteParticipant
) : () -> Unit {
    override fun invoke() {
        // For example, an EXITED event calls only onRemoteParticipantExited, once on each
        // listener, with the same participant.
        when (eventType) {
            RoomImpl.ParticipantEventType.ENTERED ->
                for (listener in room.roomListeners.values) {
                    listener.onRemoteParticipantEntered(participant)
                }

            RoomImpl.ParticipantEventType.EXITED ->
                for (listener in room.roomListeners.values) {
                    listener.onRemoteParticipantExited(participant)
                }

            RoomImpl.ParticipantEventType.STREAM_STARTED ->
                for (listener in room.roomListeners.values) {
                    listener.onRemoteParticipantStreamStarted(participant)
                }

            RoomImpl.ParticipantEventType.AUDIO ->
                for (listener in room.roomListeners.values) {
                    listener.onRemoteAudioSettingsChanged(participant)
                }

            RoomImpl.ParticipantEventType.VIDEO ->
                for (listener in room.roomListeners.values) {
                    listener.onRemoteVideoSettingsChanged(participant)
                }

            else -> {
                // do nothing
            }
        }
    }
}
