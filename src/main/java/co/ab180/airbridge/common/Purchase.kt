/*
 * Value holder for a purchase's raw JSON, signature and optional info map.
 */
package co.ab180.airbridge.common

data class Purchase(
    val originalJson: String?,
    val signature: String?,
    val info: Map<String, Any>?
)
