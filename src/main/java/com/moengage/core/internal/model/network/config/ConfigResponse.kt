/*
 * Holds the remote configuration payload as one immutable value that kotlinx.serialization builds
 * from JSON, mapping each short serialized key to a named Kotlin property. Every property has a
 * default, so a payload that omits a key still decodes, and that field takes the value written
 * here. Feature switches are kept as plain strings such as "allowed" or "blocked", intervals and
 * durations as Long, counts as Int, name lists as sets, and one map of OEM names to integers. The
 * data class gives value equality across all fields, so two decoded configs compare equal only
 * when every setting matches.
 */
package com.moengage.core.internal.model.network.config

import com.moengage.core.internal.remoteconfig.DEFAULT_GIF_BLACKLISTED_OEMS

/**
 * State fields are plain strings, not enums, so any string sent by the server is stored unchanged
 * and is never checked against "allowed" or "blocked" at decode time. JSON arrays decoded into the
 * Set fields drop duplicate entries. dataCenter is the only nullable field, and it stays null when
 * its key is absent. crashTrackerCacheInterval's default is worked out in Int before the final
 * multiply by 1L: 60*24 = 1440, then *60 = 86400, then *60 = 5,184,000, which fits in Int and then
 * becomes a Long. gifBlackListedOEMs falls back to the shared DEFAULT_GIF_BLACKLISTED_OEMS map
 * rather than an empty one.
 */
@kotlinx.serialization.Serializable
public data class ConfigResponse(
    @kotlinx.serialization.SerialName("a_s")
    val appState: String = "allowed",
    @kotlinx.serialization.SerialName("i_s")
    val inAppState: String = "allowed",
    @kotlinx.serialization.SerialName("g_s")
    val geofenceState: String = "allowed",
    @kotlinx.serialization.SerialName("in_s")
    val pushAmpState: String = "blocked",
    @kotlinx.serialization.SerialName("d_t")
    val rttState: String = "blocked",
    @kotlinx.serialization.SerialName("p_f_s")
    val periodicFlushState: String = "allowed",
    @kotlinx.serialization.SerialName("s_log")
    val remoteLoggingState: String = "blocked",
    @kotlinx.serialization.SerialName("d_s_r_i")
    val dataSyncRetryInterval: Long = 1800L,
    @kotlinx.serialization.SerialName("p_f_t")
    val periodicFlushTime: Long = 60L,
    @kotlinx.serialization.SerialName("e_b_c")
    val eventBatchCount: Int = 30,
    @kotlinx.serialization.SerialName("m_s_t")
    val pushAmpSyncDelay: Long = 10800L,
    @kotlinx.serialization.SerialName("b_e")
    val blackListedEvents: Set<String> = setOf(),
    @kotlinx.serialization.SerialName("f_e")
    val flushEvents: Set<String> = setOf(),
    @kotlinx.serialization.SerialName("u_a_c_t")
    val userAttributeCacheTime: Long = 43200L,
    @kotlinx.serialization.SerialName("b_uid_r")
    val blockUniqueIdRegex: Set<String> = setOf(),
    @kotlinx.serialization.SerialName("dt_s_t")
    val rttSyncTime: Long = 10800L,
    @kotlinx.serialization.SerialName("s_i_d")
    val sessionInActiveDuration: Long = 1800L,
    @kotlinx.serialization.SerialName("src_ext")
    val sourceIdentifiers: Set<String> = setOf(),
    @kotlinx.serialization.SerialName("log_level")
    val logLevel: String = "no_log",
    @kotlinx.serialization.SerialName("b_ua")
    val blackListedUserAttributes: Set<String> = setOf(),
    @kotlinx.serialization.SerialName("c_s")
    val cardState: String = "blocked",
    @kotlinx.serialization.SerialName("in_st_s")
    val inAppsStatsLoggingState: String = "allowed",
    @kotlinx.serialization.SerialName("pt_w_o")
    val whitelistedOEMs: Set<String> = setOf(),
    @kotlinx.serialization.SerialName("w_e")
    val whitelistedEvents: Set<String> = setOf(),
    @kotlinx.serialization.SerialName("b_m_d_s_i")
    val backgroundModeDataSyncInterval: Long = 43200L,
    @kotlinx.serialization.SerialName("gzip")
    val gzipState: String = "blocked",
    @kotlinx.serialization.SerialName("r_c_s_i")
    val syncInterval: Long = 604800L,
    @kotlinx.serialization.SerialName("r_a_b_m_r_c")
    val reportAddMaxRetryCount: Int = 1000,
    @kotlinx.serialization.SerialName("a_c_i_s")
    val isInstantAppCloseSyncEnabled: String = "blocked",
    @kotlinx.serialization.SerialName("a_c_d_s_i")
    val delayedAppCloseSyncInterval: Long = 3L,
    @kotlinx.serialization.SerialName("u_i_s")
    val userIdentifiers: Set<String> = setOf(),
    @kotlinx.serialization.SerialName("ce_kmm")
    val conditionEvaluatorKmmState: String = "blocked",
    @kotlinx.serialization.SerialName("cr_trk")
    val crashTrackerStatus: String = "allowed",
    @kotlinx.serialization.SerialName("cr_c_t")
    val crashTrackerCacheInterval: Long = 60 * 24 * 60 * 60 * 1L,
    @kotlinx.serialization.SerialName("pg_b_o")
    val gifBlackListedOEMs: Map<String, Int> = DEFAULT_GIF_BLACKLISTED_OEMS,
    @kotlinx.serialization.SerialName("ac_s")
    val accessibilityStatus: String = "blocked",
    @kotlinx.serialization.SerialName("b_da")
    val blackListedDeviceAttributes: Set<String> = setOf(),
    @kotlinx.serialization.SerialName("dc")
    val dataCenter: String? = null,
    @kotlinx.serialization.SerialName("p_u_a_c_t")
    val portfolioUserAttributeCacheTime: Long = 43200L,
    @kotlinx.serialization.SerialName("p_b_ua")
    val portfolioBlacklistedUserAttribute: Set<String> = setOf(),
    @kotlinx.serialization.SerialName("p_e_m_a_s_i")
    val personalizeExperienceMetaSyncInterval: Long = 300L,
    @kotlinx.serialization.SerialName("p_e_c_c_d")
    val personalizeExperiencePayloadCacheDuration: Long = 900L,
    @kotlinx.serialization.SerialName("p_e_c_s")
    val personalizeExperienceStatus: String = "blocked"
)
