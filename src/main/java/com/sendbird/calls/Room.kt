/*
 * Declares the group-call contract along with its listener and entry parameters. Room gives the
 * room's identity, state and participants, and registers RoomListener implementations by a string
 * identifier. RoomListener gives every callback an empty default body, so an implementer overrides
 * only the callbacks it needs. EnterParams is a builder passed to enter; its setters return the
 * same instance so they chain.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.CustomItemsHandler

/** A group call: its participants, state and custom items, and entering and leaving it. */
interface Room {
    val roomId: String
    val createdAt: Long
    val createdBy: String
    val type: RoomType
    val state: RoomState
    val localParticipant: LocalParticipant?
    val participants: List<Participant>
    val remoteParticipants: List<RemoteParticipant>
    val currentAudioDevice: AudioDevice?
    val availableAudioDevices: Set<AudioDevice>

    /**
     * Each listener is stored under its identifier; removeListener returns the removed listener,
     * typed as nullable.
     */
    fun addListener(identifier: String, listener: RoomListener)
    fun removeListener(identifier: String): RoomListener?
    fun removeAllListeners()
    fun enter(params: EnterParams, handler: CompletionHandler?)
    fun exit()
    /**
     * getCustomItems returns a map at once, while fetchCustomItems delivers its result through a
     * handler.
     */
    fun getCustomItems(): Map<String, String>
    fun fetchCustomItems(handler: CustomItemsHandler?)
    fun updateCustomItems(customItems: Map<String, String>, handler: CustomItemsHandler?)
    /**
     * The key set is nullable, as in DirectCall.deleteCustomItems.
     */
    fun deleteCustomItems(customItemKeys: Set<String>?, handler: CustomItemsHandler?)
    fun selectAudioDevice(audioDevice: AudioDevice, handler: CompletionHandler?)
}

/** Hears what happens in a room; every callback is optional. */
interface RoomListener {
    fun onRemoteParticipantEntered(participant: RemoteParticipant) {}
    fun onRemoteParticipantExited(participant: RemoteParticipant) {}
    fun onRemoteParticipantStreamStarted(participant: RemoteParticipant) {}
    fun onRemoteAudioSettingsChanged(participant: RemoteParticipant) {}
    fun onRemoteVideoSettingsChanged(participant: RemoteParticipant) {}
    fun onAudioDeviceChanged(currentAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice>?) {}
    fun onCustomItemsUpdated(updatedKeys: List<String>) {}
    fun onCustomItemsDeleted(deletedKeys: List<String>) {}
    fun onDeleted() {}
    /**
     * Errors also pass a participant, which may be null.
     */
    fun onError(e: SendBirdException, participant: Participant?) {}
}

/** Whether the local user enters a room with the microphone and the camera on. */
class EnterParams {
    /**
     * Both flags start true, so a fresh EnterParams enters with microphone and camera on.
     */
    var audioEnabled: Boolean = true
        private set
    var videoEnabled: Boolean = true
        private set

    /**
     * apply returns this object, so calls chain:
     * EnterParams().setAudioEnabled(false).setVideoEnabled(false) turns both off.
     */
    fun setAudioEnabled(audioEnabled: Boolean) = apply { this.audioEnabled = audioEnabled }

    fun setVideoEnabled(videoEnabled: Boolean) = apply { this.videoEnabled = videoEnabled }
}
