/*
 * Reports the device's most preferred ABI, the first entry of its supported list.
 */
package app.deviceinfo

import android.os.Build

object AbiReader: () -> Any {
    override fun invoke(): Any {
        return Build.SUPPORTED_ABIS[0]
    }
}
