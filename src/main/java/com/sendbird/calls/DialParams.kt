package com.sendbird.calls

/**
 * Represents the parameters for placing a call.
 * @see [Calls.dial]
 */
class DialParams(internal val calleeId: String) {
    /**
     * Null means no custom data. The setter accepts null, so items set earlier can be cleared.
     */
    internal var customItems: Map<String, String>? = null
    internal var holdActiveCall: Boolean = false
    /**
     * Defaults to false, so the call is audio-only unless setVideoCall(true) is used.
     */
    internal var isVideoCall: Boolean = false
    /**
     * Each DialParams gets its own fresh CallOptions, so instances never share defaults and this
     * field is never null.
     */
    internal var callOptions: CallOptions = CallOptions()
    /**
     * Never null; starts as a default instance, like callOptions.
     */
    internal var sendBirdChatOptions: SendBirdChatOptions = SendBirdChatOptions()

    /**
     * Sets a [CallOptions] object that will be applied when placing a call.
     * @return This `DialParams` object.
     * @see CallOptions
     */
    fun setCallOptions(callOptions: CallOptions): DialParams {
        // Replaces the whole object, so anything set on the earlier CallOptions is dropped. Only
        // the reference is stored, so later changes to the passed object still apply.
        this.callOptions = callOptions
        return this
    }

    /**
     * Sets the custom data to use for the call.
     * @param customItems The custom data to be passed to the callee.
     * @return This `DialParams` object.
     */
    fun setCustomItems(customItems: Map<String, String>?): DialParams {
        this.customItems = customItems
        return this
    }

    /**
     * Sets the [holdActiveCall] property that specifies whether to hold the current active call and place a new call.
     *
     * @param holdActiveCall The flag determines whether to hold the current active call and place a call.
     * @return This `DialParams` object.
     */
    fun setHoldActiveCall(holdActiveCall: Boolean): DialParams {
        this.holdActiveCall = holdActiveCall
        return this
    }

    /** Sets the SendBirdChatOptions object that will be applied when placing a call. */
    fun setSendBirdChatOptions(sendBirdChatOptions: SendBirdChatOptions): DialParams {
        this.sendBirdChatOptions = sendBirdChatOptions
        return this
    }

    /**
     * Sets a flag specifying whether to establish the video call or audio-only call.
     * @param isVideoCall The flag that indicates whether to establish a video call.
     * @return This `DialParams` object.
     */
    fun setVideoCall(isVideoCall: Boolean): DialParams {
        this.isVideoCall = isVideoCall
        return this
    }
}
