package co.ab180.airbridge

import android.util.Log

/**
 * How the SDK is set up: the app's name and token, and the switches the module reads.
 */
data class AirbridgeOption @JvmOverloads constructor(
    val name: String,
    val token: String,
    val logLevel: AirbridgeLogLevel = AirbridgeLogLevel.INFO,
    val isSdkEnabled: Boolean = true,
    val isResetEventBufferEnabled: Boolean = false,
    val isSDKSignatureSecretEnabled: Boolean = false,
    val secretId: String = "",
    val secretKey: String = "",
    val facebookAppId: String? = null
)

/**
 * The least severe log the SDK prints, as an android.util.Log priority.
 */
enum class AirbridgeLogLevel(val androidLogLevel: Int) {
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARNING(Log.WARN),
    ERROR(Log.ERROR)
}
