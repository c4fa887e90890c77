package com.moengage.inapp.internal.exceptions

/** A widget's view can't be built from its payload. */
internal class CouldNotCreateViewException(message: String) : Exception(message)

/**
 * An image that a widget needs is not found.
 */
internal class ImageNotFoundException(message: String) : Exception(message)

/**
 * A video that a widget needs is not found.
 */
internal class VideoNotFoundException(message: String) : Exception(message)
