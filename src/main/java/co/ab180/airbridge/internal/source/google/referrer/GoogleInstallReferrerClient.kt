/*
 * Connects to the Play Install Referrer service and suspends until the setup callback or a
 * disconnect answers. It then wraps the referrer details, and the wrapper forwards each field of
 * ReferrerDetails unchanged. The connection stays open after request returns, so close must be
 * called to end it.
 */
package co.ab180.airbridge.internal.source.google.referrer

import android.content.Context
import co.ab180.airbridge.internal.scrapper.runner.DetailsClient
import co.ab180.airbridge.internal.util.resumeSafely
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Reads the Play Store's install referrer through the Play Install Referrer library; null when
 * the Play Store can't give one.
 */
internal class GoogleInstallReferrerClient(context: Context) : DetailsClient<GoogleInstallReferrerDetails> {
    private val client = InstallReferrerClient.newBuilder(context.applicationContext).build()

    /**
     * Each request starts a connection on the same client. The first callback to fire resumes the
     * coroutine, and resumeSafely drops any later one, such as a disconnect after setup.
     */
    override suspend fun request(): GoogleInstallReferrerDetails? = suspendCancellableCoroutine { continuation ->
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                val details = if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    // Reading the referrer from the service can throw, so any failure becomes null
                    // instead of escaping the callback.
                    runCatching { GoogleInstallReferrerDetails(client.installReferrer) }.getOrNull()
                } else null
                continuation.resumeSafely(details)
            }

            override fun onInstallReferrerServiceDisconnected() {
                continuation.resumeSafely(null)
            }
        })
    }

    /**
     * Ends the connection that request opened on the single client built for this instance.
     */
    override fun close() {
        client.endConnection()
    }
}

internal class GoogleInstallReferrerDetails(private val details: ReferrerDetails) {
    fun installReferrer(): String? = details.installReferrer
    fun referrerClickTimestampSeconds(): Long = details.referrerClickTimestampSeconds
    fun installBeginTimestampSeconds(): Long = details.installBeginTimestampSeconds
    fun referrerClickTimestampServerSeconds(): Long = details.referrerClickTimestampServerSeconds
    fun installBeginTimestampServerSeconds(): Long = details.installBeginTimestampServerSeconds
    fun googlePlayInstant(): Boolean = details.googlePlayInstantParam
    fun installVersion(): String? = details.installVersion
}
