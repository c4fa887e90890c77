package com.moengage.core

/**
 * Runs block on a fresh Properties and returns that same instance once block finishes.
 */
public inline fun buildProperties(block: Properties.() -> Unit): Properties {
    return Properties().apply(block)
}
