/*
 * Reports a null recording id with the recording-already-in-progress error to the optional
 * recording handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler

internal class StartRecordingError1800612(
    private val handler: RecordingStartedHandler?
) : () -> Unit by {
    handler?.onRecordingStarted(null, SendBirdException.getSendBirdException(SendBirdError.ERR_RECORDING_ALREADY_IN_PROGRESS))
}
