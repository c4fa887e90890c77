package co.ab180.airbridge.internal.thirdparty.common.identifier

/**
 * An advertising id as a provider reports it.
 */
internal class IdentifierDetails(private val id: String?, private val limitAdTracking: Boolean) {
    /**
     * Null when the provider reported no id; see IdentifierValidator for blank or zero ids.
     */
    fun id(): String? = id
    fun limitAdTracking(): Boolean = limitAdTracking
}
