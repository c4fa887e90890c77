package com.moengage.inapp.internal.engine.builder.nudges

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.engine.SystemBarInsetsHelper
import com.moengage.inapp.internal.engine.setLayoutGravity
import com.moengage.inapp.internal.engine.utils.getFullScreenViewDimension
import com.moengage.inapp.internal.engine.utils.transformMargin
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.Spacing
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.model.enums.InAppPosition

/**
 * NudgeBuilder will help in creating the different views in the overall widget views.
 */
internal open class NudgeBuilder(
    val widgetBuilderMeta: WidgetBuilderMeta
) {

    private val tag = "InApp_10.2.1_NudgeBuilder"

    /**
     * Will set and align the dimensions for the given primary container as required,
     * accordingly.
     *
     * <p>It will align the primary container wrt to the given [InAppPosition].
     * <p>Set the margins to the primary container so that it stays on top of the navigation bar
     * or the system status bar, depending on the in-app position.
     * <p>Also sets the left, top, right, bottom margins from the widget style to the primary
     * container.
     *
     * @param containerLayout The layout that needs to be aligned at the [InAppPosition], and
     * has margins added for [ContainerStyle].
     * @param containerStyle The parsed container style.
     * @param campaignDimensions The width and height of the primary container
     */
    fun setPrimaryContainerDimensions(
        containerLayout: RelativeLayout,
        containerStyle: ContainerStyle,
        campaignDimensions: ViewDimension
    ) {
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag setPrimaryContainerDimensions() : will set primary container dimensions for " +
                "nudges."
        }
        val params: FrameLayout.LayoutParams

        // Fullscreen takes its width from the computed fullscreen dimension and fills the parent's
        // height; other sizes keep the campaign width and wrap their content.
        if (containerStyle.displaySize == DisplaySize.FULLSCREEN) {
            val viewDimension = getFullScreenViewDimension(
                widgetBuilderMeta.viewCreationMeta,
                containerStyle
            )
            widgetBuilderMeta.sdkInstance.logger.log {
                "$tag setPrimaryContainerDimensions() : fullScreen dimension: $viewDimension"
            }
            // Writes back into the caller's campaignDimensions, so the caller sees the fullscreen
            // size after this returns.
            campaignDimensions.width = viewDimension.width
            campaignDimensions.height = viewDimension.height
            params = FrameLayout.LayoutParams(
                campaignDimensions.width,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        } else {
            params = FrameLayout.LayoutParams(
                campaignDimensions.width,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // Throws CouldNotCreateViewException for positions other than TOP and the BOTTOM variants,
        // before any layout params are applied.
        val spacing = transformMarginForInAppPosition(
            containerStyle.margin,
            widgetBuilderMeta.payload.position
        )
        setLayoutGravity(widgetBuilderMeta.sdkInstance, params, widgetBuilderMeta.payload.position)
        // The status bar height is added on top of the margin from
        // transformMarginForInAppPosition only for non-TOP positions, since for a TOP position that
        // margin already includes it once; for example with a 24px status bar and a 10px margin, a
        // TOP fullscreen nudge gets a top margin of 34px.
        val dynamicTopMargin = if (SystemBarInsetsHelper.isStatusBarVisible() &&
            widgetBuilderMeta.payload.position != InAppPosition.TOP
        ) {
            widgetBuilderMeta.viewCreationMeta.statusBarHeight
        } else {
            0
        }
        when (containerStyle.displaySize) {
            DisplaySize.FULLSCREEN -> {
                // Fullscreen is anchored to the top so the status bar offset in the top margin
                // applies even for bottom positions.
                params.gravity = params.gravity or Gravity.TOP
                params.setMargins(spacing.left, spacing.top + dynamicTopMargin, spacing.right, spacing.bottom)
            }
            DisplaySize.MINIMISED -> {
                params.setMargins(spacing.left, spacing.top + dynamicTopMargin, spacing.right, spacing.bottom)
            }
            else -> {
                params.setMargins(spacing.left, spacing.top, spacing.right, spacing.bottom)
            }
        }

        containerLayout.layoutParams = params
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag setPrimaryContainerDimensions() : "
        }
    }

    /**
     * Transforms the given margin into spacing.
     *
     * @param margin The parsed margin from the payload.
     * @param position The position of the in-app.
     */
    fun transformMarginForInAppPosition(margin: Margin, position: InAppPosition): Spacing {
        val baseSpacing = transformMargin(widgetBuilderMeta.viewCreationMeta.deviceDimensions, margin)
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag transformMarginForInAppPosition() : Position: $position"
        }
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag transformMarginForInAppPosition() : widgetBuilderMeta.viewCreationMeta: $widgetBuilderMeta.viewCreationMeta"
        }
        // A hidden system bar contributes 0 so the nudge may sit at the screen edge.
        val topStatusBarHeight = if (SystemBarInsetsHelper.isStatusBarVisible()) {
            widgetBuilderMeta.viewCreationMeta.statusBarHeight
        } else
            0
        val bottomNavigationBarHeight = if (SystemBarInsetsHelper.isNavigationBarVisible()) {
            widgetBuilderMeta.viewCreationMeta.navigationBarHeight
        } else
            0
        return when (position) {
            InAppPosition.TOP ->
                Spacing(
                    baseSpacing.left,
                    baseSpacing.right,
                    baseSpacing.top + topStatusBarHeight,
                    baseSpacing.bottom
                )

            // All bottom positions clear the navigation bar by raising the bottom margin.
            InAppPosition.BOTTOM, InAppPosition.BOTTOM_LEFT, InAppPosition.BOTTOM_RIGHT ->
                Spacing(
                    baseSpacing.left,
                    baseSpacing.right,
                    baseSpacing.top,
                    baseSpacing.bottom + bottomNavigationBarHeight
                )

            else -> {
                throw CouldNotCreateViewException(
                    "Unsupported InApp position: $position"
                )
            }
        }
    }
}
