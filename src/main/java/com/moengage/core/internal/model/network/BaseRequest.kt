package com.moengage.core.internal.model.network

import kotlinx.serialization.json.JsonObject

/**
 * What every API request carries: the workspace id, the default query parameters, the device's
 * unique id and the key that encrypts the body (null when encryption is off).
 */
open class BaseRequest(
    val appId: String,
    val defaultParams: JsonObject,
    val uniqueId: String,
    val networkDataEncryptionKey: String?
) {
    /**
     * Takes every field from an existing request; defaultParams is the same object, not a copy.
     */
    constructor(request: BaseRequest) :
        this(request.appId, request.defaultParams, request.uniqueId, request.networkDataEncryptionKey)
}
