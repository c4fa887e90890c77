/*
 * Copies a User's id, nickname, profile URL, metadata and active flag and adds the call role.
 */
package com.sendbird.calls

import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

class DirectCallUser internal constructor(
    user: User,
    @SerializedName("role")
    val role: DirectCallUserRole
) : User(
    user.userId,
    user.nickname,
    user.profileUrl,
    user.metaData,
    user.isActive
)
