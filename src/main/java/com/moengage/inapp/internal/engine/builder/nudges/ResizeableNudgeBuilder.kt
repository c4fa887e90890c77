/*
 * Lets a media nudge switch its primary container between a minimised and a fullscreen width while
 * it is shown. Subclasses build the view in createView. The size a campaign opens at comes from
 * the payload's primary container style, and is MINIMISED when the style gives none.
 * attachDisplaySizeControllers puts two buttons in the same bottom-end corner with only one
 * visible at a time, and a tap animates the container's width toward the other size.
 * onDisplaySizeChangeEnd is the only method here that moves currentDisplaySize, so an override
 * that skips super leaves it stale.
 */
package com.moengage.inapp.internal.engine.builder.nudges

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.R
import com.moengage.inapp.internal.engine.utils.getFullScreenViewDimension
import com.moengage.inapp.internal.engine.utils.getPrimaryContainerStyle
import com.moengage.inapp.internal.engine.utils.getViewDimensionsFromPercentage
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.style.ContainerStyle

/**
 * A nudge with media that can switch between minimised and fullscreen, with its media controls.
 */
internal abstract class ResizeableNudgeBuilder(widgetBuilderMeta: WidgetBuilderMeta) : NudgeBuilder(widgetBuilderMeta) {

    /** The size the campaign opens at. */
    @get:JvmName("getInitialDisplaySize")
    val displaySize: DisplaySize get() = getDisplaySize()

    /**
     * Starts at MINIMISED whatever the payload says, so it can differ from displaySize until the
     * first resize ends.
     */
    var currentDisplaySize: DisplaySize = DisplaySize.MINIMISED

    abstract fun createView(parentOrientation: Orientation, primaryContainerLayout: RelativeLayout, toExclude: ViewDimension): View

    protected fun getPrimaryContainerStyle(): ContainerStyle = widgetBuilderMeta.payload.getPrimaryContainerStyle()

    protected fun getDisplaySize(): DisplaySize = getPrimaryContainerStyle().displaySize ?: DisplaySize.MINIMISED

    open fun onDisplaySizeChangeStart(displaySize: DisplaySize) = Unit

    open fun onDisplaySizeChangeEnd(displaySize: DisplaySize) {
        // This is the only place in this class that updates currentDisplaySize.
        currentDisplaySize = displaySize
    }

    /** Shows the controls; with [autoDismiss] they hide again after three seconds. */
    fun showMediaController(controller: View, autoDismiss: Boolean) {
        controller.visibility = View.VISIBLE
        // The pending hide is never cancelled. Each call with autoDismiss schedules its own 3000
        // ms hide, so controls shown again within that window still vanish when the earlier timer
        // fires.
        if (autoDismiss) controller.postDelayed({ controller.visibility = View.GONE }, 3000)
    }

    /** A 48 dp control at [gravity] showing the drawable. */
    protected fun getControllerButton(gravity: Int, drawableId: Int): ImageView {
        // The size turns dp into pixels and is truncated: 48 × 2.75 gives 132 px, and 48 × 1.5
        // gives 72 px.
        val size = (48 * widgetBuilderMeta.densityScale).toInt()
        return ImageView(widgetBuilderMeta.context).apply {
            setImageResource(drawableId)
            layoutParams = FrameLayout.LayoutParams(size, size).apply { this.gravity = gravity }
        }
    }

    /** Shows the mute control while sound plays and the unmute control while muted. */
    protected fun handleAudioController(isMute: Boolean, unmuteButton: View, muteButton: View) {
        // isMute true means sound is off, so only the unmute control shows. After this call
        // exactly one of the two controls is visible.
        unmuteButton.visibility = if (isMute) View.VISIBLE else View.GONE
        muteButton.visibility = if (isMute) View.GONE else View.VISIBLE
    }

    /**
     * Adds the fullscreen and minimise controls: each animates the container to the other size.
     */
    protected fun attachDisplaySizeControllers(
        primaryContainer: RelativeLayout,
        mediaContainer: FrameLayout,
        dimension: ViewDimension,
        size: DisplaySize,
        controllerLayout: FrameLayout,
        mediaView: View
    ) {
        val fullscreenController = getControllerButton(Gravity.BOTTOM or Gravity.END, R.drawable.moengage_inapp_fullscreen)
        val minimiseController = getControllerButton(Gravity.BOTTOM or Gravity.END, R.drawable.moengage_inapp_minimise)
        // Both buttons share the bottom-end corner, so only the one that leads to the other size
        // may be visible.
        fullscreenController.visibility = if (size == DisplaySize.MINIMISED) View.VISIBLE else View.GONE
        minimiseController.visibility = if (size == DisplaySize.FULLSCREEN) View.VISIBLE else View.GONE
        val style = getPrimaryContainerStyle()
        // Builds an animator but does not start it. It runs from the container's current laid-out
        // width to the target. Each frame reassigns layoutParams so that the new width triggers a
        // relayout; height is not animated here.
        fun animateWidth(to: Int) = AnimatorSet().apply {
            play(ValueAnimator.ofInt(primaryContainer.width, to).apply {
                addUpdateListener {
                    primaryContainer.layoutParams = primaryContainer.layoutParams.apply { width = it.animatedValue as Int }
                }
            })
        }
        fullscreenController.setOnClickListener {
            // The target is the full device width, for example 1080 px. Subtracting the status bar
            // affects only the height, which this animation leaves alone.
            val animator = animateWidth(getFullScreenViewDimension(widgetBuilderMeta.viewCreationMeta, style).width)
            animator.addListener(ResizeableNudgeBuilderAttachDisplaySizeControllersClosure2x1(
                this, primaryContainer, mediaContainer, fullscreenController, minimiseController, animator, mediaView
            ))
            animator.start()
        }
        minimiseController.setOnClickListener {
            // The target is the style's width percent of the device width, for example 80 % of
            // 1080 gives 864 px.
            val animator = animateWidth(getViewDimensionsFromPercentage(widgetBuilderMeta.viewCreationMeta.deviceDimensions, style).width)
            animator.addListener(ResizeableNudgeBuilderAttachDisplaySizeControllersClosure3x1(
                this, primaryContainer, minimiseController, fullscreenController, animator, mediaView
            ))
            animator.start()
        }
        // A FrameLayout draws later children on top, so these buttons sit above whatever the
        // controller layout already holds.
        controllerLayout.addView(fullscreenController)
        controllerLayout.addView(minimiseController)
    }
}
