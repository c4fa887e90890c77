/*
 * When invoked, reports null items and null keys with an ERR_MALFORMED_DATA exception; nothing
 * happens if the handler is null.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DirectCallImplUpdateCustomItems22(
    private val handler: CustomItemsHandler?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(
            null,
            null,
            SendBirdException.getSendBirdException(SendBirdError.ERR_MALFORMED_DATA)
        )
    }
}
