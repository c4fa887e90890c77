package com.moengage.inapp.internal.model

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.model.actions.Action
import com.moengage.inapp.internal.model.components.InAppComponent
import com.moengage.inapp.internal.model.enums.ViewType
import com.moengage.inapp.internal.model.meta.CampaignContext
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.model.enums.InAppPosition
import kotlinx.serialization.Serializable

/** Pixel spacing on each side. */
internal data class Spacing(val left: Int, val right: Int, val top: Int, val bottom: Int)

/** Margins on each side, in percent of the screen's width (left, right) or height (top, bottom). */
@Serializable
internal data class Margin(val left: Double = 0.0, val right: Double = 0.0, val top: Double = 0.0, val bottom: Double = 0.0)

/** Paddings on each side, in percent of the screen as margins are. */
@Serializable
internal data class Padding(val left: Double = 0.0, val right: Double = 0.0, val top: Double = 0.0, val bottom: Double = 0.0)

/** An RGB colour with its alpha from 0 to 1. */
@Serializable
internal data class Color(val red: Int, val green: Int, val blue: Int, val alpha: Float = 1f)

/** A border: its colour, corner radius and width, in dp. */
@Serializable
internal data class Border(val color: Color? = null, val radius: Double = 0.0, val width: Double = 0.0)

/** A font: its resource name, size in sp and colour. */
@Serializable
internal data class Font(val name: String = "", val size: Float = 14f, val color: Color = Color(0, 0, 0))

/**
 * The colour defaults to null, so a background without one still decodes, with no colour set.
 */
@Serializable
internal data class Background(val color: Color? = null)

/** A video's or image's own size, and whether it has sound. */
internal data class MediaMeta(val dimension: ViewDimension, val hasAudio: Boolean)

/** The screen an in-app is built for: its size and the system bars' heights, in pixels. */
internal data class ViewCreationMeta(
    val deviceDimensions: ViewDimension,
    val statusBarHeight: Int,
    val navigationBarHeight: Int
)

/** One widget of an in-app: its id, kind, content with style, and the actions a tap runs. */
internal class InAppWidget(
    val id: Int,
    val viewType: ViewType,
    val component: InAppComponent,
    val actions: List<Action> = emptyList()
) {
    /**
     * Not a data class, so equals and hashCode stay by identity. The string still lists every
     * field, actions included.
     */
    override fun toString() = "InAppWidget(id=$id, viewType=$viewType, component=$component, actions=$actions)"
}

/**
 * An in-app's campaign: its id, name, template and the context its stats are logged with.
 */
internal open class CampaignPayload(
    val campaignId: String,
    val campaignName: String,
    val templateType: String,
    val campaignContext: CampaignContext? = null
)

/** A nudge built from native widgets: where it sits, its container's style and its widgets. */
internal class NativeCampaignPayload(
    campaignId: String,
    campaignName: String,
    templateType: String,
    val position: InAppPosition,
    val primaryContainerStyle: ContainerStyle,
    val widgets: List<InAppWidget>,
    campaignContext: CampaignContext? = null
) : CampaignPayload(campaignId, campaignName, templateType, campaignContext)

/** An HTML nudge's campaign. */
internal class HtmlNudgeCampaignPayload(
    campaignId: String,
    campaignName: String,
    templateType: String,
    val htmlContent: String,
    campaignContext: CampaignContext? = null
) : CampaignPayload(campaignId, campaignName, templateType, campaignContext)

/** What a widget builder works with. */
internal class WidgetBuilderMeta(
    val context: Context,
    val sdkInstance: SdkInstance,
    val viewCreationMeta: ViewCreationMeta,
    val payload: NativeCampaignPayload,
    val densityScale: Float
)

/** Why campaigns are being synced. */
internal enum class SyncType { APP_OPEN, SEGMENT_RE_EVALUATION, USER_IDENTITY_CHANGE }

/** A campaign the server could not serve, with its status and error code. */
@Serializable
internal data class ErrorCampaign(val campaignId: String, val status: Int, val code: String? = null)

/** The answer to a campaigns request: the campaigns it could not serve and how many it serves. */
internal data class CampaignsPayload(val errorCampaigns: List<ErrorCampaign>, val limit: Int)
