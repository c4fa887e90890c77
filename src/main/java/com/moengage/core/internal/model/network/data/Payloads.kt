package com.moengage.core.internal.model.network.data

import com.moengage.core.internal.model.data.BatchIdentifiers
import com.moengage.core.internal.model.data.Device
import com.moengage.core.internal.model.data.ReportSyncMeta
import com.moengage.core.internal.model.data.ViewInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The device add body: the device's facts, the request meta and the query parameters.
 */
@Serializable
internal data class DeviceDataPayload(
    @SerialName("OS_VERSION") val osVersion: String?,
    @SerialName("OS_API_LEVEL") val osApiLevel: Int?,
    @SerialName("DEVICE") val name: String?,
    @SerialName("MODEL") val model: String?,
    @SerialName("PRODUCT") val product: String?,
    @SerialName("MANUFACTURER") val manufacturer: String?,
    @SerialName("CARRIER") val carrier: String?,
    @SerialName("DENSITYDPI") val densityDpi: Int?,
    @SerialName("WIDTH") val width: Int?,
    @SerialName("HEIGHT") val height: Int?,
    @SerialName("MOE_GAID") val gaid: String?,
    @SerialName("MOE_ISLAT") val isGaidOptedOut: Int?,
    @SerialName("DEVICE_ID") val androidId: String?,
    @SerialName("meta") val deviceMeta: DeviceMeta,
    @SerialName("query_params") val queryParams: JsonObject
)

/**
 * The report add body: one batch of tracked data with its meta and query parameters.
 */
@Serializable
internal data class ReportAddPayload(
    val viewsCount: Int,
    val viewsInfo: List<ViewInfo>,
    @SerialName("meta") val deviceMeta: ReportSyncMeta,
    val identifiers: BatchIdentifiers?,
    val device: Device?,
    @SerialName("query_params") val queryParams: JsonObject
)
