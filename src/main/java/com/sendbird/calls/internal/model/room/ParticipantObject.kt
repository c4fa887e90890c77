/*
 * Holds one participant's record as parsed from JSON, with each property bound to a snake_case
 * key. It converts itself into the public local or remote participant type by handing itself to
 * that type's factory method.
 */
package com.sendbird.calls.internal.model.room

import com.sendbird.calls.LocalParticipant
import com.sendbird.calls.ParticipantState
import com.sendbird.calls.RemoteParticipant
import com.sendbird.calls.User
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

/**
 * As a data class, its equality and copy cover all ten properties. state is the only var, so it
 * alone can change after parsing.
 */
internal data class ParticipantObject(
    @SerializedName("participant_id") internal val participantId: String,
    @SerializedName("entered_at") internal val enteredAt: Long,
    @SerializedName("updated_at") internal val updatedAt: Long,
    @SerializedName("exit_at") internal val exitedAt: Long?,
    @SerializedName("duration") internal val duration: Long?,
    @SerializedName("client_id") internal val clientId: String,
    @SerializedName("state") internal var state: ParticipantState,
    @SerializedName("user") internal val user: User,
    @SerializedName("is_audio_on") internal val isAudioOn: Boolean,
    @SerializedName("is_video_on") internal val isVideoOn: Boolean
) {
    fun toLocalParticipant(): LocalParticipant {
        return LocalParticipant.createLocalParticipant(this)
    }

    fun toRemoteParticipant(): RemoteParticipant {
        return RemoteParticipant.createRemoteParticipant(this)
    }
}
