/*
 * Reads device and OS details from android.os.Build, such as manufacturer, model, API level and
 * release version.
 */
package com.moengage.core.internal.utils

import android.os.Build

internal fun deviceManufacturer(): String {
    return Build.MANUFACTURER
}

internal fun getDeviceModel(): String {
    return Build.MODEL
}

internal fun getDeviceName(): String {
    return Build.DEVICE
}

internal fun getDeviceOsApiLevel(): Int {
    // SDK_INT is the numeric API level, while RELEASE below is the version string.
    return Build.VERSION.SDK_INT
}

internal fun getDeviceOsVersion(): String {
    return Build.VERSION.RELEASE
}

internal fun getDeviceProduct(): String {
    return Build.PRODUCT
}
