package com.moengage.pushbase.internal.model

/**
 * The texts a notification shows.
 */
internal data class TextContent(val title: CharSequence, val message: CharSequence, val summary: CharSequence?)
