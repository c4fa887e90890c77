package com.moengage.core

/**
 * Runs block on a fresh Properties and returns that same instance once block finishes.
 */
public inline fun buildProperties(block: Properties.() -> Unit): Properties {
    return Properties().apply(block)
}

/**
 * Attributes of an event being tracked; a non-interactive event does not extend the session.
 */
public class Properties {
    internal val attributes: MutableMap<String, Any?> = LinkedHashMap()
    internal var isInteractive: Boolean = true
        private set

    public fun addAttribute(name: String, value: Any?): Properties {
        if (name.isNotBlank()) attributes[name] = value
        return this
    }

    public fun setNonInteractive(): Properties {
        isInteractive = false
        return this
    }
}
