package com.moengage.core.internal.model.network.config

import com.moengage.core.internal.model.IntegrationMeta
import kotlinx.serialization.Serializable

/**
 * Represents the metadata section of the configuration request payload.
 *
 * @property integrations A list of integration details.
 */
@Serializable
internal data class ConfigMeta(val integrations: List<IntegrationMeta>)
