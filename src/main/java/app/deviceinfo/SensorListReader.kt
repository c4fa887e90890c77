/*
 * Lists all sensors as name:vendor strings, ordered by SensorFilter and joined with |.
 */
package app.deviceinfo

import android.hardware.Sensor

class SensorListReader(
    private val sensorManagerHolder: SensorManagerHolder
): () -> Any {
    override fun invoke(): Any {
        // TYPE_ALL requests every sensor type rather than one kind.
        return sensorManagerHolder.sensorManager.getSensorList(Sensor.TYPE_ALL)
            .sortedWith(SensorFilter())
            .joinToString("|", transform = SensorFormatter)
    }
}
