package co.ab180.airbridge.internal.advertising.huawei

import android.os.IBinder
import android.os.Parcel

/**
 * Calls Huawei's OpenIDs service: 1 reads the OAID, 2 whether ad tracking is limited.
 */
internal class OpenDeviceIdProxy(private val remote: IBinder) {
    fun getAdvertisingId(): String? = call(1) { it.readString() }

    fun getLimitAdTrackingEnabled(): Boolean = call(2) { it.readInt() != 0 }

    private fun <R> call(code: Int, read: (Parcel) -> R): R {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(DESCRIPTOR)
            remote.transact(code, data, reply, 0)
            reply.readException()
            return read(reply)
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    companion object {
        const val DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService"
    }
}
