/*
 * Reports the recorder's recording id, read when invoked, with no error to the optional recording
 * handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler
import com.sendbird.calls.internal.pc.Recorder

internal class StartRecordingSuccess(
    private val handler: RecordingStartedHandler?,
    private val recorder: Recorder
) : () -> Unit by {
    handler?.onRecordingStarted(recorder.recordingId, null)
}
