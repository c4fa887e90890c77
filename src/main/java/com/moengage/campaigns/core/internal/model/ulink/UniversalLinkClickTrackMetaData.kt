/*
 * Serializable metadata naming the app, SDK, OS and device behind a universal link click, with
 * snake_case JSON keys set by SerialName.
 */
package com.moengage.campaigns.core.internal.model.ulink

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only projectCode has a default, so decoding accepts input without project_code, while every
 * other field must be present.
 */
@Serializable
internal data class UniversalLinkClickTrackMetaData(

    @SerialName("app_id")
    val appId: String,

    @SerialName("request_id")
    val requestId: String,

    @SerialName("project_code")
    val projectCode: String? = null,

    @SerialName("sdk_ver")
    val sdkVersion: String,

    @SerialName("app_ver")
    val appVersion: String,

    @SerialName("os")
    val os: String,

    @SerialName("unique_id")
    val uniqueId: String,

    @SerialName("device_unique_id")
    val deviceUniqueId: String
)
