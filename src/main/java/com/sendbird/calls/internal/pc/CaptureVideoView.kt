package com.sendbird.calls.internal.pc

import android.media.projection.MediaProjection
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.SendBirdVideoView
import com.sendbird.calls.handler.CaptureVideoViewHandler
import com.sendbird.calls.internal.util.Logger
import java.util.TimerTask
import org.webrtc.EglRenderer

/** No view shows the asked side's video: nothing to capture. */
internal class CaptureVideoViewFallback(private val handler: CaptureVideoViewHandler?) : () -> Unit {
    override fun invoke() {
        handler?.onCaptured(null, SendBirdException.getSendBirdException(SendBirdError.ERR_VIDEO_VIEW_NOT_READY))
    }
}

/** No frame reached the view in time: stops waiting for one and reports the failure. */
internal class CaptureVideoViewTask(
    private val view: SendBirdVideoView,
    private val frameListener: EglRenderer.FrameListener,
    private val handler: CaptureVideoViewHandler?
) : TimerTask() {
    override fun run() {
        view.removeFrameListener(frameListener)
        SendBirdCall.runOnThreadOption { handler?.onCaptured(null, SendBirdException.getSendBirdException(SendBirdError.FAILED_TO_GET_IMAGE_FROM_THE_MEDIA_STREAM)) }
    }
}

/** The screen share's projection stopped. */
internal class ScreenCapturerCallback : MediaProjection.Callback() {
    override fun onStop() {
        Logger.d("[ScreenCapturerCallback] onStop()")
    }
}
