/*
 * Binds AppGallery's install-referrer service through the inherited bind-and-unbind helper. It
 * sends one Binder transaction carrying this app's package name and reads the reply bundle into
 * details. The coroutine resumes from the service callback, or right away with null when binding
 * fails. A 10-second timeout covers a service that never connects.
 */
package co.ab180.airbridge.internal.thirdparty.huawei.installreferrer

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcel
import co.ab180.airbridge.internal.thirdparty.common.identifier.AdvertisingIdClient
import co.ab180.airbridge.internal.util.resumeSafely
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Asks AppGallery's install-referrer service for this app's referrer; null when AppGallery is
 * absent, won't bind or stays silent for 10 s.
 */
internal class HuaweiInstallReferrerClient(context: Context) :
    AdvertisingIdClient<HuaweiInstallReferrerDetails>(context) {

    /**
     * After 10_000 ms, withTimeoutOrNull cancels the wait and returns null. An answer arriving
     * later is dropped by resumeSafely, because the continuation is no longer active.
     */
    override suspend fun request(): HuaweiInstallReferrerDetails? = withTimeoutOrNull(10_000L) {
        suspendCancellableCoroutine { continuation ->
            val success = invokeWithService { service ->
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.writeString(context.packageName)
                    service.transact(1, data, reply, 0)
                    // readException rethrows a failure reported by the service. The helper then
                    // logs it and unbinds without resuming, so the request ends only at the
                    // timeout, with null.
                    reply.readException()
                    // A missing bundle reads as empty, which gives a null referrer and zero for
                    // both timestamps.
                    val bundle = reply.readBundle(javaClass.classLoader) ?: Bundle.EMPTY
                    continuation.resumeSafely(
                        HuaweiInstallReferrerDetails(
                            bundle.getString("install_referrer"),
                            bundle.getLong("referrer_click_timestamp_millis"),
                            bundle.getLong("install_begin_timestamp_millis")
                        )
                    )
                } finally {
                    // Both parcels return to the pool whether the transaction succeeded or threw.
                    reply.recycle()
                    data.recycle()
                }
            }
            if (!success) continuation.resumeSafely(null)
        }
    }

    override fun getTag() = "Huawei/InstallReferrerClient"

    override fun getPackageName() = APPGALLERY_PACKAGE_NAME

    override fun createIntent() = Intent(ACTION).setPackage(APPGALLERY_PACKAGE_NAME)

    override fun isServiceInstalled(): Boolean = try {
        context.packageManager.getPackageInfo(APPGALLERY_PACKAGE_NAME, 0)
        true
    } catch (_: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        const val APPGALLERY_PACKAGE_NAME = "com.huawei.appmarket"
        const val ACTION = "com.huawei.appmarket.referrer.GET_INSTALL_REFERRER"
        const val DESCRIPTOR = "com.huawei.appmarket.referrer.IInstallReferrerService"
    }
}

internal data class HuaweiInstallReferrerDetails(
    val installReferrer: String?,
    val referrerClickTimestampMillis: Long?,
    val installBeginTimestampMillis: Long?
)
