/*
 * Ignores the returned command and schedules RegisterPushTokenResult with only the exception. The
 * completion handler therefore receives e unchanged, null included, on the configured thread.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.internal.command.Command

internal class RegisterPushTokenCallback(
    private val handler: CompletionHandler?
) : Function2<Command?, SendBirdException?, Unit> {

    override fun invoke(command: Command?, e: SendBirdException?) {
        SendBirdCall.runOnThreadOption(
            RegisterPushTokenResult(handler, e)
        )
    }
}
