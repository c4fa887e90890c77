/*
 * Holds the InputManager that InputDeviceListReader enumerates devices from.
 */
package app.deviceinfo

import android.hardware.input.InputManager

class InputManagerHolder(
    val inputDeviceManager: InputManager
)
