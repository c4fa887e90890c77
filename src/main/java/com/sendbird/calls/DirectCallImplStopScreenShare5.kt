/*
 * When invoked, reports completion with a null error to the handler, if one is present.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplStopScreenShare5(
    private val handler: CompletionHandler?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(null)
    }
}
