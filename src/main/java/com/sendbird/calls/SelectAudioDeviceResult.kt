/*
 * Forwards the stored exception, null included, to the optional completion handler unchanged.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class SelectAudioDeviceResult(
    private val handler: CompletionHandler?,
    private val e: SendBirdException?
) : () -> Unit by {
    handler?.onResult(e)
}
