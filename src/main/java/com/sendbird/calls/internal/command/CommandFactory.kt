/*
 * Turns raw JSON text from API replies and pushes into typed Command objects using one shared Gson
 * instance. parseApiCommand and parsePushCommand parse the text once and then pick a route: error
 * replies, direct-call commands keyed by cmd and type, room events keyed by call_type and type, or
 * the reply class that the originating request declares. Both routing helpers copy envelope fields
 * such as message_id into the nested payload before deserializing, so each command class reads one
 * flat object. Any parse or lookup failure yields null rather than an exception, so callers must
 * treat null as unrecognized or malformed input.
 */
package com.sendbird.calls.internal.command

import com.sendbird.calls.internal.command.directcall.AcceptPushCommand
import com.sendbird.calls.internal.command.directcall.AcceptResponse
import com.sendbird.calls.internal.command.directcall.AliveResponse
import com.sendbird.calls.internal.command.directcall.AnswerPushCommand
import com.sendbird.calls.internal.command.directcall.AudioStatusPushCommand
import com.sendbird.calls.internal.command.directcall.CancelPushCommand
import com.sendbird.calls.internal.command.directcall.CancelResponse
import com.sendbird.calls.internal.command.directcall.CandidatePushCommand
import com.sendbird.calls.internal.command.directcall.ConnectionLostPushCommand
import com.sendbird.calls.internal.command.directcall.ConnectionLostResponse
import com.sendbird.calls.internal.command.directcall.DeclinePushCommand
import com.sendbird.calls.internal.command.directcall.DeclineResponse
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsPushCommand
import com.sendbird.calls.internal.command.directcall.DialPushCommand
import com.sendbird.calls.internal.command.directcall.DialReceivedPushCommand
import com.sendbird.calls.internal.command.directcall.DialResponse
import com.sendbird.calls.internal.command.directcall.EndPushCommand
import com.sendbird.calls.internal.command.directcall.EndResponse
import com.sendbird.calls.internal.command.directcall.HoldPushCommand
import com.sendbird.calls.internal.command.directcall.HoldResponse
import com.sendbird.calls.internal.command.directcall.NoAnswerPushCommand
import com.sendbird.calls.internal.command.directcall.NoAnswerResponse
import com.sendbird.calls.internal.command.directcall.OfferPushCommand
import com.sendbird.calls.internal.command.directcall.OtherDeviceAcceptedPushCommand
import com.sendbird.calls.internal.command.directcall.RecordingStatusPushCommand
import com.sendbird.calls.internal.command.directcall.RemoveCandidatesPushCommand
import com.sendbird.calls.internal.command.directcall.TimeoutPushCommand
import com.sendbird.calls.internal.command.directcall.TimeoutResponse
import com.sendbird.calls.internal.command.directcall.TurnChangedPushCommand
import com.sendbird.calls.internal.command.directcall.UnknownEndPushCommand
import com.sendbird.calls.internal.command.directcall.UnknownEndResponse
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsPushCommand
import com.sendbird.calls.internal.command.directcall.VideoStatusPushCommand
import com.sendbird.calls.internal.command.room.RoomDeleteCustomItemsPushCommand
import com.sendbird.calls.internal.command.room.RoomUpdateCustomItemsPushCommand
import com.sendbird.calls.internal.command.room.event.ParticipantAudioStatusChangedPushCommand
import com.sendbird.calls.internal.command.room.event.ParticipantConnectedPushCommand
import com.sendbird.calls.internal.command.room.event.ParticipantDisconnectedPushCommand
import com.sendbird.calls.internal.command.room.event.ParticipantEnteredPushCommand
import com.sendbird.calls.internal.command.room.event.ParticipantExitedPushCommand
import com.sendbird.calls.internal.command.room.event.ParticipantVideoStatusChangedPushCommand
import com.sendbird.calls.internal.command.room.event.RoomDeletedPushCommand
import com.sendbird.calls.internal.util.addNullable
import com.sendbird.calls.shadow.com.google.gson.Gson
import com.sendbird.calls.shadow.com.google.gson.JsonObject
import com.sendbird.calls.shadow.com.google.gson.JsonParser

internal class CommandFactory {
    companion object {
        /**
         * One Gson instance is reused for all parsing here and for building request bodies such as
         * the login payload; Gson instances are thread-safe, so sharing it needs no locking.
         */
        internal val gson = Gson()

        /**
         * Returns null both for malformed JSON and for valid JSON whose root is not an object (an
         * array or bare string makes asJsonObject throw), printing the stack trace in either case.
         */
        private fun parseJson(json: String): JsonObject? = try {
            JsonParser.parseString(json).asJsonObject
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        /**
         * Returns Response or PushCommand, or null if fails
         */
        internal fun parseApiCommand(request: Request?, json: String): Command? {
            // The text is parsed into a tree once here, yet the Respondable branch below
            // deserializes from the original json string rather than from this tree.
            val `object` = parseJson(json) ?: return null

            return try {
                when {
                    // The error check runs before the cmd check, so an error reply is reported as
                    // ErrorResponse even if it also carries a cmd field; "error": false falls
                    // through to the other branches.
                    `object`.has("error") && `object`["error"].asBoolean -> gson.fromJson(
                        `object`,
                        ErrorResponse::class.java
                    )
                    // Any object with a cmd key goes to the direct-call dispatcher, even when it
                    // answers a REST request, and is never matched against request.responseClass.
                    `object`.has("cmd") -> parseDirectCallPushCommand(`object`)
                    else -> {
                        // Plain replies need the request to name its response type; a null request
                        // or one that is not Respondable yields null. For example, the reply to an
                        // AuthenticateRequest is read into AuthenticateResponse.
                        if (request is Respondable<*>) {
                            // The safe cast returns null instead of throwing when the declared
                            // response class does not implement Command.
                            gson.fromJson(json, request.responseClass) as? Command
                        } else {
                            null
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Returns PushCommand, or null if fails
         */
        internal fun parsePushCommand(json: String): Command? {
            // Unlike parseApiCommand, this path has no error-field or Respondable branch of its
            // own; the direct-call dispatcher handles login and error objects.
            val `object` = parseJson(json) ?: return null

            return try {
                when {
                    // Only an explicit call_type equal to the room constant selects room parsing;
                    // a missing or different call_type falls back to direct-call parsing. asString
                    // throws on a non-primitive call_type, and the catch below turns that into
                    // null.
                    `object`.has("call_type") && Constants.CALL_TYPE_ROOM == `object`["call_type"].asString -> {
                        parseRoomPushCommand(`object`)
                    }
                    else -> parseDirectCallPushCommand(`object`)
                }
            } catch (e: Exception) {
                // Failures here are dropped without printing, whereas the other parsers print
                // stack traces.
                null
            }
        }

        /**
         * Dispatch has two levels: the envelope's cmd picks a group, then type picks the class,
         * and the payload object rather than the envelope is what gets deserialized. Any cmd and
         * type pair not listed below, including the empty-string defaults, falls out of the when
         * and returns null.
         */
        internal fun parseDirectCallPushCommand(obj: JsonObject): Command? {
            try {
                // Login pushes are checked first and deserialized from the whole envelope, so they
                // skip the payload flattening below and take precedence even over an error flag.
                if (obj.has("type") && "login" == obj["type"].asString) {
                    return gson.fromJson(obj, LoginPushCommand::class.java)
                }

                // Error replies are likewise read from the whole envelope rather than from
                // payload.
                if (obj.has("error") && obj["error"].asBoolean) {
                    return gson.fromJson(
                        obj,
                        ErrorResponse::class.java
                    )
                }

                // Each envelope field is optional: a missing key yields an empty string, so the
                // command still parses with request_id "". A key present with a JSON null value
                // makes asString throw, which sends the whole call to the catch and a null result.
                val requestId = obj.takeIf { it.has("request_id") }
                    ?.get("request_id")?.asString ?: ""

                val cmd = obj.takeIf { it.has("cmd") }
                    ?.get("cmd")?.asString ?: ""

                val type = obj.takeIf { it.has("type") }
                    ?.get("type")?.asString ?: ""

                val messageId = obj.takeIf { it.has("message_id") }
                    ?.get("message_id")?.asString ?: ""

                // -1 marks a missing sequence number; a non-numeric value makes asInt throw
                // NumberFormatException, which ends in null.
                val sequenceNumber = obj.takeIf { it.has("sequence_number") }
                    ?.get("sequence_number")?.asInt ?: -1

                // Without a payload key an empty object is used, so the result carries only the
                // four envelope fields copied in below.
                val payload = obj.takeIf { it.has("payload") }
                    ?.get("payload")?.asJsonObject ?: JsonObject()

                val deliveryInfo = obj.takeIf { it.has("delivery_info") }
                    ?.get("delivery_info")?.asJsonObject ?: JsonObject()

                // Copying the envelope fields into payload lets every command class find
                // request_id, message_id, sequence_number and delivery_info at its top level; any
                // keys of the same name already in payload are overwritten. For example, an
                // envelope with request_id "r1" and payload {"x":1} becomes {"x":1,
                // "request_id":"r1", "message_id":"", "sequence_number":-1, "delivery_info":{}}.
                payload.addProperty("request_id", requestId)
                payload.addProperty("message_id", messageId)
                payload.addProperty("sequence_number", sequenceNumber)
                payload.add("delivery_info", deliveryInfo)

                // The inner whens have no else branch, so a known cmd with an unknown type also
                // reaches the final return null.
                when (cmd) {
                    // In this group, _ACK types map to Response classes and the other types map to
                    // PushCommand classes; a few, such as TYPE_DIAL_RCV and TYPE_TURN_CHANGED,
                    // have no _ACK partner.
                    Constants.CALL -> when (type) {
                        Constants.TYPE_DIAL_ACK -> return gson.fromJson(
                            payload,
                            DialResponse::class.java
                        )
                        Constants.TYPE_DIAL -> return gson.fromJson(
                            payload,
                            DialPushCommand::class.java
                        )
                        Constants.TYPE_DIAL_RCV -> return gson.fromJson(
                            payload,
                            DialReceivedPushCommand::class.java
                        )
                        Constants.TYPE_CANCEL_ACK -> return gson.fromJson(
                            payload,
                            CancelResponse::class.java
                        )
                        Constants.TYPE_CANCEL -> return gson.fromJson(
                            payload,
                            CancelPushCommand::class.java
                        )
                        Constants.TYPE_ACCEPT_ACK -> return gson.fromJson(
                            payload,
                            AcceptResponse::class.java
                        )
                        Constants.TYPE_ACCEPT -> return gson.fromJson(
                            payload,
                            AcceptPushCommand::class.java
                        )
                        Constants.TYPE_OTHER_DEVICE_ACCEPTED -> return gson.fromJson(
                            payload,
                            OtherDeviceAcceptedPushCommand::class.java
                        )
                        Constants.TYPE_DECLINE_ACK -> return gson.fromJson(
                            payload,
                            DeclineResponse::class.java
                        )
                        Constants.TYPE_DECLINE -> return gson.fromJson(
                            payload,
                            DeclinePushCommand::class.java
                        )
                        Constants.TYPE_END_ACK -> return gson.fromJson(
                            payload,
                            EndResponse::class.java
                        )
                        Constants.TYPE_END -> return gson.fromJson(
                            payload,
                            EndPushCommand::class.java
                        )
                        Constants.TYPE_NO_ANSWER_ACK -> return gson.fromJson(
                            payload,
                            NoAnswerResponse::class.java
                        )
                        Constants.TYPE_NO_ANSWER -> return gson.fromJson(
                            payload,
                            NoAnswerPushCommand::class.java
                        )
                        Constants.TYPE_TIMEOUT_ACK -> return gson.fromJson(
                            payload,
                            TimeoutResponse::class.java
                        )
                        Constants.TYPE_TIMEOUT -> return gson.fromJson(
                            payload,
                            TimeoutPushCommand::class.java
                        )
                        Constants.TYPE_CONNECTION_LOST_ACK -> return gson.fromJson(
                            payload,
                            ConnectionLostResponse::class.java
                        )
                        Constants.TYPE_CONNECTION_LOST -> return gson.fromJson(
                            payload,
                            ConnectionLostPushCommand::class.java
                        )
                        Constants.TYPE_UNKNOWN_END_ACK -> return gson.fromJson(
                            payload,
                            UnknownEndResponse::class.java
                        )
                        Constants.TYPE_UNKNOWN_END -> return gson.fromJson(
                            payload,
                            UnknownEndPushCommand::class.java
                        )
                        Constants.TYPE_TURN_CHANGED -> return gson.fromJson(
                            payload,
                            TurnChangedPushCommand::class.java
                        )
                        Constants.TYPE_HOLD_ACK -> return gson.fromJson(
                            payload,
                            HoldResponse::class.java
                        )
                        Constants.TYPE_HOLD -> return gson.fromJson(
                            payload,
                            HoldPushCommand::class.java
                        )
                    }
                    // In the signaling group, TYPE_ALIVE_ACK is the only type that yields a
                    // Response; the rest yield push commands.
                    Constants.SGNL -> when (type) {
                        Constants.TYPE_OFFER -> return gson.fromJson(
                            payload,
                            OfferPushCommand::class.java
                        )
                        Constants.TYPE_ANSWER -> return gson.fromJson(
                            payload,
                            AnswerPushCommand::class.java
                        )
                        Constants.TYPE_CANDIDATE -> {
                            return gson.fromJson(
                                payload,
                                CandidatePushCommand::class.java
                            )
                        }
                        Constants.TYPE_REMOVE_CANDIDATE -> {
                            return gson.fromJson(
                                payload,
                                RemoveCandidatesPushCommand::class.java
                            )
                        }
                        Constants.TYPE_ALIVE_ACK -> return gson.fromJson(
                            payload,
                            AliveResponse::class.java
                        )
                    }
                    // The custom-items types here share constants with room events, but they reach
                    // this branch only when the object was not routed to parseRoomPushCommand.
                    Constants.COMM -> when (type) {
                        Constants.TYPE_AUDIO -> return gson.fromJson(
                            payload,
                            AudioStatusPushCommand::class.java
                        )
                        Constants.TYPE_VIDEO -> return gson.fromJson(
                            payload,
                            VideoStatusPushCommand::class.java
                        )
                        Constants.TYPE_CUSTOM_ITEMS_UPDATE -> {
                            return gson.fromJson(
                                payload,
                                UpdateCustomItemsPushCommand::class.java
                            )
                        }
                        Constants.TYPE_CUSTOM_ITEMS_DELETE -> {
                            return gson.fromJson(
                                payload,
                                DeleteCustomItemsPushCommand::class.java
                            )
                        }
                        Constants.TYPE_RECORDING -> return gson.fromJson(
                            payload,
                            RecordingStatusPushCommand::class.java
                        )
                    }
                    // The utility group recognizes a single type, the log upload command.
                    Constants.UTIL -> when (type) {
                        Constants.TYPE_LOG -> return gson.fromJson(
                            payload,
                            UploadLogsPushCommand::class.java
                        )
                    }
                }
            } catch (e: Exception) {
                // Failures from Gson or from JsonElement accessors are printed and then fall
                // through to the null return.
                e.printStackTrace()
            }
            return null
        }

        /**
         * Dispatches on type alone, because parsePushCommand has already checked call_type.
         */
        private fun parseRoomPushCommand(`object`: JsonObject): Command? {
            try {
                // Unlike the direct-call parser, this one requires every envelope field: a missing
                // version, message_id, call_type, type or payload makes the indexed lookup return
                // null, the accessor then throws, and the silent catch returns null.
                val version = `object`["version"].asInt
                val messageId = `object`["message_id"].asString
                val callType = `object`["call_type"].asString
                val type = `object`["type"].asString
                val payload = `object`["payload"].asJsonObject ?: JsonObject()

                // The envelope fields are copied into payload so room event classes can read
                // version, message_id, call_type and type alongside their own data.
                payload.addNullable("version", version)
                payload.addNullable("message_id", messageId)
                payload.addNullable("call_type", callType)
                payload.addNullable("type", type)

                // A type outside this list, or a direct-call type that arrives with the room
                // call_type, leaves the when and returns null.
                when (type) {
                    Constants.TYPE_PARTICIPANT_ENTERED -> {
                        return gson.fromJson(payload, ParticipantEnteredPushCommand::class.java)
                    }
                    Constants.TYPE_PARTICIPANT_CONNECTED -> {
                        return gson.fromJson(payload, ParticipantConnectedPushCommand::class.java)
                    }
                    Constants.TYPE_PARTICIPANT_EXITED -> {
                        return gson.fromJson(payload, ParticipantExitedPushCommand::class.java)
                    }
                    Constants.TYPE_PARTICIPANT_AUDIO_STATUS_CHANGED -> {
                        return gson.fromJson(payload, ParticipantAudioStatusChangedPushCommand::class.java)
                    }
                    Constants.TYPE_PARTICIPANT_VIDEO_STATUS_CHANGED -> {
                        return gson.fromJson(payload, ParticipantVideoStatusChangedPushCommand::class.java)
                    }
                    Constants.TYPE_PARTICIPANT_DISCONNECTED -> {
                        return gson.fromJson(payload, ParticipantDisconnectedPushCommand::class.java)
                    }
                    // The custom-items type constants used by the direct-call COMM group map to
                    // room-specific classes here, and call_type in parsePushCommand decides which
                    // path is taken.
                    Constants.TYPE_CUSTOM_ITEMS_UPDATE -> {
                        return gson.fromJson(payload, RoomUpdateCustomItemsPushCommand::class.java)
                    }
                    Constants.TYPE_CUSTOM_ITEMS_DELETE -> {
                        return gson.fromJson(payload, RoomDeleteCustomItemsPushCommand::class.java)
                    }
                    Constants.TYPE_ROOM_DELETED -> {
                        return gson.fromJson(payload, RoomDeletedPushCommand::class.java)
                    }
                }
            } catch (ignored: Exception) { }
            return null
        }
    }
}
