package co.ab180.airbridge.internal.network.model

internal data class AppInfo(val name: String, val versionCode: String, val installer: String?)
