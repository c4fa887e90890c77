/*
 * Calls the optional capture handler with a null result and the video-call-not-connected-yet
 * error.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CaptureVideoViewHandler

internal class CaptureVideoViewError1800602(
    private val handler: CaptureVideoViewHandler?
) : () -> Unit by {
    handler?.onCaptured(null, SendBirdException.getSendBirdException(SendBirdError.ERR_VIDEO_CALL_NOT_CONNECTED_YET))
}
