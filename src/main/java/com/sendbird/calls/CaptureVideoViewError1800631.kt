/*
 * Calls the optional capture handler with a null result and the media-stream-not-allowed-on-hold
 * error.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CaptureVideoViewHandler

internal class CaptureVideoViewError1800631(
    private val handler: CaptureVideoViewHandler?
) : () -> Unit by {
    handler?.onCaptured(null, SendBirdException.getSendBirdException(SendBirdError.ERR_MEDIA_STREAM_NOT_ALLOWED_ON_HOLD))
}
