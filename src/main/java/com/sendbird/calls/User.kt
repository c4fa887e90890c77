/*
 * Holds the profile of a calling user as read from server JSON.
 */
package com.sendbird.calls

import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName
import java.io.Serializable

open class User internal constructor(
    @Suppress("unused")
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("nickname")
    val nickname: String?,
    @SerializedName("profile_url")
    val profileUrl: String?,
    @SerializedName("metadata")
    val metaData: Map<String, String>?,
    @SerializedName("is_active")
    val isActive: Boolean
) : Serializable
