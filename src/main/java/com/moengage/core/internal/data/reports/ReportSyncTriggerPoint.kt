package com.moengage.core.internal.data.reports

import kotlinx.serialization.Serializable

/**
 * Why a report sync started.
 */
@Serializable
enum class ReportSyncTriggerPoint {
    /**
     * Serializable and written into batch meta, so renaming an entry changes what is sent.
     */
    USER_IDENTIFIER_SET_OR_UPDATE,
    APP_BACKGROUND,
    PERIODIC_SYNC
}
