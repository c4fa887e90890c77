/*
 * Holds a room's type and optional custom items; setCustomItems returns this for chaining.
 */
package com.sendbird.calls

public class RoomParams(val roomType: RoomType) {
    internal var customItems: Map<String, String> = emptyMap()

    public fun setCustomItems(customItems: Map<String, String>): RoomParams {
        this.customItems = customItems
        return this
    }
}
