/*
 * Supplies the SDK name as a fixed string constant.
 */
package co.ab180.airbridge.internal.utils

internal object SdkInfoProvider {
    fun getSdkName(): String = "airbridge-android"
}
