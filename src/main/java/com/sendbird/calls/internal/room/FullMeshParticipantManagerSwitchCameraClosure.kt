/*
 * Deferred call that always reports failure. It builds an exception from ERR_CAMERA_SWITCH and
 * passes it to the handler, if one was given.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler

internal class FullMeshParticipantManagerSwitchCameraClosure(
    private val handler: CompletionHandler?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(SendBirdException.getSendBirdException(SendBirdError.ERR_CAMERA_SWITCH))
    }
}
