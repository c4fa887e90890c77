package com.moengage.core.internal.model

/** The app's version. */
data class AppMeta(val versionName: String, val versionCode: Int)

/** The platform the SDK runs on, as reported with install tracking. */
data class PlatformInfo(val platformType: String, val osType: String)
