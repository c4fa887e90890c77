/*
 * Completes the optional handler with the camera-switch error; nothing is called when it is null.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class SelectVideoDeviceError(
    private val handler: CompletionHandler?
) : () -> Unit by {
    handler?.onResult(SendBirdException.getSendBirdException(SendBirdError.ERR_CAMERA_SWITCH))
}
