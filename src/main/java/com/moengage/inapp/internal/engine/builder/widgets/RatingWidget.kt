/*
 * Builds the Android view for an in-app rating widget, picking a standard star bar or a
 * custom-icon bar from the view type given to the constructor. create() sets the star count, step
 * size, size, margins, gravity and border background from the widget's style and returns the bar.
 * For the custom bar it also attaches a change listener. On each new rating, the listener finds
 * the icon for that rating, passes the icon's description into the rating-change action, updates
 * the content description, and sends the action to ActionHandler with the enclosing in-app view.
 * The activity is read from InAppModuleManager when the rating changes, not when the view is
 * built.
 */
package com.moengage.inapp.internal.engine.builder.widgets

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.ActionHandler
import com.moengage.inapp.internal.InAppModuleManager
import com.moengage.inapp.internal.engine.addContentToSetTextAction
import com.moengage.inapp.internal.engine.applyBackgroundToView
import com.moengage.inapp.internal.engine.filterRatingChangeActionFromList
import com.moengage.inapp.internal.engine.getBorder
import com.moengage.inapp.internal.engine.getColor
import com.moengage.inapp.internal.engine.setLayoutGravity
import com.moengage.inapp.internal.engine.utils.getViewDimensionsFromPercentage
import com.moengage.inapp.internal.engine.utils.transformMargin
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.Spacing
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.components.CustomRatingComponent
import com.moengage.inapp.internal.model.customrating.RatingIcon
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.enums.RatingType
import com.moengage.inapp.internal.model.enums.ViewType
import com.moengage.inapp.internal.model.style.BaseRatingStyle
import com.moengage.inapp.internal.model.style.CustomRatingStyle
import com.moengage.inapp.internal.model.style.RatingStyle
import com.moengage.inapp.internal.widgets.ratingbar.BaseRatingBar
import com.moengage.inapp.internal.widgets.ratingbar.MoECustomRatingBar
import com.moengage.inapp.internal.widgets.ratingbar.MoERatingBar

/**
 * viewType decides which bar create() builds, and inAppView is the view later handed to
 * ActionHandler when a custom rating changes.
 */
internal class RatingWidget(widgetBuilderMeta: WidgetBuilderMeta, private val viewType: ViewType, private val inAppView: View) :
    BaseWidget(widgetBuilderMeta) {
    private val tag = "InApp_10.2.1_RatingWidget"

    override fun create(widget: InAppWidget, parentOrientation: Orientation, toExclude: ViewDimension): View {
        widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag create() : Will create rating widget: $widget, viewType: $viewType" })
        val ratingBar: BaseRatingBar
        val ratingViewStyle: BaseRatingStyle
        val ratingViewDimension: ViewDimension
        // Only ViewType.RATING gets the standard bar; every other view type takes the custom
        // branch, where the style and component casts throw ClassCastException if the payload does
        // not carry custom rating models.
        if (viewType == ViewType.RATING) {
            ratingBar = MoERatingBar(widgetBuilderMeta.context)
            ratingViewStyle = widget.component.style as RatingStyle
            ratingBar.numStars = ratingViewStyle.numberOfRatings

            // With half steps, five stars accept ratings such as 3.5; otherwise only whole values
            // are accepted.
            if (ratingViewStyle.isHalfStepAllowed) {
                ratingBar.stepSize = 0.5f
            } else {
                ratingBar.stepSize = 1.0f
            }

            ratingBar.setColor(ratingViewStyle.color.getColor())

            // Width is a share of the device dimensions, while height is realHeight scaled by
            // density and truncated, e.g. 40 at densityScale 2.75 gives 110 px.
            ratingViewDimension = ViewDimension(getViewDimensionsFromPercentage(widgetBuilderMeta.viewCreationMeta.deviceDimensions, ratingViewStyle).width, (ratingViewStyle.realHeight * widgetBuilderMeta.densityScale).toInt())
        } else {
            ratingBar = MoECustomRatingBar(widgetBuilderMeta.context, RatingType.STAR)
            ratingViewStyle = widget.component.style as CustomRatingStyle
            ratingBar.numStars = ratingViewStyle.numberOfRatings
            // Whole steps matter here because the listener turns the rating into an integer key
            // into ratingIcons.
            ratingBar.stepSize = 1.0f
            ratingBar.setRatingIcons((widget.component as CustomRatingComponent).ratingIcons)
            ratingViewDimension = ViewDimension(getViewDimensionsFromPercentage(widgetBuilderMeta.viewCreationMeta.deviceDimensions, ratingViewStyle).width, (ratingViewStyle.realHeight * widgetBuilderMeta.densityScale).toInt())
            // Only the custom bar gets a listener here, so the standard bar does not trigger
            // rating-change actions from this class.
            setOnCustomRatingBarChangeListener(ratingBar, widget)
        }
        // Not being an indicator lets the user change the rating.
        ratingBar.setIsIndicator(false)

        // toExclude is only taken off for non-intrusive templates, e.g. 900 px minus 120 px leaves
        // 780 px; other templates ignore it.
        if (widgetBuilderMeta.payload.templateType == "NON_INTRUSIVE") {
            ratingViewDimension.width -= toExclude.width
        }

        widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag create() : Campaign dimensions: $ratingViewDimension" })
        val ratingViewParams = LinearLayout.LayoutParams(ratingViewDimension.width, ratingViewDimension.height)
        setLayoutGravity(ratingViewParams, parentOrientation, ratingViewStyle)

        val transformMargin: Spacing = transformMargin(widgetBuilderMeta.viewCreationMeta.deviceDimensions, ratingViewStyle.margin)
        ratingViewParams.setMargins(transformMargin.left, transformMargin.top, transformMargin.right, transformMargin.bottom)
        ratingBar.layoutParams = ratingViewParams

        // The drawable is applied even without a border, so the bar always gets a GradientDrawable
        // background.
        val drawable = GradientDrawable()
        if (ratingViewStyle.border != null) {
            getBorder(ratingViewStyle.border, drawable, widgetBuilderMeta.densityScale)
        }
        ratingBar.applyBackgroundToView(drawable)
        widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag create() : widget: $widget creation completed" })

        return ratingBar
    }

    private fun setOnCustomRatingBarChangeListener(ratingBar: MoECustomRatingBar, widget: InAppWidget) {
        widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag setOnCustomRatingBarChangeListener() : " })

        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            try {
                widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag setOnCustomRatingBarChangeListener() : onRatingChanged() : rating: $rating" })
                // Without a rating-change action in the widget's actions, a new rating has no
                // effect beyond logging.
                val ratingChangeAction =
                    filterRatingChangeActionFromList(widget.actions)
                if (ratingChangeAction == null) {
                    widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag setOnCustomRatingBarChangeListener() onRatingChanged() : rating change action is null." })
                    return@setOnRatingBarChangeListener
                }
                val component = widget.component as CustomRatingComponent
                // The rating is truncated to an integer key, so 3.0 looks up key 3, and a rating
                // with no matching icon stops here with an error log.
                val ratingIcon: RatingIcon? = component.ratingIcons[rating.toInt()]
                if (ratingIcon == null) {
                    widgetBuilderMeta.sdkInstance.logger.log(
                        message = { "$tag setOnCustomRatingBarChangeListener() : Couldn't find rating icon for rating $rating" },
                        logLevel = LogLevel.ERROR
                    )
                    return@setOnRatingBarChangeListener
                }
                // The nested actions are changed in place on the shared action object each time
                // the rating changes.
                ratingChangeAction.actions.addContentToSetTextAction(ratingIcon.description)
                // If the icon has no accessibility data, the content description is set to null.
                ratingBar.contentDescription = ratingIcon.accessibilityData?.contentDescription
                // The activity is fetched at callback time; if none is current, the action is
                // dropped.
                val activity = InAppModuleManager.activity ?: run {
                    widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag addAction() : Activity is null, Returning" })
                    return@setOnRatingBarChangeListener
                }
                ActionHandler(activity, widgetBuilderMeta.sdkInstance)
                    .onActionPerformed(inAppView, ratingChangeAction, widgetBuilderMeta.payload)
            } catch (throwable: Throwable) {
                // Any failure in handling the change is logged and not rethrown, so it does not
                // escape the UI callback.
                widgetBuilderMeta.sdkInstance.logger.log(
                    logLevel = LogLevel.ERROR,
                    throwable = throwable,
                    message = { " $tag setOnCustomRatingBarChangeListener() : " })
            }
        }

        widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag setOnCustomRatingBarChangeListener() : completed" })
    }
}
