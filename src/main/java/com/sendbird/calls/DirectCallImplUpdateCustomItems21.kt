/*
 * When invoked, forwards the captured custom items, affected keys and exception, each possibly
 * null, to the handler's onResult in that order.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DirectCallImplUpdateCustomItems21(
    private val handler: CustomItemsHandler?,
    private val result: Map<String, String>?,
    private val affectedKeys: List<String>?,
    private val e: SendBirdException?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(result, affectedKeys, e)
    }
}
