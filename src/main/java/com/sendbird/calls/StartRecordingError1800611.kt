/*
 * Reports a null recording id with the wrong-recording-type-for-audio-call error to the optional
 * recording handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler

internal class StartRecordingError1800611(
    private val handler: RecordingStartedHandler?
) : () -> Unit by {
    handler?.onRecordingStarted(null, SendBirdException.getSendBirdException(SendBirdError.ERR_WRONG_RECORDING_TYPE_FOR_AUDIO_CALL))
}
