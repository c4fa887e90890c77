/*
 * Holds the FingerprintManagerCompat that FingerprintStatusReader queries.
 */
package app.deviceinfo

import androidx.core.hardware.fingerprint.FingerprintManagerCompat

class FingerprintManagerHolder(
    val fingerprintManager: FingerprintManagerCompat
)
