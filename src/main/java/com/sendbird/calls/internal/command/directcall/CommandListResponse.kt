/*
 * Holds the reply to the missed-signal lookup. Gson maps call_signal into the list, which stays
 * empty when the key is absent.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.ApiResponse
import com.sendbird.calls.internal.model.CommandList
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal class CommandListResponse(
    @SerializedName("call_signal")
    internal val commandLists: List<CommandList> = listOf(),
) : ApiResponse
