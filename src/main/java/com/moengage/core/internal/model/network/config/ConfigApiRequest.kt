package com.moengage.core.internal.model.network.config

import com.moengage.core.internal.model.network.BaseRequest

/**
 * A network request object for the configuration API.
 *
 * @property payload The payload containing configuration parameters and metadata.
 */
internal class ConfigApiRequest(
    baseRequest: BaseRequest,
    val payload: ConfigPayload
) : BaseRequest(baseRequest)
