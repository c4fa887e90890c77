/*
 * Passes a stored item map, a list of affected keys and an exception, any of them possibly null,
 * unchanged to an optional custom-items handler.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CustomItemsHandler

internal class RoomImplUpdateCustomItemsClosure1x1(
    private val handler: CustomItemsHandler?,
    private val result: Map<String, String>?,
    private val affectedKeys: List<String>?,
    private val e: SendBirdException?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(result, affectedKeys, e)
    }
}
