/*
 * Immutable record of one crash: a numeric id, trace text, a time value and a string crash id.
 */
package com.moengage.core.internal.model.crashtracker

internal data class CrashData(
    val id: Int,
    val trace: String,
    val time: Long,
    val crashId: String,
)
