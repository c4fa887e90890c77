/*
 * Passes a stored item map and a list of affected keys to an optional custom-items handler, always
 * with a null error.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.handler.CustomItemsHandler

internal class RoomImplDeleteCustomItemsClosure1x1(
    private val handler: CustomItemsHandler?,
    private val result: Map<String, String>?,
    private val affectedKeys: List<String>?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(result, affectedKeys, null)
    }
}
