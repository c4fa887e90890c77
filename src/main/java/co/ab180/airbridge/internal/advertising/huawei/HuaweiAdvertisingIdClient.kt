/*
 * Reads the advertising identifier and the limit-ad-tracking flag from the OPENIDS service in the
 * com.huawei.hwid package, using the base client's service-binding helpers. request() suspends
 * until the service callback resumes it with a result. It returns null on restricted builds, when
 * the service call does not succeed, or after ten seconds.
 */
package co.ab180.airbridge.internal.advertising.huawei

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import co.ab180.airbridge.BuildConfig
import co.ab180.airbridge.internal.thirdparty.common.identifier.AdvertisingIdClient
import co.ab180.airbridge.internal.util.resumeSafely
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

internal class HuaweiAdvertisingIdClient(context: Context) : AdvertisingIdClient<AdvertisingInfo>(context) {
    companion object {
        private const val TIMEOUT_MILLIS = 10_000L
        private const val HUAWEI_PACKAGE_NAME = "com.huawei.hwid"
        private const val OPEN_IDS_ACTION = "com.uodis.opendevice.OPENIDS_SERVICE"
    }

    override suspend fun request(): AdvertisingInfo? {
        // withTimeoutOrNull cancels the suspension and returns null if nothing resumes it within
        // 10,000 ms.
        return withTimeoutOrNull(TIMEOUT_MILLIS) {
            suspendCancellableCoroutine { continuation ->
                if (BuildConfig.RESTRICTED) {
                    // Restricted builds never contact the service, so the caller receives null.
                    continuation.resumeSafely(null)
                    return@suspendCancellableCoroutine
                }

                val success = invokeWithService { service ->
                    val openDeviceIdProxy = OpenDeviceIdProxy(service)
                    // Both fields come from the same proxy, so one AdvertisingInfo is built from a
                    // single service call.
                    val advertisingInfo = AdvertisingInfo(
                        id = openDeviceIdProxy.getAdvertisingId(),
                        limitAdTrackingEnabled = openDeviceIdProxy.getLimitAdTrackingEnabled()
                    )
                    continuation.resumeSafely(advertisingInfo)
                }

                // Without this resume, a failed call would leave the coroutine suspended until the
                // timeout.
                if (!success) continuation.resumeSafely(null)
            }
        }
    }

    override fun getTag(): String {
        return "Huawei/AdvertisingIdClient"
    }

    override fun getPackageName(): String {
        return HUAWEI_PACKAGE_NAME
    }

    override fun createIntent(): Intent {
        // Setting the package makes the intent explicit, so only the Huawei package can handle it.
        return Intent(OPEN_IDS_ACTION).apply {
            setPackage(HUAWEI_PACKAGE_NAME)
        }
    }

    override fun isServiceInstalled(): Boolean {
        val pm = context.packageManager

        return try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which gives
            // false; the returned info is unused.
            pm.getPackageInfo(HUAWEI_PACKAGE_NAME, PackageManager.GET_META_DATA)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
