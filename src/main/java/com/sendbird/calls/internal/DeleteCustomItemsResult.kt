/*
 * Hands the response's custom items and deleted keys, plus any exception, to the custom-items
 * handler when run.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsResponse

internal class DeleteCustomItemsResult(
    private val handler: CustomItemsHandler?,
    private val response: Command,
    private val exception: SendBirdException?,
) : Function0<Unit> {
    override fun invoke() {
        // The cast expects a DeleteCustomItemsResponse, which DeleteCustomItemsCallback checks
        // before building this; any other Command throws ClassCastException.
        handler?.onResult((response as DeleteCustomItemsResponse).customItems, response.deletedKeys, exception)
    }
}
