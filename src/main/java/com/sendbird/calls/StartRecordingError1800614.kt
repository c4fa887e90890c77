/*
 * Reports a null recording id with the failed-to-start-recording error to the optional recording
 * handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler

internal class StartRecordingError1800614(
    private val handler: RecordingStartedHandler?
) : () -> Unit by {
    handler?.onRecordingStarted(null, SendBirdException.getSendBirdException(SendBirdError.ERR_FAILED_TO_START_RECORDING))
}
