/*
 * Reports a null recording id with the call-not-connected-yet error to the optional recording
 * handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler

internal class StartRecordingError1800610(
    private val handler: RecordingStartedHandler?
) : () -> Unit by {
    handler?.onRecordingStarted(null, SendBirdException.getSendBirdException(SendBirdError.ERR_CALL_NOT_CONNECTED_YET))
}
