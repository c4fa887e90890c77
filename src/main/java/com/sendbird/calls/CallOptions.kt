package com.sendbird.calls

/**
 * Represents the options for audio, video and preferences that can be specified while [placing a call][Calls.dial] or [accepting a call][Calls.accept].
 * @see [DirectCall.accept]
 * @see [Calls.accept]
 */
class CallOptions {
    /**
     * Both views stay null until set. Their setters take only non-null views, so a view cannot be
     * cleared back to null from outside.
     */
    internal var localVideoView: SendBirdVideoView? = null
    internal var remoteVideoView: SendBirdVideoView? = null
    /**
     * No public setter changes these three values, so they start at 0. Being internal, only code
     * in this module can change them.
     */
    internal var videoFps = 0
    internal var videoHeight = 0
    internal var videoWidth = 0
    /**
     * These three defaults match the "default: true" stated in the setter docs.
     */
    internal var videoEnabled = true
    internal var audioEnabled = true
    internal var frontCamera = true

    /**
     * Specifies whether to enable audio when accepting the call.
     * @param audioEnabled The flag that indicates whether to enable audio as default **(default: true)**.
     * @return This `CallOptions` object.
     */
    fun setAudioEnabled(audioEnabled: Boolean): CallOptions {
        this.audioEnabled = audioEnabled
        return this
    }

    /**
     * Specifies whether to use front camera as default.
     * @param frontCamera The flag that indicates whether to use front camera as default **(default: true)**.
     * @return This `CallOptions` object.
     */
    fun setFrontCameraAsDefault(frontCamera: Boolean): CallOptions {
        this.frontCamera = frontCamera
        return this
    }

    /**
     * Sets the local video view.
     * @param videoView The view to render a local video stream.
     * @return This `CallOptions` object.
     */
    fun setLocalVideoView(videoView: SendBirdVideoView): CallOptions {
        // Stores the view reference itself, not a copy.
        localVideoView = videoView
        return this
    }

    /**
     * Sets a remote video view.
     * @param videoView The view to render a remote video stream.
     * @return This `CallOptions` object.
     */
    fun setRemoteVideoView(videoView: SendBirdVideoView): CallOptions {
        remoteVideoView = videoView
        return this
    }

    /**
     * Specifies whether to enable video when accepting the call.
     * @param videoEnabled The flag that indicates whether to enable video as default **(default: true)**.
     * @return This `CallOptions` object.
     */
    fun setVideoEnabled(videoEnabled: Boolean): CallOptions {
        this.videoEnabled = videoEnabled
        return this
    }
}
