package co.ab180.airbridge.internal.network.model

internal enum class ConnectionType { MOBILE, WIFI, OTHER, NONE }
