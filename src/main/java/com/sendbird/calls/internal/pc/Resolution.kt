/*
 * Holds a video width and height, offered as four fixed presets or, inside the module, as any pair
 * through customResolution; the private constructor stops other code from building one directly.
 */
package com.sendbird.calls.internal.pc

public class Resolution private constructor(internal val width: Int, internal val height: Int) {

    public companion object {
        public val RESOLUTION_720P: Resolution = Resolution(1280, 720)
        public val RESOLUTION_540P: Resolution = Resolution(960, 540)
        public val RESOLUTION_480P: Resolution = Resolution(848, 480)
        public val RESOLUTION_360P: Resolution = Resolution(640, 360)

        internal fun customResolution(width: Int, height: Int): Resolution {
            return Resolution(width, height)
        }
    }

    override fun toString(): String {
        return """Resolution(width=$width, height=$height)"""
    }
}
