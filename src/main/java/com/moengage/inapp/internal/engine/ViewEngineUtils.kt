/*
 * Turns the payload's style models into Android view settings: ARGB colours, density-scaled
 * GradientDrawable borders, focused-state colour and drawable lists, and gravity for nudge
 * positions, parent orientations and text alignments. Most helpers depend only on their arguments
 * and either return a new object or set a field on the one passed in. SystemBarInsetsHelper
 * instead reads InAppModuleManager.activity on every call, so its answer follows whatever activity
 * is current at that moment.
 */
package com.moengage.inapp.internal.engine

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.InAppModuleManager
import com.moengage.inapp.internal.model.Border
import com.moengage.inapp.internal.model.Color
import com.moengage.inapp.internal.model.actions.Action
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.enums.TextAlignment
import com.moengage.inapp.internal.model.style.ButtonStyle
import com.moengage.inapp.internal.model.style.InAppStyle
import com.moengage.inapp.internal.model.style.TextStyle
import com.moengage.inapp.model.enums.InAppPosition

/**
 * Whether the current activity shows the status and navigation bars, from its window insets.
 */
internal object SystemBarInsetsHelper {
    private fun isVisible(type: Int): Boolean {
        val decorView = InAppModuleManager.activity?.window?.decorView ?: return false
        // The result is false when there is no activity or window, and when the decor view has no
        // root insets yet, as before it is attached.
        return ViewCompat.getRootWindowInsets(decorView)?.isVisible(type) ?: false
    }

    fun isStatusBarVisible(): Boolean = isVisible(WindowInsetsCompat.Type.statusBars())

    fun isNavigationBarVisible(): Boolean = isVisible(WindowInsetsCompat.Type.navigationBars())
}

/** A nudge's gravity in the activity for its position. */
internal fun setLayoutGravity(sdkInstance: SdkInstance, params: FrameLayout.LayoutParams, position: InAppPosition) {
    // The when is exhaustive over InAppPosition, so a new position needs a branch here.
    params.gravity = when (position) {
        InAppPosition.TOP -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
        InAppPosition.BOTTOM -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        InAppPosition.BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.START
        InAppPosition.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.END
        InAppPosition.ANY -> Gravity.CENTER
    }
    sdkInstance.logger.log { "InApp_ViewEngineUtils setLayoutGravity(): $position -> ${params.gravity}" }
}

/** A widget centred across its parent's axis. */
internal fun setLayoutGravity(params: LinearLayout.LayoutParams, parentOrientation: Orientation, style: InAppStyle) {
    // In a vertical parent a widget is centred horizontally; in a horizontal parent it is centred
    // vertically.
    params.gravity = if (parentOrientation == Orientation.VERTICAL) Gravity.CENTER_HORIZONTAL else Gravity.CENTER_VERTICAL
}

internal fun View.applyBackgroundToView(drawable: Drawable) {
    background = drawable
}

/**
 * Alpha is a fraction scaled to 0–255 and truncated, so 0.5 gives 127. Red, green and blue are
 * passed unchanged and must already lie in 0–255.
 */
internal fun Color.getColor(): Int = android.graphics.Color.argb((alpha * 255).toInt(), red, green, blue)

/** Draws the border (dp) on the drawable. */
internal fun getBorder(border: Border, drawable: GradientDrawable, densityScale: Float): GradientDrawable {
    // The radius is converted from dp to px: 8 dp at density 3.0 gives 24 px.
    drawable.cornerRadius = (border.radius * densityScale).toFloat()
    // A stroke is drawn only with a positive width and a colour. Its width is truncated, so 1 dp
    // at density 2.5 gives 2 px.
    if (border.width > 0 && border.color != null) {
        drawable.setStroke((border.width * densityScale).toInt(), border.color.getColor())
    }
    return drawable
}

/** The font colour, and the focused state's where the style has one. */
internal fun getFontColorStateList(sdkInstance: SdkInstance, style: InAppStyle): ColorStateList {
    // Any style other than a button or text style throws IllegalArgumentException.
    val (font, focused) = when (style) {
        is ButtonStyle -> style.font to style.focusedStateStyle
        is TextStyle -> style.font to style.focusedStateStyle
        else -> throw IllegalArgumentException("No font in $style")
    }
    val normal = font.color.getColor()
    val focusedColor = focused?.fontColor?.getColor() ?: normal
    // The entries are matched in order, so the focused entry must come before the empty set, which
    // matches every state.
    return ColorStateList(arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()), intArrayOf(focusedColor, normal))
}

/** The button's background and border, and the focused state's where the style has one. */
internal fun getStateLisDrawable(sdkInstance: SdkInstance, densityScale: Float, style: ButtonStyle): StateListDrawable {
    // A null colour leaves the drawable unfilled, and a null border leaves it square without a
    // stroke.
    fun drawable(color: Color?, border: Border?) = GradientDrawable().apply {
        color?.let { setColor(it.getColor()) }
        border?.let { getBorder(it, this, densityScale) }
    }
    return StateListDrawable().apply {
        style.focusedStateStyle?.let {
            // The focused drawable falls back to the normal border, but not to the normal
            // background colour.
            addState(intArrayOf(android.R.attr.state_focused), drawable(it.background?.color, it.border ?: style.border))
        }
        // The default state is added last because a StateListDrawable uses the first entry that
        // matches.
        addState(intArrayOf(), drawable(style.background?.color, style.border))
    }
}

/**
 * The bitmap is scaled to the exact width and height with filtering, without keeping its aspect
 * ratio.
 */
internal fun getScaledBitmap(bitmap: Bitmap, dimension: ViewDimension): Bitmap =
    Bitmap.createScaledBitmap(bitmap, dimension.width, dimension.height, true)

/**
 * A null alignment returns null, not a default gravity.
 */
internal fun viewAlignmentToGravity(alignment: TextAlignment?): Int? = when (alignment) {
    TextAlignment.START -> Gravity.START
    TextAlignment.CENTER -> Gravity.CENTER
    TextAlignment.END -> Gravity.END
    null -> null
}

/** Gives the set-text actions the text to set. */
internal fun List<Action>.addContentToSetTextAction(content: String) =
    filterIsInstance<Action.SetText>().forEach { it.content = content }

/**
 * Only the first rating-change action is returned, or null when there is none.
 */
internal fun filterRatingChangeActionFromList(actions: List<Action>): Action.RatingChange? =
    actions.filterIsInstance<Action.RatingChange>().firstOrNull()
