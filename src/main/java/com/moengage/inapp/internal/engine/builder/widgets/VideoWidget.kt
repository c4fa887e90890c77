/*
 * Creates an in-app video view by handing the widget to a new VideoNudgeBuilder on each create()
 * call. That builder gets the primary container, the parent orientation and toExclude. The
 * declared CouldNotCreateViewException, VideoNotFoundException and IOException are not caught here
 * and reach the caller.
 */
package com.moengage.inapp.internal.engine.builder.widgets

import android.view.View
import android.widget.RelativeLayout
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.engine.builder.nudges.VideoNudgeBuilder
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.exceptions.VideoNotFoundException
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.Orientation
import java.io.IOException

internal class VideoWidget(
    widgetBuilderMeta: WidgetBuilderMeta,
    private val primaryContainer: RelativeLayout
) : BaseWidget(widgetBuilderMeta) {

    private val tag = "InApp_10.2.1_VideoWidget"

    @Throws(CouldNotCreateViewException::class, VideoNotFoundException::class, IOException::class)
    override fun create(
        widget: InAppWidget,
        parentOrientation: Orientation,
        toExclude: ViewDimension
    ): View {
        widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag create(): will create video view" })

        // A new builder is made per call, so nothing is kept between widgets in this class.
        val videoWidgetBuilder = VideoNudgeBuilder(
            widgetBuilderMeta = widgetBuilderMeta,
            inAppWidget = widget
        )

        return videoWidgetBuilder.createView(
            parentOrientation = parentOrientation,
            primaryContainerLayout = primaryContainer,
            toExclude = toExclude
        )
    }
}
