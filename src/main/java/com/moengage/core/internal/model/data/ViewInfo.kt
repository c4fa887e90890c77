/*
 * Holds one event record as a kotlinx serializable value whose JSON keys are the uppercase
 * SerialName strings, not the property names.
 */
package com.moengage.core.internal.model.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only eventAction, eventGTime and eventLTime have no default, so decoding JSON that lacks any of
 * those keys fails.
 */
@Serializable
internal data class ViewInfo(
    @SerialName("EVENT_ACTION")
    val eventAction: String,
    @SerialName("EVENT_ATTRS")
    val eventAttributes: String? = null,
    @SerialName("EVENT_ATTRS_CUST")
    val eventCustomAttributes: String? = null,
    @SerialName("EVENT_G_TIME")
    val eventGTime: String,
    @SerialName("EVENT_L_TIME")
    val eventLTime: String,
    @SerialName("N_I_E")
    val nonInteractiveEvent: Int? = null,
    @SerialName("IS_PORTFOLIO")
    val isPortfolioAttr: Boolean? = null
)
