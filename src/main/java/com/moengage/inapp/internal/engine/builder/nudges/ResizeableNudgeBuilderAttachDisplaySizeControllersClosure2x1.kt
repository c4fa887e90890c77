/*
 * Animation listener that finishes growing a nudge to fullscreen. At start it reports a size
 * change starting from MINIMISED. At end it stretches the primary container and the media
 * container's parent to full height and swaps the controller icons. It then detaches itself from
 * the AnimatorSet, reports the end in FULLSCREEN and recentres the media view.
 */
package com.moengage.inapp.internal.engine.builder.nudges

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.moengage.inapp.internal.model.enums.DisplaySize

/**
 * Resizes the view to fullscreen mode when the animation ends.
 */
internal class ResizeableNudgeBuilderAttachDisplaySizeControllersClosure2x1(
    private val resizeableNudgeBuilder: ResizeableNudgeBuilder,
    private val primaryContainer: RelativeLayout,
    private val mediaContainer: FrameLayout,
    private val fullscreenController: ImageView,
    private val minimiseController: ImageView,
    private val animator: AnimatorSet,
    private val mediaView: View
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        resizeableNudgeBuilder.onDisplaySizeChangeStart(DisplaySize.MINIMISED)
    }

    override fun onAnimationEnd(animation: Animator) {
        // on animation end set the height to complete screen
        // update the visibility of minimise and maximise button
        val params =
            primaryContainer.layoutParams as FrameLayout.LayoutParams
        // OR-ing in TOP anchors the container to the top while keeping the horizontal gravity bits
        // from the in-app position.
        params.gravity = params.gravity or Gravity.TOP
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        primaryContainer.layoutParams = params
        val layoutParams =
            (mediaContainer.parent as View).layoutParams
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        (mediaContainer.parent as View).layoutParams = layoutParams

        fullscreenController.visibility = View.GONE
        minimiseController.visibility = View.VISIBLE

        // Removing itself keeps this listener from firing again when the same AnimatorSet runs for
        // a later resize.
        animator.removeListener(this)
        resizeableNudgeBuilder.onDisplaySizeChangeEnd(DisplaySize.FULLSCREEN)
        // mediaView must have FrameLayout params, or the cast throws.
        val lp = mediaView.layoutParams as FrameLayout.LayoutParams
        lp.gravity = Gravity.CENTER
        mediaView.layoutParams = lp
    }

    override fun onAnimationCancel(animation: Animator) {
        // do nothing
    }

    override fun onAnimationRepeat(animation: Animator) {
        // do nothing
    }
}
