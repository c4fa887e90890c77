package co.ab180.airbridge.internal.network.model

/**
 * Screen size in pixels, its density in dpi and its rotation (a Surface.ROTATION_ value).
 */
internal data class ScreenInfo(val width: Int, val height: Int, val density: Int, val orientation: Int)
