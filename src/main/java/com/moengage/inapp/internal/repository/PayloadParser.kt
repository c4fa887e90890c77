/*
 * Turns a campaign JSON object into a NativeCampaignPayload. parseCampaign reads the top-level
 * fields, builds the container's style and passes each widget entry to widget. widget picks a
 * component and style by the widget's type and parses its actions through action, which recurses
 * for nested ones. Every style builder starts from inAppStyle for size, margin and padding. The
 * JsonObject extensions at the end do every scalar read and treat an absent key, a JSON null or
 * the text null as missing, while nested objects are decoded with the one shared serializer.
 */
package com.moengage.inapp.internal.repository

import com.moengage.campaigns.core.model.AccessibilityData
import com.moengage.core.internal.utils.getDefaultJsonSerializer
import com.moengage.inapp.internal.model.Background
import com.moengage.inapp.internal.model.Border
import com.moengage.inapp.internal.model.Color
import com.moengage.inapp.internal.model.Font
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.Padding
import com.moengage.inapp.internal.model.actions.Action
import com.moengage.inapp.internal.model.components.CustomRatingComponent
import com.moengage.inapp.internal.model.components.InAppComponent
import com.moengage.inapp.internal.model.components.VideoComponent
import com.moengage.inapp.internal.model.customrating.RatingIcon
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.TextAlignment
import com.moengage.inapp.internal.model.enums.ViewType
import com.moengage.inapp.internal.model.enums.Visibility
import com.moengage.inapp.internal.model.meta.CampaignContext
import com.moengage.inapp.internal.model.style.ButtonStyle
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.internal.model.style.CustomRatingStyle
import com.moengage.inapp.internal.model.style.ImageStyle
import com.moengage.inapp.internal.model.style.InAppStyle
import com.moengage.inapp.internal.model.style.RatingStyle
import com.moengage.inapp.internal.model.style.TextStyle
import com.moengage.inapp.model.enums.InAppPosition
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads a native campaign's payload: its position, primary container and widgets, each with its
 * style and actions. Keys are snake_case; a missing mandatory key throws.
 */
internal class PayloadParser {
    /**
     * Shared by obj and by the accessibility and campaign context decoding.
     */
    private val json = getDefaultJsonSerializer()

    /**
     * A missing campaign_id, template_type, primary_container, container style or widgets array
     * throws a NullPointerException through !!. A missing campaign_name becomes empty and a
     * missing position falls back to ANY. valueOf is case-sensitive, so "TOP" gives TOP while
     * "top" throws IllegalArgumentException.
     */
    fun parseCampaign(payload: JsonObject): NativeCampaignPayload = NativeCampaignPayload(
        payload.string("campaign_id")!!,
        payload.string("campaign_name").orEmpty(),
        payload.string("template_type")!!,
        InAppPosition.valueOf(payload.string("position") ?: "ANY"),
        containerStyle(payload["primary_container"]!!.jsonObject["style"]!!.jsonObject),
        payload["widgets"]!!.jsonArray.map { widget(it.jsonObject) },
        payload["campaign_context"]?.let { json.decodeFromJsonElement(CampaignContext.serializer(), it) }
    )

    private fun widget(widget: JsonObject): InAppWidget {
        // Upper-casing lets "close_button" match CLOSE_BUTTON; a missing or unknown type throws.
        val viewType = ViewType.valueOf(widget.string("type")!!.uppercase())
        val style = widget["style"]!!.jsonObject
        val content = widget.string("content")
        val accessibility = widget["accessibility"]?.let { json.decodeFromJsonElement(AccessibilityData.serializer(), it) }
        // This when is an expression without else, so it has to cover every ViewType and each
        // widget gets exactly one component.
        val component = when (viewType) {
            ViewType.TEXT, ViewType.FEEDBACK_TEXT -> InAppComponent(content, textStyle(style), accessibility)
            ViewType.BUTTON -> InAppComponent(content, buttonStyle(style), accessibility)
            // Real height and width default to 0.0 when absent.
            ViewType.IMAGE -> InAppComponent(content, ImageStyle(inAppStyle(style), style.obj("border", Border.serializer()),
                style.double("real_height"), style.double("real_width")), accessibility)
            ViewType.VIDEO -> VideoComponent(content, inAppStyle(style))
            // Ratings carry no content; the star count defaults to 5 and the colour to Color(0, 0,
            // 0). Half steps are on only when the value's text is exactly true, so both true and
            // "true" turn them on while "yes" does not.
            ViewType.RATING -> InAppComponent(null, RatingStyle(inAppStyle(style), style.obj("border", Border.serializer()),
                style.double("real_height"), style.int("number_of_ratings", 5), style.obj("color", Color.serializer()) ?: Color(0, 0, 0),
                style.string("half_step_allowed") == "true"), accessibility)
            // Icons are keyed by their rating. An icon without a rating is keyed 0, and when two
            // icons share a rating, associate keeps the later one. Neither this type nor video is
            // given accessibility data.
            ViewType.CUSTOM_RATING -> CustomRatingComponent(
                CustomRatingStyle(inAppStyle(style), style.obj("border", Border.serializer()), style.double("real_height"), style.int("number_of_ratings", 5)),
                widget["rating_icons"]?.jsonArray.orEmpty().map { it.jsonObject }.associate {
                    val rating = it.int("rating", 0)
                    rating to RatingIcon(rating, it.string("description").orEmpty())
                }
            )
            ViewType.CLOSE_BUTTON -> InAppComponent(content, inAppStyle(style), accessibility)
        }
        // A missing id gives 0 and a missing actions array gives an empty list.
        return InAppWidget(widget.int("id", 0), viewType, component, widget["actions"]?.jsonArray.orEmpty().map { action(it.jsonObject) })
    }

    /**
     * rating_change parses its nested actions by calling action again. A missing or unknown type
     * throws IllegalArgumentException with the whole action object in its message.
     */
    private fun action(action: JsonObject): Action = when (action.string("type")) {
        "dismiss" -> Action.Dismiss
        "set_text" -> Action.SetText(action.int("widget_id", 0), action.string("content"))
        "rating_change" -> Action.RatingChange(action["actions"]!!.jsonArray.map { action(it.jsonObject) })
        else -> throw IllegalArgumentException("Unsupported action: $action")
    }

    /**
     * Size defaults to 0.0, and margin and padding default to objects built with no arguments, so
     * no style built on this holds null spacing.
     */
    private fun inAppStyle(style: JsonObject) = InAppStyle(
        style.double("height"), style.double("width"),
        style.obj("margin", Margin.serializer()) ?: Margin(), style.obj("padding", Padding.serializer()) ?: Padding()
    )

    private fun containerStyle(style: JsonObject) = ContainerStyle(
        inAppStyle(style), style.obj("background", Background.serializer()), style.obj("border", Border.serializer()),
        style.string("display_size")?.let { DisplaySize.valueOf(it) }
    )

    /**
     * Visibility defaults to VISIBLE and max_lines to -1; text_alignment stays null when absent.
     */
    private fun textStyle(style: JsonObject) = TextStyle(
        inAppStyle(style), style.obj("font", Font.serializer()) ?: Font(), style.obj("background", Background.serializer()),
        style.obj("border", Border.serializer()), style.string("text_alignment")?.let { TextAlignment.valueOf(it) },
        style.string("visibility")?.let { Visibility.valueOf(it) } ?: Visibility.VISIBLE, style.int("max_lines", -1)
    )

    private fun buttonStyle(style: JsonObject) = ButtonStyle(
        inAppStyle(style), style.obj("font", Font.serializer()) ?: Font(), style.obj("background", Background.serializer()),
        style.obj("border", Border.serializer()), style.double("min_height"), style.string("text_alignment")?.let { TextAlignment.valueOf(it) }
    )

    /**
     * jsonPrimitive throws when the key holds an object or an array.
     */
    private fun JsonObject.string(key: String): String? = this[key]?.jsonPrimitive?.takeUnless { it.content == "null" }?.content
    /**
     * Numbers are read from their text, so 12.5 and "12.5" both give 12.5.
     */
    private fun JsonObject.double(key: String): Double = string(key)?.toDouble() ?: 0.0
    /**
     * toInt takes whole numbers only, so "3.0" throws NumberFormatException.
     */
    private fun JsonObject.int(key: String, default: Int): Int = string(key)?.toInt() ?: default
    /**
     * Only an absent key gives null; a JSON null is still handed to the serializer.
     */
    private fun <T> JsonObject.obj(key: String, serializer: KSerializer<T>): T? = this[key]?.let { json.decodeFromJsonElement(serializer, it) }
}
