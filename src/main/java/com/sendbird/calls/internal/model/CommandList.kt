/*
 * Gson-filled holder for a direct call's signal sequence, snapshot, client ids and user role,
 * whose setters are private so that only deserialization sets them. getCommands parses the raw
 * JSON array through CommandFactory on every call, and the accept and decline lookups reuse it to
 * return the first command of their type.
 */
package com.sendbird.calls.internal.model

import com.sendbird.calls.DirectCallUserRole
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.directcall.AcceptResponse
import com.sendbird.calls.internal.command.directcall.DeclineResponse
import com.sendbird.calls.shadow.com.google.gson.JsonArray
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal class CommandList {
    /**
     * Kept as raw JSON and parsed on each getCommands call rather than cached.
     */
    @SerializedName(value = "signal_seq") var commandsAsJson: JsonArray? = null
        private set
    @SerializedName(value = "signal_snapshot") var snapshot: DirectCallSnapshot? = null
        private set

    /**
     * These defaults remain when the JSON lacks the key.
     */
    @SerializedName(value = "call_id") val callId: String = ""
    @SerializedName(value = "caller_client_id") val callerClientId: String = ""
    @SerializedName(value = "callee_client_id") val calleeClientId: String = ""
    @SerializedName(value = "user_role") var userRole: DirectCallUserRole? = null
        private set

    fun getCommands(): List<Command> {
        val commands = mutableListOf<Command>()
        // Any exception, such as an element that is not a JSON object, ends parsing and keeps the
        // commands already collected; null parses are skipped.
        try {
            commandsAsJson?.forEach {
                val commandObject = it.asJsonObject
                CommandFactory.parseDirectCallPushCommand(commandObject)?.let { command ->
                    commands.add(command)
                }
            }

        } catch (e: Exception) {
        }
        return commands
    }

    fun getAcceptResponse(): AcceptResponse? {
        // Returns the first match in sequence order, or null.
        getCommands().forEach {
            if (it is AcceptResponse) {
                return it
            }
        }
        return null
    }

    fun getDeclineResponse(): DeclineResponse? {
        getCommands().forEach {
            if (it is DeclineResponse) {
                return it
            }
        }
        return null
    }

    /**
     * Building this string parses the commands again.
     */
    override fun toString(): String {
        return StringBuilder("CommandList").append("[")
            .append("callId").append(": ").append(callId).append(", ")
            .append("callerClientId").append(": ").append(callerClientId).append(", ")
            .append("calleeClientId").append(": ").append(calleeClientId).append(", ")
            .append("userRole").append(": ").append(userRole).append(", ")
            .append("Commands").append(": ").append(getCommands())
            .append("]")
            .toString()
    }
}
