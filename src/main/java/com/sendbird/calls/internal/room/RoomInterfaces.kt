package com.sendbird.calls.internal.room

import com.sendbird.calls.AudioDevice
import com.sendbird.calls.LocalParticipant
import com.sendbird.calls.RemoteParticipant
import com.sendbird.calls.Room
import com.sendbird.calls.RoomState
import com.sendbird.calls.SendBirdVideoView
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.internal.command.RoomPushCommand
import com.sendbird.calls.internal.model.room.RoomObject

/** What the SDK does with a room: keep it up to date and feed it the room's pushes. */
internal interface RoomInternal : Room {
    /**
     * Made writable so the SDK can set the room's state.
     */
    override var state: RoomState

    fun isEntered(): Boolean
    /**
     * Pushes for this room are fed here.
     */
    fun onEvent(command: RoomPushCommand)
    fun update(roomObject: RoomObject)
}

/** Turns a room fetched from the server into the cached room. */
internal interface RoomFetchListener {
    /**
     * Returns the room to hand out for the fetched object.
     */
    fun onRoomFetched(roomObject: RoomObject): Room
}

/** What a participant manager tells its room. */
internal interface ParticipantManagerListener {
    fun onAttached(participant: RemoteParticipant)
    /**
     * The device may be null; the set holds every device offered.
     */
    fun onAudioDeviceChanged(device: AudioDevice?, availableAudioDevices: Set<AudioDevice>)
}

/** What a room tells its participant manager about participants coming and going. */
internal interface InternalRoomEventListener {
    fun onLocalParticipantEntered(participant: LocalParticipant)
    fun onLocalParticipantExited(participant: LocalParticipant)
    fun onRemoteParticipantEntered(participant: RemoteParticipant)
    fun onRemoteParticipantConnected(participant: RemoteParticipant)
    fun onRemoteParticipantExited(participant: RemoteParticipant)
}

/** The media controls of a participant, by participant id. */
internal interface ParticipantAction {
    /**
     * Each control acts on the participant with the given id.
     */
    fun muteMicrophone(participantId: String): Boolean
    fun unmuteMicrophone(participantId: String): Boolean
    fun startVideo(participantId: String): Boolean
    fun stopVideo(participantId: String): Boolean
    fun switchCamera(participantId: String, handler: CompletionHandler?)
    /**
     * isLocal tells whether the view shows the local or the remote video.
     */
    fun setVideoView(participantId: String, isLocal: Boolean, view: SendBirdVideoView?)
}
