/*
 * Builds an in-app video widget by resolving the campaign's video to a local URI, reading its size
 * and audio flag, sizing a MoEVideoView to the video's aspect ratio and wrapping it in a
 * FrameLayout with a control overlay. createView drives everything: it calls getVideoMeta for the
 * dimensions and getVideoController for the overlay, then wires the video view's error, prepared
 * and completion listeners. The MediaPlayer is only captured in the prepared listener, and
 * updateVolume reads it, so volume changes depend on preparation having happened. A playback error
 * dismisses the in-app on the SDK task handler and records a load-failure stat for the campaign.
 */
package com.moengage.inapp.internal.engine.builder.nudges

import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.R
import com.moengage.inapp.internal.InAppInstanceProvider
import com.moengage.inapp.internal.engine.utils.getFullScreenViewDimension
import com.moengage.inapp.internal.engine.utils.getViewDimensionsFromPercentage
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.exceptions.VideoNotFoundException
import com.moengage.inapp.internal.listeners.VideoPlaybackListener
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.MediaMeta
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.components.VideoComponent
import com.moengage.inapp.internal.model.configmeta.InAppConfigMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.InAppStaticImageType
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.repository.InAppFileManager
import com.moengage.inapp.internal.toInAppConfigMeta
import com.moengage.inapp.internal.widgets.MoEVideoView

/**
 * The widget builder meta is handed to ResizeableNudgeBuilder, whose members (display size,
 * container style, controller buttons and display-size controllers) this class relies on.
 */
internal class VideoNudgeBuilder(
    widgetBuilderMeta: WidgetBuilderMeta,
    private val inAppWidget: InAppWidget
) : ResizeableNudgeBuilder(widgetBuilderMeta) {

    private val tag = "InApp_10.2.1_VideoNudgeBuilder"
    /**
     * One video view per builder; every listener set in createView and getVideoController attaches
     * to this same instance.
     */
    private val videoView = MoEVideoView(widgetBuilderMeta.sdkInstance, widgetBuilderMeta.context)
    private val inAppFileManager = InAppFileManager(widgetBuilderMeta.context, widgetBuilderMeta.sdkInstance)
    /**
     * Assigned only inside the prepared listener; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Unchecked cast, so a widget whose component is not a VideoComponent fails with
     * ClassCastException when the builder is constructed.
     */
    private val videoComponent = inAppWidget.component as VideoComponent

    /**
     * Returns a FrameLayout holding the video view and the control overlay, sized once from
     * metadata now and again from the real player size when preparation finishes.
     */
    override fun createView(
        parentOrientation: Orientation,
        primaryContainerLayout: RelativeLayout,
        toExclude: ViewDimension
    ): View {
        widgetBuilderMeta.sdkInstance.logger.log(
            message = { "$tag createView() : Will create video widget: $inAppWidget" }
        )
        val primaryContainerStyle = getPrimaryContainerStyle()
        currentDisplaySize = getDisplaySize()
        val containerLayout = FrameLayout(widgetBuilderMeta.context)
        // A null content is passed as an empty string, and a null result aborts creation with
        // VideoNotFoundException before any listener is set.
        val videoUri =
            inAppFileManager.getVideoFromUrl(videoComponent.content.orEmpty(), widgetBuilderMeta.payload.campaignId)
                ?: throw VideoNotFoundException("Error while fetching video from url: ${videoComponent.content}")
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener for this failure.
        videoView.setOnErrorListener { mp, what, extra ->
            widgetBuilderMeta.sdkInstance.logger.log(LogLevel.ERROR, message = {
                "$tag createView(): onErrorListener(): " +
                    "error type:$what, " +
                    "extra: $extra"
            })
            // The dismissal and the stat update run as a task on the SDK task handler, with the
            // dismissal first.
            widgetBuilderMeta.sdkInstance.taskHandler.executeRunnable {
                try {
                    widgetBuilderMeta.sdkInstance.logger.log(LogLevel.ERROR, message = {
                        "$tag createView(): onErrorListener(): handling error"
                    })
                    val controller = InAppInstanceProvider
                        .getControllerForInstance(widgetBuilderMeta.sdkInstance)
                    val viewHandler = controller.viewHandler
                    val inAppConfigMeta: InAppConfigMeta =
                        widgetBuilderMeta.payload.toInAppConfigMeta(widgetBuilderMeta.sdkInstance)
                    widgetBuilderMeta.sdkInstance.logger.log(message = {
                        "$tag createView(): onErrorListener(): dismiss ${widgetBuilderMeta.payload.campaignId}"
                    })
                    viewHandler.dismissInApp(
                        widgetBuilderMeta.context, inAppConfigMeta,
                        primaryContainerLayout
                    )
                    InAppInstanceProvider.getDeliveryLoggerForInstance(widgetBuilderMeta.sdkInstance)
                        .updateStatForCampaign(widgetBuilderMeta.payload, "IMP_VDO_LOAD_FLR")
                } catch (e: Throwable) {
                    widgetBuilderMeta.sdkInstance.logger.log(LogLevel.ERROR, e) {
                        "$tag createView(): onErrorListener(): "
                    }
                }
            }
            true
        }

        widgetBuilderMeta.sdkInstance.logger.log(
            message = { "$tag createView(): videoUri: $videoUri" }
        )

        videoView.setVideoURI(videoUri)
        // Throws CouldNotCreateViewException when the width or height cannot be read, so a video
        // without readable dimensions never gets a view.
        val videoMeta = getVideoMeta(videoUri)

        val viewDimensions = getViewDimensionsFromPercentage(
            widgetBuilderMeta.viewCreationMeta.deviceDimensions,
            primaryContainerStyle
        )
        widgetBuilderMeta.sdkInstance.logger.log(
            message = { "$tag createView(): Campaign Dimension: $viewDimensions" }
        )
        widgetBuilderMeta.sdkInstance.logger.log(
            message = { "$tag createView(): Video Dimension: ${videoMeta.dimension}" }
        )
        // Both branches keep the metadata aspect ratio with integer math, e.g. a 1920x1080 video
        // at width 1000 gives height 1080*1000/1920 = 562 after truncation.
        when (currentDisplaySize) {
            DisplaySize.FULLSCREEN -> {
                val fullScreenDimen = getFullScreenViewDimension(
                    widgetBuilderMeta.viewCreationMeta,
                    primaryContainerStyle
                )
                widgetBuilderMeta.sdkInstance.logger.log(
                    message = { "$tag createView(): fullScreen dimension: $fullScreenDimen" }
                )
                // Full screen replaces the percentage width with the full-screen width before the
                // height is derived from it.
                viewDimensions.width = fullScreenDimen.width
                viewDimensions.height = (videoMeta.dimension.height * viewDimensions.width) / videoMeta.dimension.width
            }

            DisplaySize.MINIMISED -> {
                widgetBuilderMeta.sdkInstance.logger.log(
                    message = { "$tag createView(): setting displaySize: minimised" }
                )
                // Minimised keeps the percentage-based width and only derives the height.
                viewDimensions.height = (videoMeta.dimension.height * viewDimensions.width) / videoMeta.dimension.width
            }
        }
        widgetBuilderMeta.sdkInstance.logger.log(
            message = { "$tag createView(): final computed dimension: $viewDimensions" }
        )
        // Leave out the width reserved by the caller
        viewDimensions.width -= toExclude.width
        // The height was derived before the width reduction, e.g. width 1000 and an excluded width
        // of 80 leave 920 wide but still 562 high.
        val layoutParams = FrameLayout.LayoutParams(viewDimensions.width, viewDimensions.height)
        layoutParams.gravity = Gravity.CENTER

        videoView.layoutParams = layoutParams
        containerLayout.addView(videoView)

        // Built before the prepared listener is set because that listener, the container click and
        // the completion listener all reference this overlay.
        val controlsLayout = getVideoController(
            primaryContainerLayout,
            containerLayout,
            videoMeta,
            currentDisplaySize
        )

        // Re-sizes from the player's actual video size, which can differ from the metadata read
        // earlier, then signals the video view that it is ready.
        videoView.setOnPreparedListener { mediaPlayer: MediaPlayer ->
            widgetBuilderMeta.sdkInstance.logger.log(message = {
                "$tag createView(): onPrepareListener():" +
                    " currentPosition= ${mediaPlayer.currentPosition}" +
                    " videoHeight= ${mediaPlayer.videoHeight}" +
                    " videoWidth= ${mediaPlayer.videoWidth}" +
                    " aspectRatio= ${mediaPlayer.videoWidth.toFloat() / mediaPlayer.videoHeight}"
            })
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)

            // Stored before updateVolume, which reads this field.
            this.mediaPlayer = mediaPlayer

            // update volume based on state
            updateVolume()

            // Called with true here and on container taps, and with false on completion.
            showMediaController(controlsLayout, true)
            when (currentDisplaySize) {
                DisplaySize.FULLSCREEN -> {
                    val fullScreenDimen = getFullScreenViewDimension(
                        widgetBuilderMeta.viewCreationMeta,
                        primaryContainerStyle
                    )
                    videoView.layoutParams.width = fullScreenDimen.width
                    // Same aspect formula as before, but using the player's reported height and
                    // width instead of metadata.
                    videoView.layoutParams.height =
                        (mediaPlayer.videoHeight * fullScreenDimen.width) / mediaPlayer.videoWidth
                    widgetBuilderMeta.sdkInstance.logger.log(
                        message = { "$tag createView(): onPrepareListener(): fullscreen dimensions: $fullScreenDimen" }
                    )
                }

                DisplaySize.MINIMISED -> {
                    // viewDimensions.width already had the excluded width subtracted, so the
                    // percentage width is read again to avoid subtracting it twice.
                    viewDimensions.width = getViewDimensionsFromPercentage(
                        widgetBuilderMeta.viewCreationMeta.deviceDimensions,
                        primaryContainerStyle
                    ).width
                    // Leaving out toExclude keeps the video at the same width as the initial
                    // layout.
                    videoView.layoutParams.width = viewDimensions.width - toExclude.width
                    // Height keeps the metadata-derived value computed before preparation, not the
                    // player's size.
                    videoView.layoutParams.height = viewDimensions.height
                    widgetBuilderMeta.sdkInstance.logger.log(
                        message = { "$tag createView(): onPrepareListener(): minimised dimensions: $viewDimensions" }
                    )
                }
            }
            videoView.onMediaPlayerReady()
        }
        containerLayout.setOnClickListener {
            showMediaController(controlsLayout, true)
        }
        // Pausing and resetting the position makes the next play start from the beginning.
        videoView.setOnCompletionListener {
            widgetBuilderMeta.sdkInstance.logger.log(
                message = { "$tag createView(): setOnCompletion(): " }
            )
            videoView.pause()
            videoView.resetCurrentPosition()
            showMediaController(controlsLayout, false)
        }
        containerLayout.addView(controlsLayout)
        // LinearLayout params with weight 0.9 and centred gravity apply to the container inside
        // its parent.
        val containerParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        containerParams.weight = 0.9f
        containerParams.gravity = Gravity.CENTER
        containerLayout.layoutParams = containerParams
        widgetBuilderMeta.sdkInstance.logger.log(
            message = { "$tag createView() : created widget: $inAppWidget" }
        )
        return containerLayout
    }

    /**
     * Builds the overlay: centred play and pause buttons, mute and unmute buttons at the bottom
     * start only when the video has audio, and the display-size controllers; the whole overlay
     * starts hidden.
     */
    private fun getVideoController(
        primaryContainerLayout: RelativeLayout,
        containerLayout: FrameLayout,
        meta: MediaMeta,
        size: DisplaySize
    ): FrameLayout {
        widgetBuilderMeta.sdkInstance.logger.log(
            message = { "$tag getVideoController() : Will create video controller" }
        )
        val layout = FrameLayout(widgetBuilderMeta.context)
        val playButton = getControllerButton(Gravity.CENTER, R.drawable.moengage_inapp_play)
        playButton.setOnClickListener {
            videoView.start()
        }
        playButton.visibility = View.GONE
        playButton.contentDescription =
            videoComponent.staticAccessibilityData[InAppStaticImageType.PLAY]?.contentDescription
        layout.addView(playButton)

        val pauseButton = getControllerButton(Gravity.CENTER, R.drawable.moengage_inapp_pause)
        pauseButton.contentDescription =
            videoComponent.staticAccessibilityData[InAppStaticImageType.PAUSE]?.contentDescription
        pauseButton.setOnClickListener {
            videoView.pause()
        }
        pauseButton.visibility = View.GONE
        layout.addView(pauseButton)

        // Each callback checks the real playing state first, so a start while not playing or a
        // pause while still playing leaves the buttons unchanged.
        videoView.setVideoPlaybackListener(object : VideoPlaybackListener {
            override fun onStart() {
                if (videoView.isPlaying().not()) return
                playButton.visibility = View.GONE
                pauseButton.visibility = View.VISIBLE
            }

            override fun onPause() {
                if (videoView.isPlaying()) return
                pauseButton.visibility = View.GONE
                playButton.visibility = View.VISIBLE
            }
        })

        if (meta.hasAudio) {
            // Each button takes the drawable of the opposite name: the unmute button shows the
            // mute image and the mute button shows the unmute image.
            val unmuteButton = getControllerButton(Gravity.BOTTOM or Gravity.START, R.drawable.moengage_inapp_mute)
            unmuteButton.contentDescription =
                videoComponent.staticAccessibilityData[InAppStaticImageType.MUTE]?.contentDescription

            val muteButton = getControllerButton(Gravity.BOTTOM or Gravity.START, R.drawable.moengage_inapp_unmute)
            muteButton.contentDescription =
                videoComponent.staticAccessibilityData[InAppStaticImageType.UNMUTE]?.contentDescription

            // The mute flag is set before updateVolume because updateVolume reads it back from the
            // video view.
            muteButton.setOnClickListener {
                videoView.setMute(true)
                updateVolume()
                handleAudioController(true, unmuteButton, muteButton)
            }

            unmuteButton.setOnClickListener {
                videoView.setMute(false)
                updateVolume()
                handleAudioController(false, unmuteButton, muteButton)
            }
            layout.addView(unmuteButton)
            layout.addView(muteButton)
            // The initial call passes true, the same value used after a mute click.
            handleAudioController(true, unmuteButton, muteButton)
        }
        // Receives the metadata dimension, not the player's size, along with the overlay and the
        // video view.
        attachDisplaySizeControllers(
            primaryContainerLayout,
            containerLayout,
            meta.dimension,
            size,
            layout,
            videoView
        )
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        layout.layoutParams = layoutParams
        // Starts hidden; showMediaController is what changes it later.
        layout.visibility = View.GONE
        widgetBuilderMeta.sdkInstance.logger.log(
            message = { "$tag getVideoController() : completed" }
        )
        return layout
    }

    /**
     * Every failure, including a missing width or height and a non-numeric value rejected by
     * toInt, ends as CouldNotCreateViewException with one generic message; the retriever is always
     * released in finally.
     */
    private fun getVideoMeta(uri: Uri): MediaMeta {
        widgetBuilderMeta.sdkInstance.logger.log(
            message = { "$tag getVideoMeta() : uri: $uri" }
        )
        val metaDataRetriever = MediaMetadataRetriever()
        try {
            metaDataRetriever.setDataSource(widgetBuilderMeta.context, uri)
            val width = metaDataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
                ?: throw CouldNotCreateViewException("unable to parse video width")
            val height = metaDataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
                ?: throw CouldNotCreateViewException("unable to parse video height")

            // Only the value "yes" in any letter case counts as audio; a missing value gives
            // false, so no audio buttons are added.
            val hasAudio =
                metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
                    ?.equals("yes", true) ?: false
            val videoMeta = MediaMeta(ViewDimension(width, height), hasAudio)
            widgetBuilderMeta.sdkInstance.logger.log(message = { "$tag getVideoMeta() : metadata: $videoMeta" })
            return videoMeta
        } catch (ex: Throwable) {
            widgetBuilderMeta.sdkInstance.logger.log(LogLevel.ERROR, ex) { "$tag unable to fetch video dimensions" }
            throw CouldNotCreateViewException("unable to fetch video dimensions")
        } finally {
            metaDataRetriever.release()
        }
    }

    /**
     * Sets both channels to 0 or 1 from the video view's mute flag; it needs mediaPlayer to have
     * been set by the prepared listener.
     */
    private fun updateVolume() {
        val isMute = videoView.isMute()
        widgetBuilderMeta.sdkInstance.logger.log(message = {
            "$tag updateVolume(): will try to update the media state to isMute=$isMute"
        })
        if (isMute) {
            mediaPlayer.setVolume(0f, 0f)
        } else {
            mediaPlayer.setVolume(1f, 1f)
        }
        widgetBuilderMeta.sdkInstance.logger.log(message = {
            "$tag updateVolume(): updated media state to isMute=$isMute"
        })
    }
}
