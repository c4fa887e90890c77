package com.moengage.core.internal.model

import kotlinx.serialization.Serializable

/**
 * A platform or partner that the SDK is integrated through, with its version.
 */
@Serializable
data class IntegrationMeta(val type: String, val version: String)
