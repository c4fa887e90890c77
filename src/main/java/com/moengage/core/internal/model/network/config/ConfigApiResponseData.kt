package com.moengage.core.internal.model.network.config

/**
 * A value class for holding the raw data response from the configuration API call.
 */
@JvmInline
internal value class ConfigApiResponseData(val data: String)
