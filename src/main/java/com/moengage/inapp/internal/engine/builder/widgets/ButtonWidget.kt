/*
 * Builds the Button for an in-app campaign. It sets the text, font size, colour and optional font,
 * then derives the size from the style's percentages of the device dimensions. It raises the
 * height to the style's minimum where the text needs more room, and narrows the width for
 * non-intrusive templates. It then applies layout params, margins, gravity and the state-list
 * background. If the style has a focused state, the button is passed to the caller's callback so
 * it can become the starting focus view.
 */
package com.moengage.inapp.internal.engine.builder.widgets

import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import com.moengage.core.internal.model.ViewDimension
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.inapp.internal.getUnspecifiedViewDimension
import com.moengage.inapp.internal.engine.applyBackgroundToView
import com.moengage.inapp.internal.engine.getFontColorStateList
import com.moengage.inapp.internal.engine.getStateLisDrawable
import com.moengage.inapp.internal.engine.setLayoutGravity
import com.moengage.inapp.internal.engine.utils.getViewDimensionsFromPercentage
import com.moengage.inapp.internal.engine.utils.transformMargin
import com.moengage.inapp.internal.engine.utils.transformPadding
import com.moengage.inapp.internal.engine.viewAlignmentToGravity
import com.moengage.inapp.internal.engine.utils.getPrimaryContainerStyle
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.style.ButtonStyle

@Suppress("UndocumentedPublicClass")
internal class ButtonWidget(
    widgetBuilderMeta: WidgetBuilderMeta,
    private val updateStartFocusView: (View) -> Unit
) : BaseWidget(widgetBuilderMeta) {

    private val tag = "InApp_10.2.1_ButtonWidget"

    override fun create(
        widget: InAppWidget,
        parentOrientation: Orientation,
        toExclude: ViewDimension
    ): View {
        widgetBuilderMeta.sdkInstance.logger.log {
            " $tag create() : Will create button widget: $widget"
        }

        val button = Button(widgetBuilderMeta.context)

        setTextContent(button, widget.component)

        // The cast assumes every component reaching this builder carries a ButtonStyle; any other
        // style type throws ClassCastException here.
        val style = widget.component.style as ButtonStyle

        widgetBuilderMeta.sdkInstance.logger.log {
            " $tag create() : Style: $style"
        }

        button.textSize = style.font.size
        button.setTextColor(getFontColorStateList(widgetBuilderMeta.sdkInstance, style))

        // getIdentifier returns 0 when the app has no font resource with that name, so the check
        // below keeps the default typeface in that case.
        val resId = widgetBuilderMeta.context.resources.getIdentifier(
            style.font.name, "font", widgetBuilderMeta.context.packageName
        )

        if (resId > 0) {
            button.typeface =
                ResourcesCompat.getFont(widgetBuilderMeta.context, resId)
        }

        val campaignDimension = getViewDimensionsFromPercentage(
            widgetBuilderMeta.viewCreationMeta.deviceDimensions,
            widget.component.style
        )

        widgetBuilderMeta.sdkInstance.logger.log {
            " $tag create() : Campaign Dimension: $campaignDimension"
        }

        val padding =
            transformPadding(style.padding, widgetBuilderMeta.viewCreationMeta.deviceDimensions)

        widgetBuilderMeta.sdkInstance.logger.log {
            " $tag create() : Padding: $padding"
        }

        button.setPadding(padding.left, padding.top, padding.right, padding.bottom)

        // Taken after text, font and padding are applied, so those steps must stay before it; only
        // its height is used, in the minimum-height check.
        val calculatedDimension = button.getUnspecifiedViewDimension()

        widgetBuilderMeta.sdkInstance.logger.log {
            " $tag create() : Calculated Dimensions: $calculatedDimension"
        }

        val minHeightInPx =
            CoreUtils.transformToPx(widgetBuilderMeta.context, style.minHeight)

        widgetBuilderMeta.sdkInstance.logger.log {
            " $tag create() : Minimum height for widget: $minHeightInPx"
        }

        // The minimum replaces the percentage-derived height only when the content's own height is
        // smaller. For example, with a minimum of 96 px and a calculated height of 80, the
        // campaign height becomes 96. With a calculated height of 120, it keeps its percentage
        // value.
        if (minHeightInPx > calculatedDimension.height) {
            campaignDimension.height = minHeightInPx
        }

        // For non-intrusive templates the excluded width is taken off, e.g. 600 − 100 = 500 px;
        // nothing guards against the result going to zero or below.
        if (widgetBuilderMeta.payload.templateType == "NON_INTRUSIVE") {
            campaignDimension.width = campaignDimension.width - toExclude.width
        }

        widgetBuilderMeta.sdkInstance.logger.log {
            " $tag create() : Final Dimensions: $campaignDimension"
        }

        // When the primary container has a display size, the width becomes MATCH_PARENT and the
        // computed width, including the subtraction above, is not used; the height is used either
        // way.
        val layoutParams = if (widgetBuilderMeta.payload.getPrimaryContainerStyle().displaySize == null) {
            LinearLayout.LayoutParams(campaignDimension.width, campaignDimension.height)
        } else {
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, campaignDimension.height)
        }

        setLayoutGravity(layoutParams, parentOrientation, style)
        val margins = transformMargin(widgetBuilderMeta.viewCreationMeta.deviceDimensions, style.margin)
        layoutParams.setMargins(margins.left, margins.top, margins.right, margins.bottom)

        button.layoutParams = layoutParams

        button.applyBackgroundToView(
            getStateLisDrawable(
                widgetBuilderMeta.sdkInstance,
                widgetBuilderMeta.densityScale,
                style
            )
        )

        // The text alignment's gravity is OR-ed onto CENTER; if the alignment maps to no gravity,
        // plain CENTER is used.
        button.gravity = viewAlignmentToGravity(style.textAlignment)?.let {
            Gravity.CENTER or it
        } ?: Gravity.CENTER

        if (style.focusedStateStyle != null) {
            updateStartFocusView(button)
        }

        return button
    }
}
