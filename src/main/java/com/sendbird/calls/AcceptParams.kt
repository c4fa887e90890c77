package com.sendbird.calls

/**
 * Represents the parameters for accepting a call.
 * @see [Calls.accept]
 */
class AcceptParams {
    /**
     * Stays null until a CallOptions is set. The setter only takes a non-null value, so null here
     * always means none was given.
     */
    internal var callOptions: CallOptions? = null
    /**
     * Defaults to false, so the active call is not held unless asked.
     */
    internal var holdActiveCall: Boolean = false

    /**
     * Sets a [CallOptions] object that will be applied when accepting the call.
     * @param callOptions The [CallOptions] object to apply while accepting the call.
     * @return This `AcceptParams` object.
     */
    fun setCallOptions(callOptions: CallOptions): AcceptParams {
        this.callOptions = callOptions
        // Returns the same instance so calls can be chained.
        return this
    }

    /**
     * Sets the [holdActiveCall] property that specifies whether to hold the current active call and accept the other call.
     *
     * @param holdActiveCall The flag determines whether to hold the current active call and accept the other one.
     * @return This `AcceptParams` object.
     */
    fun setHoldActiveCall(holdActiveCall: Boolean): AcceptParams {
        this.holdActiveCall = holdActiveCall
        return this
    }
}
