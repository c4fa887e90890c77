/*
 * Describes one camera, giving its name, which side it faces and its optional camera2
 * characteristics, for selecting a video source.
 */
package com.sendbird.calls

import android.hardware.camera2.CameraCharacteristics

/*
* Video Device Information
* > should create instance with "createVideoDevice"
* */
class VideoDevice private constructor(
        val deviceName: String,
        val position: Position,
        val cameraCharacteristics: CameraCharacteristics?
) {

    /**
     * UNSPECIFIED covers cameras that are neither front nor back facing, or whose facing is
     * unknown.
     */
    enum class Position {
        FRONT,
        BACK,
        UNSPECIFIED
    }

    companion object {
        /**
         * This is the only way to build a VideoDevice, since the constructor is private. It is
         * internal, so outside code only receives instances.
         */
        @Suppress("SpellCheckingInspection")
        internal fun createVideoDevice(deviceName: String, position: Position, cameraCharacteristics: CameraCharacteristics?) =
                VideoDevice(deviceName, position, cameraCharacteristics)
    }
}
