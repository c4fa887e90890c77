package app.deviceinfo

import android.hardware.Sensor

/**
 * Orders sensors by type, then name, then vendor, so the joined sensor list is the same whatever
 * order the SensorManager returns them in.
 */
internal class SensorFilter: Comparator<Sensor> {
    override fun compare(first: Sensor, second: Sensor): Int =
        compareValuesBy(first, second, { it.type }, { it.name }, { it.vendor })
}
