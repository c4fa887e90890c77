/*
 * Deferred call that passes the captured exception, which may be null, to the handler, if there is
 * one.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler

internal class FullMeshParticipantManagerSelectAudioDeviceClosure1x1(
    private val handler: CompletionHandler?,
    private val e: SendBirdException?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(e)
    }
}
