package com.moengage.plugin.base.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The instance a plugin call is for, by its app id.
 */
@Serializable
data class InstanceMeta(@SerialName("appId") val appId: String)
