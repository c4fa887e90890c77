package com.moengage.inapp.internal.model.style

import com.moengage.inapp.internal.model.Background
import com.moengage.inapp.internal.model.Border
import com.moengage.inapp.internal.model.Color
import com.moengage.inapp.internal.model.Font
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.Padding
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.TextAlignment
import com.moengage.inapp.internal.model.enums.Visibility

/**
 * A widget's box: its height and width in percent of the screen, margin and padding.
 */
internal open class InAppStyle(
    val height: Double,
    val width: Double,
    val margin: Margin,
    val padding: Padding
) {
    /**
     * Copy constructor used by every subclass. The margin and padding objects are shared with the
     * source, not copied.
     */
    constructor(style: InAppStyle) : this(style.height, style.width, style.margin, style.padding)

    /**
     * The subclasses here don't override this, so they print only the box fields.
     */
    override fun toString() = "InAppStyle(height=$height, width=$width, margin=$margin, padding=$padding)"
}

/** A container: its background, border, and for a resizeable nudge its display size. */
internal class ContainerStyle(
    inAppStyle: InAppStyle,
    val background: Background?,
    val border: Border?,
    val displaySize: DisplaySize?
) : InAppStyle(inAppStyle)

/** How a focused button or text looks. */
internal class FocusedStateStyle(val background: Background?, val border: Border?, val fontColor: Color?)

/**
 * A button's text, background, border and alignment. focusedStateStyle stays null when no focused
 * look is given.
 */
internal class ButtonStyle(
    inAppStyle: InAppStyle,
    val font: Font,
    val background: Background?,
    val border: Border?,
    val minHeight: Double,
    val textAlignment: TextAlignment?,
    val focusedStateStyle: FocusedStateStyle? = null
) : InAppStyle(inAppStyle)

/**
 * Defaults to VISIBLE, with maxLines at -1 unless the payload sets it.
 */
internal class TextStyle(
    inAppStyle: InAppStyle,
    val font: Font,
    val background: Background?,
    val border: Border?,
    val textAlignment: TextAlignment?,
    val visibility: Visibility = Visibility.VISIBLE,
    val maxLines: Int = -1,
    val focusedStateStyle: FocusedStateStyle? = null
) : InAppStyle(inAppStyle)

/**
 * realHeight and realWidth are kept apart from the percent height and width of the box.
 */
internal class ImageStyle(
    inAppStyle: InAppStyle,
    val border: Border?,
    val realHeight: Double,
    val realWidth: Double
) : InAppStyle(inAppStyle)

/** A star rating: its colour and whether half stars may be given. */
internal class RatingStyle(
    inAppStyle: InAppStyle,
    border: Border?,
    realHeight: Double,
    numberOfRatings: Int,
    val color: Color,
    val isHalfStepAllowed: Boolean
) : BaseRatingStyle(inAppStyle, border, realHeight, numberOfRatings)

/** A rating with the campaign's own icons. */
internal class CustomRatingStyle(
    inAppStyle: InAppStyle,
    border: Border?,
    realHeight: Double,
    numberOfRatings: Int
) : BaseRatingStyle(inAppStyle, border, realHeight, numberOfRatings)
