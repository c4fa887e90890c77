/*
 * Calls the optional custom-items handler with null items and keys plus the malformed-data error.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DeleteCustomItemsFailure(
    private val handler: CustomItemsHandler?
) : () -> Unit by {
    handler?.onResult(null, null, SendBirdException.getSendBirdException(SendBirdError.ERR_MALFORMED_DATA))
}
