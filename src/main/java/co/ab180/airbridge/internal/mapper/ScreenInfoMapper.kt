package co.ab180.airbridge.internal.mapper

import android.location.Location
import android.util.DisplayMetrics
import android.view.Display
import co.ab180.airbridge.internal.network.model.LocationInfo
import co.ab180.airbridge.internal.network.model.ScreenInfo

/**
 * Turns the device's display and location into their device-info blocks.
 */
internal object ScreenInfoMapper {
    @Suppress("DEPRECATION")
    fun toScreenInfo(display: Display): ScreenInfo {
        val metrics = DisplayMetrics().also { display.getRealMetrics(it) }
        return ScreenInfo(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, display.orientation)
    }

    fun toLocationInfo(location: Location): LocationInfo =
        LocationInfo(location.latitude, location.longitude, location.accuracy)
}
