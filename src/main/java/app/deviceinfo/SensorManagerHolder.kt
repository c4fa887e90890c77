/*
 * Holds the SensorManager that SensorListReader reads its sensor list from.
 */
package app.deviceinfo

import android.hardware.SensorManager

class SensorManagerHolder(
    val sensorManager: SensorManager
)
