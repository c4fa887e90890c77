package com.moengage.core.internal.model.remoteconfig

/**
 * Remote configuration containing personalization configuration.
 *
 * @param experienceMetaSyncInterval interval after which experiences should be synced
 * @param experiencePayloadCacheDuration time after which cached data should be reset
 */
internal data class PersonalizationConfig(
    val experienceMetaSyncInterval: Long,
    val experiencePayloadCacheDuration: Long
)
