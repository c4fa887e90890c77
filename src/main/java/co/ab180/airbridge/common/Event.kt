/*
 * Holds an event category and two optional attribute maps, keeping each map only when it is
 * non-empty.
 */
package co.ab180.airbridge.common

class Event @JvmOverloads constructor(
    val category: String,
    semanticAttributes: Map<String, Any?>? = null,
    customAttributes: Map<String, Any?>? = null
) {
    var semanticAttributes: Map<String, Any?>? = null
        set(value) {
            // Null or empty input stores null; otherwise a HashMap copy is stored, so later
            // changes to the caller's map do not show here.
            field = if (value != null && value.isNotEmpty()) {
                HashMap(value)
            } else {
                null
            }
        }
    var customAttributes: Map<String, Any?>? = null
        set(value) {
            field = if (!value.isNullOrEmpty()) {
                HashMap(value)
            } else {
                null
            }
        }

    init {
        // Assignment runs the setter, so each stored value ends up as a fresh HashMap or null.
        this.semanticAttributes = semanticAttributes?.takeIf { it.isNotEmpty() }?.toMap()
        this.customAttributes = customAttributes?.takeIf { it.isNotEmpty() }?.toMap()
    }
}
