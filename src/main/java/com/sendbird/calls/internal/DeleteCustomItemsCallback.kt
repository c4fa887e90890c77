/*
 * Routes the reply to a delete-custom-items command onto the configured thread. A
 * DeleteCustomItemsResponse goes to DeleteCustomItemsResult with any exception, and anything else
 * goes to DeleteCustomItemsFailure.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsResponse

internal class DeleteCustomItemsCallback(
    private val handler: CustomItemsHandler?
) : Function2<Command?, SendBirdException?, Unit> {

    override fun invoke(command: Command?, e: SendBirdException?) {
        val response = command

        // e is forwarded unchanged, so a typed response can arrive together with an error.
        if (response is DeleteCustomItemsResponse) {
            SendBirdCall.runOnThreadOption(DeleteCustomItemsResult(handler, response, e))
        } else {
            // A null command also lands here, and e is dropped in favour of a malformed-data
            // error.
            SendBirdCall.runOnThreadOption(DeleteCustomItemsFailure(handler))
        }
    }
}
