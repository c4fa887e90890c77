/*
 * Classifies fingerprint support as not_supported, supported when hardware exists but nothing is
 * enrolled, or enabled.
 */
package app.deviceinfo

class FingerprintStatusReader(
    private val fingerprintStatus: FingerprintManagerHolder
): () -> Any {
    override fun invoke(): Any {
        // Hardware is checked first, so enrollment is only queried on capable devices.
        return if (!fingerprintStatus.fingerprintManager.isHardwareDetected)
            "not_supported"
        else if (!fingerprintStatus.fingerprintManager.hasEnrolledFingerprints())
            "supported"
        else
            "enabled"
    }
}
