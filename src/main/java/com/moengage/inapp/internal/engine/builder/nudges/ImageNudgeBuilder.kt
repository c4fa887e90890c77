/*
 * Builds the media area of a resizable image or GIF nudge. createView puts the given ImageView in
 * a FrameLayout, stacks a full-size controller layer from getImageController on top of it, and
 * calls showMediaController both right away and on every tap of the container. Size changes come
 * back through onDisplaySizeChangeEnd, where the shouldReloadGif flag lets the GIF file load into
 * the ImageView again only on the first change that ends in FULLSCREEN.
 */
package com.moengage.inapp.internal.engine.builder.nudges

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.loadGifOnMainThread
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.style.ImageStyle
import java.io.File

/**
 * ImageNudgeBuilder is responsible for building the image/gif nudge.
 */
internal class ImageNudgeBuilder(
    widgetBuilderMeta: WidgetBuilderMeta,
    private val imageView: ImageView,
    private val gifFile: File?,
    private val style: ImageStyle
) :
    ResizeableNudgeBuilder(widgetBuilderMeta) {

    private val tag = "InApp_10.2.1_ImageNudgeBuilder"
    /**
     * Set to false after the first fullscreen reload; nothing in this class sets it back to true.
     */
    private var shouldReloadGif = true

    private fun getImageController(
        primaryContainer: RelativeLayout,
        mediaContainer: FrameLayout,
        dimension: ViewDimension,
        size: DisplaySize,
        imageView: ImageView,
    ): FrameLayout {
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag getImageController(): Will create the image/gif controller"
        }
        val controller = FrameLayout(widgetBuilderMeta.context)

        // The controller layer is handed to attachDisplaySizeControllers together with both
        // containers, the image size and the display size.
        attachDisplaySizeControllers(
            primaryContainer,
            mediaContainer,
            dimension,
            size,
            controller,
            imageView
        )
        controller.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.BOTTOM
        }
        // The layer is created hidden; createView passes it straight to showMediaController.
        controller.visibility = View.GONE
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag getImageController(): Will create the image/gif controller"
        }

        return controller
    }

    override fun onDisplaySizeChangeEnd(displaySize: DisplaySize) {
        super.onDisplaySizeChangeEnd(displaySize)
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag onDisplaySizeChangeEnd(): "
        }
        // Example: the first end in FULLSCREEN with a GIF file reloads the GIF and clears the
        // flag, so a second FULLSCREEN end skips the reload; an end in MINIMISED skips it and
        // leaves the flag true.
        if ((shouldReloadGif && displaySize == DisplaySize.FULLSCREEN && gifFile != null)) {
            widgetBuilderMeta.sdkInstance.logger.log {
                "$tag onDisplaySizeChangeEnd(): reloading gif "
            }
            shouldReloadGif = false
            loadGifOnMainThread(
                widgetBuilderMeta.sdkInstance,
                widgetBuilderMeta.context,
                imageView,
                gifFile,
                style.border,
                widgetBuilderMeta.densityScale
            )
        }
    }

    override fun onDisplaySizeChangeStart(displaySize: DisplaySize) {
        super.onDisplaySizeChangeStart(displaySize)
    }

    override fun createView(
        parentOrientation: Orientation,
        primaryContainerLayout: RelativeLayout,
        toExclude: ViewDimension
    ): FrameLayout {
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag createView() : will create image view"
        }
        val mediaContainer = FrameLayout(widgetBuilderMeta.context)
        mediaContainer.addView(imageView)

        currentDisplaySize = displaySize

        // Width and height are read from imageView.layoutParams, so the caller must have set
        // layout params on the image before calling createView.
        val imageController =
            getImageController(
                primaryContainerLayout,
                mediaContainer,
                ViewDimension(imageView.layoutParams.width, imageView.layoutParams.height),
                currentDisplaySize,
                imageView
            )
        // Added after the image so the FrameLayout draws the controller layer above it.
        mediaContainer.addView(imageController)

        mediaContainer.setOnClickListener {
            showMediaController(imageController, true)
        }

        showMediaController(imageController, true)
        // Weight 0.9 only takes effect when the parent is a LinearLayout, which is the type these
        // params are built for.
        mediaContainer.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        ).apply {
            weight = 0.9f
        }

        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag createView() : completed"
        }

        return mediaContainer
    }
}
