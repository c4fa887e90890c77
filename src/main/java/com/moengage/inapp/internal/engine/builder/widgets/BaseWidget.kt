/*
 * Defines the common shape of every in-app widget builder: a subclass turns one InAppWidget into
 * an Android View through create, using the shared WidgetBuilderMeta passed to the constructor for
 * context, SDK instance, payload and dimensions. Callers also pass the parent's orientation and a
 * dimension to exclude. setTextContent is a shared helper that subclasses use to put component
 * text on a TextView.
 */
package com.moengage.inapp.internal.engine.builder.widgets

import android.view.View
import android.widget.TextView
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.exceptions.ImageNotFoundException
import com.moengage.inapp.internal.exceptions.VideoNotFoundException
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.components.InAppComponent
import com.moengage.inapp.internal.model.enums.Orientation
import java.io.IOException

@Suppress("UndocumentedPublicClass")
internal abstract class BaseWidget(
    internal val widgetBuilderMeta: WidgetBuilderMeta
) {

    /**
     * Create a new [View] which is to be shown on InApp screen.
     */
    @Throws(
        CouldNotCreateViewException::class,
        ImageNotFoundException::class,
        VideoNotFoundException::class,
        IOException::class
    )
    abstract fun create(
        widget: InAppWidget,
        parentOrientation: Orientation,
        toExclude: ViewDimension
    ): View

    /**
     * Set the text content to the text view.
     */
    internal fun setTextContent(view: TextView, component: InAppComponent) {
        view.text = component.content
        // Many button themes capitalise text by default, so this is turned off to show the content
        // with its own casing.
        view.isAllCaps = false
    }
}
