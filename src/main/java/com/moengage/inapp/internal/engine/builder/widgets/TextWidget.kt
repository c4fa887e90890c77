/*
 * Builds a TextView for an in-app text widget from its TextStyle. It sets the text content, font
 * size, color state list, an optional font resource, padding, margins, gravity, background color,
 * border, visibility and line limit. Width is a share of the device dimensions minus toExclude's
 * width, and height always wraps the content. When the style has a focused-state style, the
 * finished view is passed to the constructor's updateStartFocusView callback.
 */
package com.moengage.inapp.internal.engine.builder.widgets

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.engine.applyBackgroundToView
import com.moengage.inapp.internal.engine.getBorder
import com.moengage.inapp.internal.engine.getColor
import com.moengage.inapp.internal.engine.getFontColorStateList
import com.moengage.inapp.internal.engine.setLayoutGravity
import com.moengage.inapp.internal.engine.utils.getViewDimensionsFromPercentage
import com.moengage.inapp.internal.engine.utils.transformMargin
import com.moengage.inapp.internal.engine.utils.transformPadding
import com.moengage.inapp.internal.engine.viewAlignmentToGravity
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.Spacing
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.enums.ViewType
import com.moengage.inapp.internal.model.style.TextStyle

/**
 * updateStartFocusView is called with the created view only when its style defines a focused
 * state.
 */
internal class TextWidget(
    widgetBuilderMeta: WidgetBuilderMeta,
    private val updateStartFocusView: (view: View) -> Unit
) : BaseWidget(widgetBuilderMeta) {
    private val tag = "InApp_10.2.1_TextWidget"

    @SuppressLint("DiscouragedApi")
    override fun create(widget: InAppWidget, parentOrientation: Orientation, toExclude: ViewDimension): TextView {
        widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag create() : Will create text widget: $widget" })
        val textView = TextView(widgetBuilderMeta.context)
        setTextContent(textView, widget.component)

        val component = widget.component
        val textViewStyle = component.style as TextStyle
        textView.setTextSize(textViewStyle.font.size)
        textView.setTextColor(getFontColorStateList(widgetBuilderMeta.sdkInstance, textViewStyle))

        // The font is looked up by name among the app's font resources; getIdentifier returns 0
        // when none matches, so the default typeface stays.
        val fontId = widgetBuilderMeta.context.resources.getIdentifier(textViewStyle.font.name, "font", widgetBuilderMeta.context.packageName)

        if (fontId > 0) {
            textView.setTypeface(ResourcesCompat.getFont(widgetBuilderMeta.context, fontId))
        }

        val viewDimension: ViewDimension = getViewDimensionsFromPercentage(widgetBuilderMeta.viewCreationMeta.deviceDimensions, widget.component.style)
        // Unlike the rating widget, toExclude is subtracted here for every template type.
        viewDimension.width -= toExclude.width
        widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag createTextView() : Campaign Dimension: $viewDimension" })
        widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag createTextView() : toExclude: $toExclude" })
        // Any height from the style's dimensions is replaced, so the view always wraps its text.
        viewDimension.height = ViewGroup.LayoutParams.WRAP_CONTENT

        val padding = textViewStyle.padding
        val transformedPadding: Spacing = transformPadding(padding, widgetBuilderMeta.viewCreationMeta.deviceDimensions)
        widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag createTextView() : Padding: $transformedPadding" })
        textView.setPadding(transformedPadding.left, transformedPadding.top, transformedPadding.right, transformedPadding.bottom)

        widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag createTextView() : Final Dimensions: $viewDimension" })
        val layoutParams = LinearLayout.LayoutParams(viewDimension.width, viewDimension.height)
        setLayoutGravity(layoutParams, parentOrientation, textViewStyle)

        val viewMarginSpacing = transformMargin(widgetBuilderMeta.viewCreationMeta.deviceDimensions, textViewStyle.margin)
        layoutParams.setMargins(
            viewMarginSpacing.left,
            viewMarginSpacing.top,
            viewMarginSpacing.right,
            viewMarginSpacing.bottom
        )

        textView.layoutParams = layoutParams
        val drawable = GradientDrawable()
        val bgStyle = textViewStyle.background
        // A fill color is set only when both the background and its color exist; otherwise the
        // drawable stays unfilled and may carry just a border.
        if (bgStyle != null) {
            if (bgStyle.color != null) {
                drawable.setColor(bgStyle.color.getColor())
            }
        }
        if (textViewStyle.border != null) {
            getBorder(textViewStyle.border, drawable, widgetBuilderMeta.densityScale)
        }
        textView.applyBackgroundToView(drawable)

        // With no alignment, text is centered unless the template is non-intrusive and the widget
        // is not feedback text; a mapped alignment is combined with Gravity.CENTER flags.
        when (val gravity = viewAlignmentToGravity(textViewStyle.textAlignment)) {
            null -> {
                // if alignment is not present for top and bottom template, the default start alignment is kept.
                if (widgetBuilderMeta.payload.templateType != "NON_INTRUSIVE" || widget.viewType == ViewType.FEEDBACK_TEXT) {
                    textView.gravity = Gravity.CENTER
                }
            }
            else -> {
                textView.gravity = gravity or Gravity.CENTER
            }
        }

        textView.visibility = textViewStyle.visibility.toViewVisibility()
        // if maxLines != -1 then ellipsis TextUtils.TruncateAt.END

        if (textViewStyle.maxLines != -1) {
            textView.maxLines = textViewStyle.maxLines
            textView.ellipsize = TextUtils.TruncateAt.END
        }

        if (textViewStyle.focusedStateStyle != null) {
            updateStartFocusView(textView)
        }
        widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag create() : widget: $widget creation completed" })
        return textView
    }
}
