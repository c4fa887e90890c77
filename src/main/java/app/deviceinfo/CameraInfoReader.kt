/*
 * Lists every camera as index, facing and orientation, sorted and joined with | into one string.
 */
package app.deviceinfo

import android.hardware.Camera

class CameraInfoReader(
    private val sensorManagerHolder: SensorManagerHolder
): () -> Any {
    override fun invoke(): Any {
        val cameras = Camera.getNumberOfCameras()
        // Sorting compares whole strings, so index 10 would sort before index 2.
        return arrayListOf<String>().let {
            for (i in 0 until cameras) {
                val info = Camera.CameraInfo()
                Camera.getCameraInfo(i, info)
                // Facing values other than back or front leave an empty field, giving entries like
                // "2::0".
                val facing = when (info.facing) {
                    Camera.CameraInfo.CAMERA_FACING_BACK -> "back"
                    Camera.CameraInfo.CAMERA_FACING_FRONT -> "front"
                    else -> ""
                }
                it.add("${i}:${facing}:${info.orientation}")
            }
            it
        }.sorted().joinToString("|")
    }
}
