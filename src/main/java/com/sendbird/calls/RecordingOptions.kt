package com.sendbird.calls

import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * To define recording options.
 *
 * @property recordingType the type of recording.
 * @property directoryPath directory path where the recorded file will be stored.
 * @property fileName file name of the recorded file.
 */
class RecordingOptions(
    internal val recordingType: RecordingType,
    internal val directoryPath: String,
    internal val fileName: String
) {
    /**
     * Leaves fileName as an empty string.
     */
    constructor(recordingType: RecordingType, directoryPath: String) : this(recordingType, directoryPath, "")

    /**
     * Defines formats of recorded files.
     *
     * @property REMOTE_AUDIO_AND_VIDEO remote audio and video.
     * @property REMOTE_AUDIO_ONLY remote audio.
     *
     * @property LOCAL_REMOTE_AUDIOS local and remote audios.
     * @property LOCAL_AUDIO_REMOTE_AUDIO_AND_VIDEO local audio and remote audio and video.
     * @property LOCAL_AUDIO_AND_VIDEO_REMOTE_AUDIO local audio and video and remote audio.
     */
    enum class RecordingType {
        // Gson reads and writes these names. Renaming a constant does not change its wire name.
        @SerializedName("remote_audio_and_video")
        REMOTE_AUDIO_AND_VIDEO,
        @SerializedName("remote_audio_only")
        REMOTE_AUDIO_ONLY,

        @SerializedName("local_remote_audios")
        LOCAL_REMOTE_AUDIOS,
        @SerializedName("local_audio_remote_audio_and_video")
        LOCAL_AUDIO_REMOTE_AUDIO_AND_VIDEO,
        @SerializedName("local_audio_and_video_remote_audio")
        LOCAL_AUDIO_AND_VIDEO_REMOTE_AUDIO;

        // Lowercases the constant name with the default locale, e.g. REMOTE_AUDIO_ONLY becomes
        // "remote_audio_only", the same text as its serialized name.
        override fun toString(): String {
            return super.toString().lowercase(Locale.getDefault())
        }
    }
}
