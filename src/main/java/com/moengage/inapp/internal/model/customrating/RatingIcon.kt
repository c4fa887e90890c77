package com.moengage.inapp.internal.model.customrating

import com.moengage.campaigns.core.model.AccessibilityData

/** The icon of one rating value: what it says and its accessibility text. */
internal data class RatingIcon(val rating: Int, val description: String, val accessibilityData: AccessibilityData? = null)
