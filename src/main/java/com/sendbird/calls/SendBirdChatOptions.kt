/*
 * Stores an optional channel URL; the setter returns this for chaining.
 */
package com.sendbird.calls

class SendBirdChatOptions {
    internal var channelUrl: String? = null

    fun setChannelUrl(channelUrl: String): SendBirdChatOptions {
        this.channelUrl = channelUrl
        return this
    }
}
