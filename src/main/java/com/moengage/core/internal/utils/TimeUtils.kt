package com.moengage.core.internal.utils

import java.util.Calendar

/**
 * Wall-clock time, which can jump when the device clock changes.
 */
internal fun currentMillis(): Long = System.currentTimeMillis()

/**
 * Truncates, so 1999 ms gives 1.
 */
internal fun currentSeconds(): Long = System.currentTimeMillis() / 1000

/** The day of the week in English, e.g. "Monday". */
internal fun getDayOfTheWeek(): String =
    Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, java.util.Locale.ENGLISH)!!

/** "Morning" (5-12h), "Afternoon" (12-17h), "Evening" (17-21h) or "Night". */
internal fun getTimeOfTheDay(): String = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
    in 5..11 -> "Morning"
    in 12..16 -> "Afternoon"
    in 17..20 -> "Evening"
    else -> "Night"
}

/** Epoch milliseconds as ISO-8601 UTC text. */
internal fun isoString(millis: Long): String =
    java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
        .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date(millis))
