package co.ab180.airbridge.internal.thirdparty.common.identifier

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import co.ab180.airbridge.internal.scrapper.runner.DetailsClient

/**
 * A client of a bound service on the device that answers with details of type [T].
 */
internal abstract class AdvertisingIdClient<T>(protected val context: Context) : DetailsClient<T> {
    abstract override suspend fun request(): T?
    abstract fun getTag(): String
    abstract fun getPackageName(): String
    abstract fun createIntent(): Intent
    abstract fun isServiceInstalled(): Boolean

    /**
     * Binds the service, runs [block] once it is connected, then unbinds. False when the service
     * is not installed or won't bind, so the block will never run.
     */
    fun invokeWithService(block: (IBinder) -> Unit): Boolean {
        if (!isServiceInstalled()) return false
        val connection = object : ServiceConnection {
            // Called on the main thread, so block runs there too.
            override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                try {
                    block(service)
                } catch (e: Exception) {
                    Log.w(getTag(), "Service call failed", e)
                } finally {
                    // Unbinds in finally so the binding is released even when block throws.
                    context.unbindService(this)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) = Unit
        }
        return try {
            // True only means the bind started; block runs later, once connected.
            context.bindService(createIntent(), connection, Context.BIND_AUTO_CREATE)
        } catch (_: SecurityException) {
            false
        }
    }

    override fun close() = Unit
}
