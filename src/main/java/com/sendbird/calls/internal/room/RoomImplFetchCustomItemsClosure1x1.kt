/*
 * Passes a stored item map to an optional custom-items handler, with null affected keys and a null
 * error.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.handler.CustomItemsHandler

internal class RoomImplFetchCustomItemsClosure1x1(
    private val handler: CustomItemsHandler?,
    private val result: Map<String, String>?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(result, null, null)
    }
}
