package co.ab180.airbridge.internal.utils

import co.ab180.airbridge.internal.network.model.ConnectionType

/**
 * The network name that device info reports for a connection type.
 */
internal object NetworkTypeMapper {
    /**
     * Exhaustive when: a new ConnectionType won't compile until it gets a name here.
     */
    fun map(connectionType: ConnectionType): String = when (connectionType) {
        ConnectionType.WIFI -> "wifi"
        ConnectionType.MOBILE -> "cellular"
        ConnectionType.OTHER -> "other"
        ConnectionType.NONE -> "none"
    }
}
