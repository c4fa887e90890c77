/*
 * Reports a malformed-data failure to an optional custom-items handler when invoked, passing null
 * for both the item map and the affected keys.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CustomItemsHandler

internal class RoomImplUpdateCustomItemsClosure1x2(
    private val handler: CustomItemsHandler?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(null, null, SendBirdException.getSendBirdException(SendBirdError.ERR_MALFORMED_DATA))
    }
}
