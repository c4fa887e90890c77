/*
 * Holds the fixed strings for command categories, message types and log formats, plus one shared
 * counter, all in a single companion object. Because they live in the companion, each is read as
 * Constants.NAME without creating an instance, and the counter is one object for the whole
 * process.
 */
package com.sendbird.calls.internal.command

import java.util.concurrent.atomic.AtomicInteger

internal class Constants {

    /**
     * A companion object is a singleton, so every value here exists once, however many Constants
     * instances are created.
     */
    companion object {
        // call type
        internal val CALL_TYPE_ROOM = "room"

        // command
        internal val CALL = "CALL"
        /**
         * Command categories are upper case, while the type values below are lower snake case; the
         * two strings are separate values that can be combined.
         */
        internal val SGNL = "SGNL"
        internal val COMM = "COMM"
        internal val UTIL = "UTIL"

        /**
         * Many types come in pairs, where the second repeats the first with an _ack suffix, for
         * example dial and dial_ack, or end and end_ack.
         */
        internal val TYPE_ALIVE = "alive"
        internal val TYPE_ALIVE_ACK = "alive_ack"
        internal val TYPE_ANSWER = "answer"
        internal val TYPE_OFFER = "offer"
        internal val TYPE_CANDIDATE = "candidate"
        internal val TYPE_REMOVE_CANDIDATE = "remove_candidate"
        internal val TYPE_CUSTOM_ITEMS_UPDATE = "custom_items_update"
        internal val TYPE_CUSTOM_ITEMS_DELETE = "custom_items_delete"

        internal val TYPE_DIAL = "dial"
        internal val TYPE_DIAL_ACK = "dial_ack"
        internal val TYPE_DIAL_RCV = "dial_rcv"
        internal val TYPE_ACCEPT = "accept"
        internal val TYPE_ACCEPT_ACK = "accept_ack"
        internal val TYPE_CANCEL = "cancel"
        internal val TYPE_CANCEL_ACK = "cancel_ack"
        internal val TYPE_CONNECTION_LOST = "connection_lost"
        internal val TYPE_CONNECTION_LOST_ACK = "connection_lost_ack"
        internal val TYPE_DECLINE = "decline"
        internal val TYPE_DECLINE_ACK = "decline_ack"
        internal val TYPE_END = "end"
        internal val TYPE_END_ACK = "end_ack"
        internal val TYPE_NO_ANSWER = "no_answer"
        internal val TYPE_NO_ANSWER_ACK = "no_answer_ack"
        internal val TYPE_TIMEOUT = "timeout"
        internal val TYPE_TIMEOUT_ACK = "timeout_ack"
        internal val TYPE_UNKNOWN_END = "unknown_end"
        internal val TYPE_UNKNOWN_END_ACK = "unknown_end_ack"
        internal val TYPE_OTHER_DEVICE_ACCEPTED = "other_device_accepted"
        internal val TYPE_CONNECTED = "connected"
        internal val TYPE_TURN_CHANGED = "turn_changed"
        internal val TYPE_AUDIO = "audio"
        internal val TYPE_VIDEO = "video"
        internal val TYPE_RECORDING = "recording"
        internal val TYPE_HOLD = "hold"
        internal val TYPE_HOLD_ACK = "hold_ack"

        internal val TYPE_LOG = "log"

        /**
         * Participant and room deletion types, alongside the separate room call type value above.
         */
        internal val TYPE_PARTICIPANT_ENTERED = "participant_entered"
        internal val TYPE_PARTICIPANT_CONNECTED = "participant_connected"
        internal val TYPE_PARTICIPANT_EXITED = "participant_exited"
        internal val TYPE_PARTICIPANT_AUDIO_STATUS_CHANGED = "participant_audio_status_changed"
        internal val TYPE_PARTICIPANT_VIDEO_STATUS_CHANGED = "participant_video_status_changed"
        internal val TYPE_PARTICIPANT_DISCONNECTED = "participant_disconnected"
        internal val TYPE_ROOM_DELETED = "room_deleted"

        /**
         * Starts at 0, and because it is atomic, increments from several threads never lose a
         * count.
         */
        internal val peerConnectionCounter = AtomicInteger(0)

        /**
         * Each prefix is a format string whose %s sits inside escaped quotes, so formatting with
         * abc yields the quoted text "sdp:abc", quotes included.
         */
        internal val LOG_PREFIX_SDP = "\"sdp:%s\""
        internal val LOG_PREFIX_PUSH_TOKEN = "\"push_token:%s\""
        internal val LOG_PREFIX_ICE_CANDIDATE = "\"ice_candidate:%s\""
    }
}
