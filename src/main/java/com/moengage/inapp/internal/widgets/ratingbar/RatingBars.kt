/*
 * Rating widgets built on the platform RatingBar through one open base class. One tints its stars
 * with a single colour; the other holds icons keyed by rating value, along with a fixed rating
 * type.
 */
package com.moengage.inapp.internal.widgets.ratingbar

import android.content.Context
import android.content.res.ColorStateList
import android.widget.RatingBar
import com.moengage.inapp.internal.model.customrating.RatingIcon
import com.moengage.inapp.internal.model.enums.RatingType

internal open class BaseRatingBar(context: Context) : RatingBar(context)

/** Stars in the campaign's colour. */
internal class MoERatingBar(context: Context) : BaseRatingBar(context) {
    fun setColor(color: Int) {
        // valueOf applies the one colour in every view state.
        progressTintList = ColorStateList.valueOf(color)
    }
}

/** A rating with the campaign's icons, by rating value. */
internal class MoECustomRatingBar(context: Context, val ratingType: RatingType) : BaseRatingBar(context) {
    var ratingIcons: Map<Int, RatingIcon> = emptyMap()
        private set

    fun setRatingIcons(icons: Map<Int, RatingIcon>) {
        ratingIcons = icons
    }
}
