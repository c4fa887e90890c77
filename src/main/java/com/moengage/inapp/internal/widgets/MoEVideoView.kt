package com.moengage.inapp.internal.widgets

import android.content.Context
import android.widget.VideoView
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.listeners.VideoPlaybackListener

/**
 * The platform video view, telling a listener when playback starts or pauses and keeping whether
 * sound is muted (it starts muted).
 */
internal class MoEVideoView(private val sdkInstance: SdkInstance, context: Context) : VideoView(context) {
    private var playbackListener: VideoPlaybackListener? = null
    /**
     * Starts muted. This view only keeps the flag; nothing in it changes the volume.
     */
    private var isMuted = true

    fun setVideoPlaybackListener(listener: VideoPlaybackListener) {
        playbackListener = listener
    }

    /**
     * The listener runs after the platform call, so it sees playback already started. A listener
     * set later isn't told of earlier starts.
     */
    override fun start() {
        super.start()
        playbackListener?.onStart()
    }

    override fun pause() {
        super.pause()
        playbackListener?.onPause()
    }

    fun setMute(mute: Boolean) {
        isMuted = mute
    }

    fun isMute(): Boolean = isMuted

    /** Playback starts once the player is ready. */
    fun onMediaPlayerReady() = start()

    /**
     * Rewinds to the beginning without starting or pausing playback.
     */
    fun resetCurrentPosition() = seekTo(0)
}
