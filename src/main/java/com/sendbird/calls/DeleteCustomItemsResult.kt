/*
 * Delivers the item map and affected key list, either possibly null, to the optional handler
 * without error.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DeleteCustomItemsResult(
    private val handler: CustomItemsHandler?,
    private val result: Map<String, String>?,
    private val affectedKeys: List<String>?
) : () -> Unit by {
    handler?.onResult(result, affectedKeys, null)
}
