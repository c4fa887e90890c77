package com.moengage.core.internal.model.network.security

import kotlinx.serialization.Serializable

/**
 * Represents a data object for device authorization payload.
 */
@Serializable
internal data class DeviceAuthorizationPayload(val data: String)
