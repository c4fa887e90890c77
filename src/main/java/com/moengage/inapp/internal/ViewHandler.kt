/*
 * Shows a native campaign in three steps. First it downloads the media files on the calling
 * thread. Then, on the UI thread, it builds a RelativeLayout holding a vertical column of widgets
 * plus a close button pinned to the end, and adds it to the activity's content view. Last, on the
 * task handler, it records the show in the stored campaign state and reloads the cache. The
 * activity always comes from InAppModuleManager, so nothing is built while no live activity is
 * kept. Dismissing posts the container's removal from its parent.
 */
package com.moengage.inapp.internal

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.core.internal.utils.currentSeconds
import com.moengage.inapp.internal.engine.applyBackgroundToView
import com.moengage.inapp.internal.engine.builder.nudges.ImageNudgeBuilder
import com.moengage.inapp.internal.engine.builder.nudges.NudgeBuilder
import com.moengage.inapp.internal.engine.builder.widgets.ButtonWidget
import com.moengage.inapp.internal.engine.builder.widgets.CloseButtonWidget
import com.moengage.inapp.internal.engine.builder.widgets.RatingWidget
import com.moengage.inapp.internal.engine.builder.widgets.TextWidget
import com.moengage.inapp.internal.engine.builder.widgets.VideoWidget
import com.moengage.inapp.internal.engine.getBorder
import com.moengage.inapp.internal.engine.getColor
import com.moengage.inapp.internal.engine.utils.getViewDimensionsFromPercentage
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.configmeta.InAppConfigMeta
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.enums.ViewType
import com.moengage.inapp.internal.model.meta.CampaignState
import com.moengage.inapp.internal.model.style.ImageStyle
import com.moengage.inapp.internal.repository.InAppFileManager

/**
 * Builds a native campaign's views and shows them over the current activity's content, and
 * dismisses them.
 */
internal class ViewHandler(private val sdkInstance: SdkInstance) {
    private val tag = "InApp_10.2.1_ViewHandler"

    /** Fetches the campaign's media here, off the main thread, then shows it on the main thread. */
    fun buildAndShowInApp(context: Context, payload: NativeCampaignPayload) {
        // The activity is read once, before the downloads; with none, nothing is built, added or
        // counted.
        val activity = InAppModuleManager.activity ?: run {
            sdkInstance.logger.log { "$tag buildAndShowInApp() : no activity to show ${payload.campaignId} in" }
            return
        }
        val fileManager = InAppFileManager(context, sdkInstance)
        // Widgets without content are skipped. The files returned are not kept here: createImage
        // asks the file manager again by URL and campaign id.
        payload.widgets.filter { it.viewType in MEDIA_TYPES }
            .forEach { widget -> widget.component.content?.let { fileManager.getFileFromUrl(it, payload.campaignId) } }
        activity.runOnUiThread {
            try {
                val view = createInApp(activity, payload)
                // A missing content view makes the !! throw, and the catch below logs it.
                activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(view)
                // The show is counted only after addView succeeded, so a build failure does not
                // raise the show count.
                sdkInstance.taskHandler.submitRunnable { updateShownState(context, payload.campaignId) }
            } catch (t: Throwable) {
                sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag buildAndShowInApp() : " }
            }
        }
    }

    /** The primary container of the campaign, with its widgets in a column and its close button. */
    fun createInApp(activity: Activity, payload: NativeCampaignPayload): View {
        val metrics = activity.resources.displayMetrics
        // The device size is the full display in pixels. The status and navigation bar heights
        // come from system dimen resources and are 0 where the resource is absent.
        val meta = WidgetBuilderMeta(
            activity, sdkInstance,
            ViewCreationMeta(ViewDimension(metrics.widthPixels, metrics.heightPixels), systemBarHeight(activity, "status_bar_height"), systemBarHeight(activity, "navigation_bar_height")),
            payload, metrics.density
        )
        val container = RelativeLayout(activity).apply { tag = payload.campaignId }
        val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // The column spans the container's width and wraps its height. The close button, added
        // later straight into the container, is drawn over the column's top end corner.
        container.addView(column, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Every widget builder is given a zero parent size.
        val none = ViewDimension(0, 0)
        // A widget with a focused style takes the focus once shown.
        val focus: (View) -> Unit = { view -> view.post { view.requestFocus() } }
        // Widgets are added in payload order. The when below is an expression over ViewType, so a
        // new ViewType needs a branch here.
        payload.widgets.forEach { widget ->
            val view = when (widget.viewType) {
                ViewType.TEXT, ViewType.FEEDBACK_TEXT -> TextWidget(meta, focus).create(widget, Orientation.VERTICAL, none)
                ViewType.BUTTON -> ButtonWidget(meta, focus).create(widget, Orientation.VERTICAL, none)
                ViewType.RATING, ViewType.CUSTOM_RATING -> RatingWidget(meta, widget.viewType, container).create(widget, Orientation.VERTICAL, none)
                ViewType.VIDEO -> VideoWidget(meta, container).create(widget, Orientation.VERTICAL, none)
                // The cast throws for a non-ImageStyle style; from buildAndShowInApp that is
                // caught and the whole in-app is not shown.
                ViewType.IMAGE -> createImage(meta, container, widget.component.content.orEmpty(), widget.component.style as ImageStyle)
                ViewType.CLOSE_BUTTON -> CloseButtonWidget(meta).create(widget, Orientation.VERTICAL, none).also {
                    (it.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END)
                    // A close button with actions gets the action listener below in place of this
                    // one, since a view keeps a single click listener.
                    it.setOnClickListener { dismissInApp(activity, payload.toInAppConfigMeta(sdkInstance), container) }
                }
            }
            view.id = widget.id
            // Custom rating widgets get no click listener here. Each action runs through its own
            // new ActionHandler with the container as the view.
            if (widget.actions.isNotEmpty() && widget.viewType != ViewType.CUSTOM_RATING) view.setOnClickListener {
                widget.actions.forEach { ActionHandler(activity, sdkInstance).onActionPerformed(container, it, payload) }
            }
            if (widget.viewType == ViewType.CLOSE_BUTTON) container.addView(view) else column.addView(view)
        }
        val style = payload.primaryContainerStyle
        container.applyBackgroundToView(GradientDrawable().apply {
            style.background?.color?.let { setColor(it.getColor()) }
            // The border is given in dp and scaled by the display density.
            style.border?.let { getBorder(it, this, meta.densityScale) }
        })
        // The container's size is taken as a percentage of the full display size from the style.
        NudgeBuilder(meta).setPrimaryContainerDimensions(
            container, style, getViewDimensionsFromPercentage(meta.viewCreationMeta.deviceDimensions, style)
        )
        return container
    }

    private fun createImage(meta: WidgetBuilderMeta, container: RelativeLayout, url: String, style: ImageStyle): View {
        val file = InAppFileManager(meta.context, sdkInstance).getFileFromUrl(url, meta.payload.campaignId)
        val imageView = ImageView(meta.context).apply {
            // The height is the style's height in dp times density, truncated: 120 at density 2.75
            // gives 330 px.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (style.realHeight * meta.densityScale).toInt())
        }
        // The animated path is taken only when the URL ends in .gif, in any case, and a file was
        // found. Otherwise gif is null and the builder gets null.
        val gif = file?.takeIf { url.endsWith(".gif", ignoreCase = true) }
        if (gif != null) {
            loadGifOnMainThread(sdkInstance, meta.context, imageView, gif, style.border, meta.densityScale)
        } else {
            // With no file the bitmap is null and the image view stays empty.
            imageView.setImageBitmap(file?.let { BitmapFactory.decodeFile(it.absolutePath) })
        }
        return ImageNudgeBuilder(meta, imageView, gif, style).createView(Orientation.VERTICAL, container, ViewDimension(0, 0))
    }

    /** Removes the in-app's view from its activity. */
    fun dismissInApp(context: Context, inAppConfigMeta: InAppConfigMeta, view: View) {
        sdkInstance.logger.log { "$tag dismissInApp() : ${inAppConfigMeta.campaignPayload.campaignId}" }
        // Posting runs the removal on the view's thread after pending work. A view already
        // detached has no ViewGroup parent, so nothing happens.
        view.post { (view.parent as? ViewGroup)?.removeView(view) }
    }

    private fun updateShownState(context: Context, campaignId: String) {
        val repository = InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance)
        // A campaign no longer stored is skipped without error.
        val campaign = repository.getCampaignById(campaignId) ?: return
        repository.updateCampaignState(
            CampaignState(campaign.state.showCount + 1, currentSeconds(), campaign.state.isClicked), campaignId
        )
        // Reloading the cache lets the next campaign selection see the new count.
        repository.updateCache()
    }

    private fun systemBarHeight(activity: Activity, name: String): Int {
        val id = activity.resources.getIdentifier(name, "dimen", "android")
        // getIdentifier returns 0 for an unknown name, which gives a height of 0.
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    private companion object {
        /**
         * Close buttons are included, so their content URL is downloaded ahead as well.
         */
        val MEDIA_TYPES = setOf(ViewType.IMAGE, ViewType.VIDEO, ViewType.CLOSE_BUTTON)
    }
}
