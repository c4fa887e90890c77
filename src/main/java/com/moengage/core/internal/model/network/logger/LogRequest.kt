/*
 * Copies an existing base request through the superclass constructor and adds the log payload it
 * carries.
 */
package com.moengage.core.internal.model.network.logger

import com.moengage.core.internal.model.network.BaseRequest

internal class LogRequest(
    request: BaseRequest,
    val payload: LogRequestPayload
) : BaseRequest(request)
