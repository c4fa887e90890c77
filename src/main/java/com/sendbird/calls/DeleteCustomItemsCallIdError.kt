/*
 * Calls the optional custom-items handler with null items, null keys and an exception built from
 * "callId".
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DeleteCustomItemsCallIdError(
    private val handler: CustomItemsHandler?
) : () -> Unit by {
    handler?.onResult(null, null, SendBirdException.getSendBirdException("callId"))
}
