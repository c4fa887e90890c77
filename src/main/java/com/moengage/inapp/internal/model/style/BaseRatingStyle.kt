/*
 * Extends a base InAppStyle with an optional border, a height and a rating count.
 */
package com.moengage.inapp.internal.model.style

import com.moengage.inapp.internal.model.Border

internal open class BaseRatingStyle(
    inAppStyle: InAppStyle,
    val border: Border?,
    val realHeight: Double,
    val numberOfRatings: Int
) : InAppStyle(inAppStyle)
