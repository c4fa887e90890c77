/*
 * Builds the close button for an in-app campaign as a clickable ImageView. Its image comes from
 * the component's content URL through InAppFileManager, or from the bundled close drawable when
 * there is no content or no image is returned. The image is scaled to a 24 dp square and placed
 * with 8 dp padding inside a 48 dp RelativeLayout box, with all sizes converted to pixels through
 * densityScale.
 */
package com.moengage.inapp.internal.engine.builder.widgets

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.R
import com.moengage.inapp.internal.engine.getScaledBitmap
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.Spacing
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.repository.InAppFileManager

@Suppress("UndocumentedPublicClass")
internal class CloseButtonWidget(widgetBuilderMeta: WidgetBuilderMeta) :
    BaseWidget(widgetBuilderMeta) {

    private val tag = "InApp_10.2.1_CloseButtonWidget"

    override fun create(widget: InAppWidget, parentOrientation: Orientation, toExclude: ViewDimension): View {
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag create() : Will create close button.$widget"
        }

        // Because the elvis operator applies to the whole let, a null result from getImageFromUrl
        // also falls back to the bundled drawable.
        val image = widget.component.content?.let {
            InAppFileManager(widgetBuilderMeta.context, widgetBuilderMeta.sdkInstance).getImageFromUrl(
                widgetBuilderMeta.context, widget.component.content, widgetBuilderMeta.payload.campaignId
            )
        } ?: BitmapFactory.decodeResource(widgetBuilderMeta.context.resources, R.drawable.moengage_inapp_close)

        // A 48 dp square in pixels; toInt truncates, so a density of 2.625 gives 126 px.
        val closeIconCampaignDimensions = ViewDimension(
            (48 * widgetBuilderMeta.densityScale).toInt(),
            (48 * widgetBuilderMeta.densityScale).toInt()
        )

        // Icon edge in pixels, e.g. 48 px at density 2.0, with 8 dp of padding on each side; 24 +
        // 8 + 8 = 40 dp fits inside the 48 dp box.
        val imageSize = (24 * widgetBuilderMeta.densityScale).toInt()

        val imageView = ImageView(widgetBuilderMeta.context)

        // Stays null if the image could not be decoded; setImageBitmap(null) then leaves the view
        // without an image.
        val bitmap =
            image?.let {
                widgetBuilderMeta.sdkInstance.logger.log {
                    "$tag create(): scaling close button."
                }
                getScaledBitmap(it, ViewDimension(imageSize, imageSize))
            }

        imageView.setImageBitmap(bitmap)

        val layoutParams = RelativeLayout.LayoutParams(
            closeIconCampaignDimensions.width,
            closeIconCampaignDimensions.height
        )

        val paddingInDp = (8 * widgetBuilderMeta.densityScale).toInt()
        val padding = Spacing(paddingInDp, paddingInDp, paddingInDp, paddingInDp)
        imageView.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        imageView.layoutParams = layoutParams
        imageView.isClickable = true
        // Stays null when the component has no accessibility data.
        imageView.contentDescription = widget.component.accessibilityData?.contentDescription

        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag create() : widget: $widget creation completed"
        }

        return imageView
    }
}
