/*
 * When invoked, reports an ERR_CAMERA_SWITCH exception to the completion handler; nothing happens
 * if it is null.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplSwitchCamera2(
    private val handler: CompletionHandler?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(SendBirdException.getSendBirdException(SendBirdError.ERR_CAMERA_SWITCH))
    }
}
