/*
 * Builds the request data that ApiManager sends for one tracked universal link click. It draws on
 * a stored click record, app metadata, and the user and device ids. The click's request id is used
 * twice, as the MOE-REQUEST-ID header and inside the payload's meta section, so both always carry
 * the same value. The payload groups the identifying metadata, the click's campaign info and
 * timestamp, and the optional debug metadata as a JSON object.
 */
package com.moengage.campaigns.core.internal.repository.util

import com.moengage.campaigns.core.internal.model.ulink.UniversalClickTrackPayload
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickDebugMetaData
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickMeta
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickTrackData
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickTrackMetaData
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickTrackRequestData
import com.moengage.core.internal.model.AppMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.utils.getDefaultJsonSerializer
import com.moengage.core.internal.utils.getSdkVersion
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement

internal class NetworkPayloadBuilder(private val sdkInstance: SdkInstance) {

    fun buildUniversalLinkClickTrackRequestData(
        baseRequest: BaseRequest,
        clickMeta: UniversalLinkClickMeta,
        appMeta: AppMeta,
        userId: String,
        deviceUniqueId: String
    ): UniversalLinkClickTrackRequestData {
        // Project id is sent only when it is non-blank, so an empty or whitespace id becomes null
        // in the payload. The platform is fixed to ANDROID, and the SDK version and app version
        // code are sent as strings.
        return UniversalLinkClickTrackRequestData(
            baseRequest,
            mapOf("MOE-REQUEST-ID" to clickMeta.metaData.requestId),
            UniversalClickTrackPayload(
                UniversalLinkClickTrackMetaData(
                    sdkInstance.initConfig.appId,
                    clickMeta.metaData.requestId,
                    if (sdkInstance.initConfig.projectConfig.projectId.isNotBlank())
                        sdkInstance.initConfig.projectConfig.projectId else null,
                    getSdkVersion().toString(),
                    appMeta.versionCode.toString(),
                    "ANDROID",
                    userId,
                    deviceUniqueId
                ),
                UniversalLinkClickTrackData(
                    clickMeta.campaignInfo,
                    clickMeta.clickTimestamp
                ),
                if (clickMeta.debugMeta != null) {
                    // Debug metadata is encoded as a JSON object only when present; otherwise the
                    // debug field of the payload is null.
                    getDefaultJsonSerializer().encodeToJsonElement<UniversalLinkClickDebugMetaData?>(
                        clickMeta.debugMeta
                    ) as JsonObject
                } else null
            )
        )
    }
}
