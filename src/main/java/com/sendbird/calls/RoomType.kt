/*
 * Maps each room type to its string value and parses strings back into types.
 */
package com.sendbird.calls

public enum class RoomType(public val asString: String) {
    LARGE_ROOM_FOR_AUDIO_ONLY("large_room_for_audio_only"),
    SMALL_ROOM_FOR_VIDEO("small_room_for_video");

    public companion object {
        @JvmStatic
        public fun from(value: String): RoomType {
            // Unrecognised strings fall back to SMALL_ROOM_FOR_VIDEO instead of throwing, so
            // "other" yields SMALL_ROOM_FOR_VIDEO.
            return when (value) {
                "large_room_for_audio_only" -> LARGE_ROOM_FOR_AUDIO_ONLY
                "small_room_for_video" -> SMALL_ROOM_FOR_VIDEO
                else -> SMALL_ROOM_FOR_VIDEO
            }
        }
    }
}
