/*
 * Result of a device-add call: a success flag plus a token state that defaults to null when not
 * given.
 */
package com.moengage.core.internal.model.network.data

import com.moengage.core.internal.model.TokenState

internal data class DeviceAddResponse(val isSuccess:Boolean, val tokenState : TokenState? = null)
