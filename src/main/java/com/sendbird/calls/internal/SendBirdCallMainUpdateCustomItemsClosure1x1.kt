/*
 * Turns a command callback into a CustomItemsHandler result, always delivered through
 * SendBirdCall.runOnThreadOption.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsResponse

internal class SendBirdCallMainUpdateCustomItemsClosure1x1(
    private val handler: CustomItemsHandler?
) : (Command?, SendBirdException?) -> Unit {
    override fun invoke(command: Command?, e: SendBirdException?) {
        // Any other command, null included, is reported as ERR_MALFORMED_DATA with null items and
        // keys, and the incoming exception is dropped in that case.
        if (command is UpdateCustomItemsResponse) {
            SendBirdCall.runOnThreadOption {
                handler?.onResult(command.customItems, command.updatedKeys, e)
            }
        } else {
            SendBirdCall.runOnThreadOption {
                handler?.onResult(null, null, SendBirdException.getSendBirdException(SendBirdError.ERR_MALFORMED_DATA))
            }
        }
    }
}
