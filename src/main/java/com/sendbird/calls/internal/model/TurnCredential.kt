/*
 * Holds TURN credentials. The SerializedName annotations map snake_case JSON keys to these
 * properties, and transportPolicy defaults to ALL when constructed without it.
 */
package com.sendbird.calls.internal.model

import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal class TurnCredential(
    @SerializedName("turn_urls")
    val turnUrls: List<String>,

    @SerializedName("username")
    val userName: String,

    @SerializedName("password")
    val password: String,

    @SerializedName("transport_policy")
    val transportPolicy: TransportPolicy = TransportPolicy.ALL
)
