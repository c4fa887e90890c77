/*
 * Reports a null recording id with the not-supported-OS-version-for-recording error to the
 * optional handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler

internal class StartRecordingError1800616(
    private val handler: RecordingStartedHandler?
) : () -> Unit by {
    handler?.onRecordingStarted(null, SendBirdException.getSendBirdException(SendBirdError.ERR_NOT_SUPPORTED_OS_VERSION_FOR_RECORDING))
}
