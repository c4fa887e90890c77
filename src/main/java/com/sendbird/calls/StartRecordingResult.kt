/*
 * Reports a null recording id with the given exception, which may be null.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler

internal class StartRecordingResult(
    private val handler: RecordingStartedHandler?,
    private val e: SendBirdException?
) : () -> Unit by {
    handler?.onRecordingStarted(null, e)
}
