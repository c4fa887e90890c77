/*
 * Animation listener for shrinking a fullscreen nudge back to its minimised form. At start it
 * reapplies the gravity for the payload position through setLayoutGravity and reports a change
 * starting from FULLSCREEN. At end it swaps the controller icons, detaches itself, reports the end
 * in MINIMISED and recentres the media view.
 */
package com.moengage.inapp.internal.engine.builder.nudges

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.moengage.inapp.internal.engine.setLayoutGravity
import com.moengage.inapp.internal.model.enums.DisplaySize

/**
 * Restores the in-app position gravity when the animation starts and switches the
 * controllers to minimise mode when it ends.
 */
internal class ResizeableNudgeBuilderAttachDisplaySizeControllersClosure3x1(
    private val resizeableNudgeBuilder: ResizeableNudgeBuilder,
    private val primaryContainer: RelativeLayout,
    private val minimiseController: ImageView,
    private val fullscreenController: ImageView,
    private val animator: AnimatorSet,
    private val mediaView: View
) :
    Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        // The cast requires the primary container to sit in a FrameLayout.
        setLayoutGravity(
            resizeableNudgeBuilder.widgetBuilderMeta.sdkInstance,
            primaryContainer.layoutParams as FrameLayout.LayoutParams,
            resizeableNudgeBuilder.widgetBuilderMeta.payload.position
        )
        resizeableNudgeBuilder.onDisplaySizeChangeStart(DisplaySize.FULLSCREEN)
    }

    override fun onAnimationEnd(animation: Animator) {
        // on animation end update the visibility of minimise and maximise button
        minimiseController.visibility = View.GONE
        fullscreenController.visibility = View.VISIBLE
        // Detached here, as in the fullscreen listener, so it fires only once per attachment to
        // the AnimatorSet.
        animator.removeListener(this)
        resizeableNudgeBuilder.onDisplaySizeChangeEnd(DisplaySize.MINIMISED)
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
