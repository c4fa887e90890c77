package com.moengage.core.internal.utils

import org.json.JSONObject

/** Whether Android-id tracking is on, as stored. */
internal fun JSONObject.androidIdPreferenceFromJson(): Boolean = optBoolean("isAndroidIdTrackingEnabled", false)

/**
 * Inverse of androidIdPreferenceFromJson, where a missing key reads as false.
 */
internal fun Boolean.androidIdPreferenceToJson(): JSONObject = JSONObject().put("isAndroidIdTrackingEnabled", this)
