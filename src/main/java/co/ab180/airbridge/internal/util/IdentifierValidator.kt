package co.ab180.airbridge.internal.util

/**
 * An advertising id is usable unless it is missing, blank or all zeros (the id of a device that
 * opted out).
 */
internal object IdentifierValidator {
    /**
     * An id made only of '0' and '-' fails, so the dashed all-zero form is rejected as well as the
     * plain one.
     */
    fun isValid(id: String?): Boolean = !id.isNullOrBlank() && id.any { it != '0' && it != '-' }
}
