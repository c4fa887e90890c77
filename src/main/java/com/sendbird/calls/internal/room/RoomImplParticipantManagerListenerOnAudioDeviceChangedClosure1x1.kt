/*
 * Notifies every listener registered on the room at the moment of invoking of the selected audio
 * device and the set of available devices; either value may be null.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.AudioDevice

internal class RoomImplParticipantManagerListenerOnAudioDeviceChangedClosure1x1(
    private val room: RoomImpl,
    private val selectedAudioDevice: AudioDevice?,
    private val availableAudioDevices: Set<AudioDevice>?
) : () -> Unit {
    override fun invoke() {
        for (listener in room.roomListeners.values) {
            listener.onAudioDeviceChanged(selectedAudioDevice, availableAudioDevices)
        }
    }
}
