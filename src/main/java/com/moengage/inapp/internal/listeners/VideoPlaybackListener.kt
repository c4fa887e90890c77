/*
 * Callback that reports when a video's playback starts and pauses.
 */
package com.moengage.inapp.internal.listeners

internal interface VideoPlaybackListener {
    fun onStart()
    fun onPause()
}
