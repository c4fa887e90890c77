package com.moengage.inapp.internal.engine.utils

import android.view.ViewGroup
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.Padding
import com.moengage.inapp.internal.model.Spacing
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.internal.model.style.InAppStyle

/** The screen below the status bar. */
internal fun getFullScreenViewDimension(viewCreationMeta: ViewCreationMeta, containerStyle: ContainerStyle): ViewDimension =
    ViewDimension(
        viewCreationMeta.deviceDimensions.width,
        viewCreationMeta.deviceDimensions.height - viewCreationMeta.statusBarHeight
    )

/**
 * The display size and the percent box of a resizeable nudge both come from this style.
 */
internal fun NativeCampaignPayload.getPrimaryContainerStyle(): ContainerStyle = primaryContainerStyle

/** A style's width and height, given in percent of the screen; a height of -2 wraps the content. */
internal fun getViewDimensionsFromPercentage(deviceDimensions: ViewDimension, style: InAppStyle): ViewDimension =
    ViewDimension(
        (style.width * deviceDimensions.width / 100).toInt(),
        if (style.height == -2.0) ViewGroup.LayoutParams.WRAP_CONTENT else (style.height * deviceDimensions.height / 100).toInt()
    )

/** Margins in pixels: left and right in percent of the width, top and bottom of the height. */
internal fun transformMargin(deviceDimensions: ViewDimension, margin: Margin): Spacing = Spacing(
    (margin.left * deviceDimensions.width / 100).toInt(),
    (margin.right * deviceDimensions.width / 100).toInt(),
    (margin.top * deviceDimensions.height / 100).toInt(),
    (margin.bottom * deviceDimensions.height / 100).toInt()
)

/**
 * Uses the same percent rule as transformMargin, but takes the padding first. 5% left padding on a
 * 1080 px wide screen is 54 px; fractions are truncated.
 */
internal fun transformPadding(padding: Padding, deviceDimensions: ViewDimension): Spacing = Spacing(
    (padding.left * deviceDimensions.width / 100).toInt(),
    (padding.right * deviceDimensions.width / 100).toInt(),
    (padding.top * deviceDimensions.height / 100).toInt(),
    (padding.bottom * deviceDimensions.height / 100).toInt()
)
