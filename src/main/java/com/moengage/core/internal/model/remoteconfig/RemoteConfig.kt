/*
 * Models the account's remote configuration and maps a parsed config response into it. The
 * companion's fromConfigResponse is the only mapping path. It turns each state string into a
 * Boolean and copies counts, intervals, hosts and sets through unchanged. ModuleStatus and
 * DataTrackingConfig group related flags, and the crash tracker and personalization settings also
 * sit inside the RemoteConfig. defaultConfig runs the same mapping on a no-argument
 * ConfigResponse, so defaults and synced values cannot drift apart in how they are mapped.
 */
package com.moengage.core.internal.model.remoteconfig

import com.moengage.core.internal.model.network.config.ConfigResponse

/**
 * Which optional modules the account allows.
 */
data class ModuleStatus(
    val isInAppEnabled: Boolean,
    val isCardsEnabled: Boolean,
    val isPersonalizeEnabled: Boolean
)

/**
 * What data the SDK may track: the user attributes that are identities, and the events and
 * attributes the account blocks.
 */
data class DataTrackingConfig(
    val identities: Set<String>,
    val blackListedEvents: Set<String>,
    val blackListedUserAttributes: Set<String>
)

/**
 * The account's remote configuration, typed; defaults until the first config sync.
 */
class RemoteConfig internal constructor(
    private val appEnabled: Boolean,
    val moduleStatus: ModuleStatus,
    val dataTrackingConfig: DataTrackingConfig,
    val crashTrackerConfig: CrashTrackerConfig,
    internal val personalizationConfig: PersonalizationConfig,
    val sessionInActiveDuration: Long,
    val eventBatchCount: Int,
    val dataCenterHost: String?,
    val gifBlackListedOEMs: Map<String, Int>
) {
    /**
     * appEnabled is private, so this getter is the only way to read the app state.
     */
    fun isAppEnabled(): Boolean = appEnabled

    companion object {
        /**
         * The defaults come from whatever values ConfigResponse's no-argument constructor holds,
         * pushed through the same mapping as a real response.
         */
        fun defaultConfig(): RemoteConfig = fromConfigResponse(ConfigResponse())

        /** Maps the config API's response; an "allowed" state enables its feature. */
        fun fromConfigResponse(response: ConfigResponse): RemoteConfig {
            // Exact, case-sensitive match: "allowed" gives true, while "Allowed", "blocked" or an
            // empty string all give false.
            fun allowed(state: String) = state == "allowed"
            // Only appState and the three module states plus the crash tracker status go through
            // allowed(); every other field is copied as the response holds it.
            return RemoteConfig(
                appEnabled = allowed(response.appState),
                moduleStatus = ModuleStatus(
                    isInAppEnabled = allowed(response.inAppState),
                    isCardsEnabled = allowed(response.cardState),
                    isPersonalizeEnabled = allowed(response.personalizeExperienceStatus)
                ),
                dataTrackingConfig = DataTrackingConfig(
                    response.userIdentifiers, response.blackListedEvents, response.blackListedUserAttributes
                ),
                crashTrackerConfig = CrashTrackerConfig(allowed(response.crashTrackerStatus), response.crashTrackerCacheInterval),
                personalizationConfig = PersonalizationConfig(
                    response.personalizeExperienceMetaSyncInterval,
                    response.personalizeExperiencePayloadCacheDuration
                ),
                sessionInActiveDuration = response.sessionInActiveDuration,
                eventBatchCount = response.eventBatchCount,
                dataCenterHost = response.dataCenter,
                gifBlackListedOEMs = response.gifBlackListedOEMs
            )
        }
    }
}
