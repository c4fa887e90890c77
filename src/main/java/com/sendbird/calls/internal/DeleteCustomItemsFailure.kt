/*
 * Reports an unusable reply to the custom-items handler as null items, null deleted keys and the
 * ERR_MALFORMED_DATA error.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CustomItemsHandler

internal class DeleteCustomItemsFailure(private val handler: CustomItemsHandler?) : Function0<Unit> {
    override fun invoke() {
        handler?.onResult(null, null, SendBirdException.getSendBirdException(SendBirdError.ERR_MALFORMED_DATA))
    }
}
