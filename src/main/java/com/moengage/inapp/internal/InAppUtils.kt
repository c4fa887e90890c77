package com.moengage.inapp.internal

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.engine.getBorder
import com.moengage.inapp.internal.model.Border
import com.moengage.inapp.internal.model.CampaignPayload
import com.moengage.inapp.internal.model.configmeta.InAppConfigMeta
import java.io.File

/** The size the view takes when it may be as large as its content. */
internal fun View.getUnspecifiedViewDimension(): ViewDimension {
    // UNSPECIFIED in both directions lets the view measure its full content, with no limit from a
    // parent.
    measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    return ViewDimension(measuredWidth, measuredHeight)
}

/** Decodes the GIF and starts it in [imageView] on the main thread, inside the border if any. */
internal fun loadGifOnMainThread(
    sdkInstance: SdkInstance,
    context: Context,
    imageView: ImageView,
    gifFile: File,
    border: Border?,
    densityScale: Float
) {
    // Posted because views may only be changed on the main thread. This function returns before
    // the image is set.
    Handler(Looper.getMainLooper()).post {
        try {
            // Before Android 9 there is no animated decoder: the first frame is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(gifFile))
                imageView.setImageDrawable(drawable)
                (drawable as? AnimatedImageDrawable)?.start()
            } else {
                imageView.setImageBitmap(BitmapFactory.decodeFile(gifFile.absolutePath))
            }
            // The border becomes the view's background, so it is drawn behind the image.
            border?.let { imageView.background = getBorder(it, GradientDrawable(), densityScale) }
        } catch (t: Throwable) {
            // Decoding and display errors are only logged, and the view keeps whatever it had
            // before.
            sdkInstance.logger.log(1, t) { "InApp_10.2.1_Utils loadGifOnMainThread() : " }
        }
    }
}

/** The in-app being shown for this campaign, with the campaign's priority. */
internal fun CampaignPayload.toInAppConfigMeta(sdkInstance: SdkInstance): InAppConfigMeta = InAppConfigMeta(
    sdkInstance.instanceMeta.instanceId,
    this,
    InAppInstanceProvider.getCacheForInstance(sdkInstance).campaigns
        .firstOrNull { it.campaignMeta.campaignId == campaignId }?.campaignMeta?.priority ?: 0
)

/**
 * Does nothing when no test in-app session is running.
 */
internal fun getTestInAppEventSyncJob(context: Context, sdkInstance: SdkInstance) =
    Job("INAPP_TEST_EVENT_SYNC_TASK", false, Runnable {
        InAppInstanceProvider.getTestInAppHelperForInstance(sdkInstance).batchAndSyncData(context)
    })

/**
 * If the repository does not exist yet, it is created from this context.
 */
internal fun getUploadStatsJob(context: Context, sdkInstance: SdkInstance) =
    Job("INAPP_UPLOAD_STATS_TASK", true, Runnable {
        InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).uploadStats()
    })
