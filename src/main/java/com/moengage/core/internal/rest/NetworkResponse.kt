/*
 * Serializable sealed base for network results, each exposing response headers keyed by name.
 */
package com.moengage.core.internal.rest

import kotlinx.serialization.Serializable

@Serializable
sealed class NetworkResponse {
    abstract val responseHeaders: Map<String, List<String>>
}
