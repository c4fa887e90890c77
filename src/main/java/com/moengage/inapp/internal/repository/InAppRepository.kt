/*
 * Keeps the synced campaigns as one JSON list under a single key in the instance's key-value
 * store, and calls the backend's in-app endpoints. Each read decodes the whole list and each write
 * rewrites it. The synchronized methods stop the read-modify-write in updateCampaign and
 * saveSyncedCampaigns from interleaving on the same repository. Every request goes through post.
 * The payload fetches wrap backend errors and parse failures in a Result failure that carries a
 * CampaignError. Stats are read from and removed from the instance's cache.
 */
package com.moengage.inapp.internal.repository

import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.MoEngageInSessionAttributesHandler
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.model.network.UserIdentifiers
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.rest.RequestType
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.ResponseSuccess
import com.moengage.core.internal.rest.RestClient
import com.moengage.core.internal.storage.StorageProvider
import com.moengage.core.internal.utils.getBaseRequest
import com.moengage.core.internal.utils.getBaseRequestBuilder
import com.moengage.core.internal.utils.getBaseUriBuilder
import com.moengage.core.internal.utils.getDefaultJsonSerializer
import com.moengage.inapp.internal.InAppInstanceProvider
import com.moengage.inapp.internal.model.ErrorCampaign
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.meta.CampaignContext
import com.moengage.inapp.internal.model.meta.CampaignMeta
import com.moengage.inapp.internal.model.meta.CampaignState
import com.moengage.inapp.internal.model.meta.InAppCampaign
import com.moengage.inapp.internal.model.network.CampaignError
import com.moengage.inapp.internal.model.network.CampaignRequest
import com.moengage.inapp.internal.model.network.CampaignsRequest
import com.moengage.inapp.internal.model.network.InAppMetaPayload
import com.moengage.inapp.internal.model.network.TestInAppEventsPayload
import com.moengage.inapp.internal.model.stats.CampaignStats
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * The in-app module's data: campaigns in the instance's key-value store, and the in-app APIs of
 * the backend.
 */
internal class InAppRepository(private val context: Context, private val sdkInstance: SdkInstance) {
    private val tag = "InApp_10.2.1_InAppRepository"
    private val json = getDefaultJsonSerializer()
    private val campaignsSerializer = ListSerializer(InAppCampaign.serializer())
    private val statsSerializer = MapSerializer(String.serializer(), CampaignStats.serializer())
    /**
     * This is a getter, so the store is looked up from StorageProvider on each access instead of
     * being held.
     */
    private val keyValueStore get() = StorageProvider.getDataAccessorForInstance(context, sdkInstance).keyValueStore

    /**
     * A missing key gives an empty list. A stored value that doesn't decode makes the serializer
     * throw out of this method.
     */
    @Synchronized
    fun getCampaigns(): List<InAppCampaign> =
        keyValueStore.get(CAMPAIGNS_KEY)?.let { json.decodeFromString(campaignsSerializer, it.value) } ?: emptyList()

    fun getCampaignById(campaignId: String): InAppCampaign? = getCampaigns().firstOrNull { it.campaignMeta.campaignId == campaignId }

    fun updateCampaignStatus(campaignId: String, status: String) = updateCampaign(campaignId) { it.copy(status = status) }

    fun updateCampaignState(state: CampaignState, campaignId: String) = updateCampaign(campaignId) { it.copy(state = state) }

    /**
     * Rewrites the whole list even when no campaign matches, and applies the change to every
     * campaign with that id. The read and the write happen under one lock, so a concurrent save on
     * this instance can't slip between them.
     */
    @Synchronized
    private fun updateCampaign(campaignId: String, change: (InAppCampaign) -> InAppCampaign) =
        storeCampaigns(getCampaigns().map { if (it.campaignMeta.campaignId == campaignId) change(it) else it })

    /** Keeps the synced campaigns, with the state already stored for each. */
    @Synchronized
    fun saveSyncedCampaigns(metas: List<CampaignMeta>) {
        // Only the delivery state carries over. Status falls back to the ACTIVE default, so a
        // campaign stored as IN_ACTIVE becomes ACTIVE again. Campaigns missing from metas are
        // dropped along with their state, and a new one starts at count 0, time 0 and not clicked.
        val stored = getCampaigns().associateBy { it.campaignMeta.campaignId }
        storeCampaigns(metas.map { InAppCampaign(it, stored[it.campaignId]?.state ?: CampaignState(0, 0, false)) })
    }

    private fun storeCampaigns(campaigns: List<InAppCampaign>) =
        keyValueStore.put(CAMPAIGNS_KEY, json.encodeToString(campaignsSerializer, campaigns))

    /** Loads the stored campaigns into the instance's cache. */
    fun updateCache() = InAppInstanceProvider.getCacheForInstance(sdkInstance).updateCampaigns(getCampaigns())

    /** Sends the pending stats; they are dropped once the backend takes them. */
    @Synchronized
    fun uploadStats(): Boolean {
        val cache = InAppInstanceProvider.getCacheForInstance(sdkInstance)
        val stats = cache.stats
        // With nothing pending it reports success without making a network call.
        if (stats.isEmpty()) return true
        // The body has the form {"stats": {<key>: <CampaignStats>, ...}}.
        val body = buildJsonObject { put("stats", json.encodeToJsonElement(statsSerializer, stats)) }
        return (post("v3/sdk/inapp/stats/${sdkInstance.initConfig.appId}", body) is ResponseSuccess).also {
            // Removes exactly the map that was sent. After a failed post the stats stay in the
            // cache for the next call.
            if (it) cache.removeStats(stats)
        }
    }

    @Synchronized
    fun clearData() {
        keyValueStore.delete(CAMPAIGNS_KEY)
        // The cache is refreshed after the delete, so it reloads from the now empty list.
        updateCache()
    }

    /** The live campaigns for this user, or null when the sync failed. */
    fun fetchCampaignMeta(): List<CampaignMeta>? {
        // One base request supplies both the default params in the body and the encryption key
        // that post uses, so the two match.
        val base = context.getBaseRequest(sdkInstance)
        val payload = InAppMetaPayload(
            base.defaultParams,
            userSessionAttributes = MoEngageInSessionAttributesHandler(sdkInstance).getInSessionAttributes(context),
            identifiers = UserIdentifiers(
                CoreInternalHelper.getUserUniqueId(context, sdkInstance),
                CoreInternalHelper.getUserIdentities(context, sdkInstance)
            )
        )
        val response = post("v3/sdk/inapp/meta/${sdkInstance.initConfig.appId}", json.encodeToJsonElement(InAppMetaPayload.serializer(), payload).jsonObject, base)
        // Any non-success response gives null. A success without a campaigns array gives an empty
        // list, so null and empty mean different outcomes.
        if (response !is ResponseSuccess) return null
        return json.parseToJsonElement(response.data).jsonObject["campaigns"]?.jsonArray
            ?.map { json.decodeFromJsonElement(CampaignMeta.serializer(), it) }.orEmpty()
    }

    /** One campaign's payload, or the error the backend gave for it. */
    fun fetchCampaignPayload(request: CampaignRequest): Result<NativeCampaignPayload> {
        val base = context.getBaseRequest(sdkInstance)
        val body = buildJsonObject {
            put("query_params", base.defaultParams)
            // When the request has no campaign context, the campaign_context field is left out of
            // the body instead of being sent as null.
            request.campaignContext?.let { put("campaign_context", json.encodeToJsonElement(CampaignContext.serializer(), it)) }
        }
        return when (val response = post("v3/sdk/inapp/campaign/${request.campaignId}", body, base)) {
            is ResponseSuccess -> try {
                Result.success(PayloadParser().parseCampaign(json.parseToJsonElement(response.data).jsonObject))
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$tag fetchCampaignPayload() : " }
                // A parse failure becomes a CampaignError with code 200 and hasParsingException
                // set. The raw body is kept as the message.
                Result.failure(CampaignFailure(CampaignError(200, response.data, true)))
            }
            else -> Result.failure(CampaignFailure(response.toCampaignError()))
        }
    }

    /** The payloads of several campaigns in one call, with the campaigns it could not serve. */
    fun fetchCampaignsPayload(request: CampaignsRequest): Result<CampaignsResult> {
        val body = buildJsonObject {
            put("query_params", request.queryParams.build())
            putJsonArray("campaign_ids") { request.campaigns.forEach { add(it.campaignMeta.campaignId) } }
            put("screen_name", request.screenName)
            put("device_type", request.deviceType.name)
            put("identifiers", request.userIdentifiers)
        }
        // The request itself is passed as the base request, so its own encryption key is used.
        return when (val response = post("v3/sdk/inapp/campaigns/${sdkInstance.initConfig.appId}", body, request)) {
            is ResponseSuccess -> try {
                val result = json.parseToJsonElement(response.data).jsonObject
                Result.success(CampaignsResult(
                    result["campaigns"]?.jsonArray?.map { PayloadParser().parseCampaign(it.jsonObject) }.orEmpty(),
                    result["error_campaigns"]?.jsonArray?.map { json.decodeFromJsonElement(ErrorCampaign.serializer(), it) }.orEmpty(),
                    result["limit"]?.jsonPrimitive?.content?.toInt() ?: request.campaigns.size
                ))
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$tag fetchCampaignsPayload() : " }
                Result.failure(CampaignFailure(CampaignError(200, response.data, true)))
            }
            else -> Result.failure(CampaignFailure(response.toCampaignError()))
        }
    }

    fun syncTestInAppEvents(payload: TestInAppEventsPayload): Boolean =
        post("v3/sdk/inapp/test-events/${sdkInstance.initConfig.appId}",
            json.encodeToJsonElement(TestInAppEventsPayload.serializer(), payload).jsonObject) is ResponseSuccess

    /**
     * The cast works only on a ResponseFailure, so callers use this only after ResponseSuccess is
     * ruled out.
     */
    private fun NetworkResponse.toCampaignError() = (this as ResponseFailure).let { CampaignError(it.errorCode, it.errorMessage) }

    /**
     * The path is appended as already encoded and is not escaped again. A caller that passes no
     * base request gets a freshly built one.
     */
    private fun post(path: String, body: JsonObject, base: BaseRequest = context.getBaseRequest(sdkInstance)): NetworkResponse {
        val uri = getBaseUriBuilder(sdkInstance).appendEncodedPath(path).build()
        val request = getBaseRequestBuilder(uri, RequestType.POST, sdkInstance, base.networkDataEncryptionKey, emptyMap())
            .addBody(body).build()
        return RestClient(request, sdkInstance).executeRequest()
    }

    companion object {
        /**
         * The single key that holds the whole campaign list; clearData deletes it.
         */
        const val CAMPAIGNS_KEY = "inapp_campaigns"
    }
}

/** A campaign request the backend failed, with its error. */
internal class CampaignFailure(val error: CampaignError) : Exception(error.toString())

/** The campaigns a campaigns request served, those it could not, and how many it serves at most. */
internal class CampaignsResult(val campaigns: List<NativeCampaignPayload>, val errorCampaigns: List<ErrorCampaign>, val limit: Int)
