package com.sendbird.calls

import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName
import java.util.Locale

/** How a direct call ended; written and read under its lower-case wire name. */
enum class DirectCallEndResult {
    /**
     * The SerializedName values give Gson's wire names, and toString yields the same lower-case
     * text. Renaming a constant changes toString but not the wire name.
     */
    @SerializedName("none") NONE,
    @SerializedName("completed") COMPLETED,
    @SerializedName("canceled") CANCELED,
    @SerializedName("declined") DECLINED,
    @SerializedName("no_answer") NO_ANSWER,
    @SerializedName("timed_out") TIMED_OUT,
    @SerializedName("connection_lost") CONNECTION_LOST,
    @SerializedName("unknown") UNKNOWN,
    @SerializedName("dial_failed") DIAL_FAILED,
    @SerializedName("accept_failed") ACCEPT_FAILED,
    @SerializedName("other_device_accepted") OTHER_DEVICE_ACCEPTED;

    /**
     * Locale.US keeps the lower-casing independent of the device locale (for example, Turkish
     * dotless i).
     */
    override fun toString() = name.lowercase(Locale.US)
}

/** A user's role in a direct call. */
enum class DirectCallUserRole {
    @SerializedName("caller") CALLER,
    @SerializedName("callee") CALLEE;

    override fun toString() = name.lowercase(Locale.US)
}

/** Whether a user records the call. */
enum class RecordingStatus {
    @SerializedName("none") NONE,
    @SerializedName("recording") RECORDING;

    override fun toString() = name.lowercase(Locale.US)
}

/** Where call audio plays. */
enum class AudioDevice { EARPIECE, SPEAKERPHONE, WIRED_HEADSET, BLUETOOTH }

/** Whether a room is open or deleted. */
enum class RoomState(val asString: String) {
    /**
     * asString matches the wire name. Keep the two in step when adding a state.
     */
    @SerializedName("open") OPEN("open"),
    @SerializedName("deleted") DELETED("deleted")
}

/** Where a participant is in a room. */
enum class ParticipantState {
    /**
     * There is no toString override, so toString gives the upper-case name, not the wire name.
     */
    @SerializedName("entered") ENTERED,
    @SerializedName("connected") CONNECTED,
    @SerializedName("exited") EXITED
}
