/*
 * Formats a sensor as name:vendor, serving as SensorListReader's joinToString transform.
 */
package app.deviceinfo

import android.hardware.Sensor

internal object SensorFormatter: Function1<Sensor, String> {
    override fun invoke(sensor: Sensor): String {
        return "${sensor.name}:${sensor.vendor}"
    }
}
