/*
 * Fetches Google Play install referrer details on the IO dispatcher and copies them into a
 * GoogleInstallReferrerInfo. That info carries both client-side and server-side click and install
 * timestamps, plus the instant-app flag and the install version. The client sits in a
 * ClientHolder, which close goes through to release it.
 */
package co.ab180.airbridge.internal.scrapper.runner

import android.content.Context
import co.ab180.airbridge.internal.source.google.referrer.GoogleInstallReferrerClient
import co.ab180.airbridge.internal.scrapper.model.GoogleInstallReferrerInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Referrer Runner for Google Play Install Referrer.
 *
 * Fetches Install Referrer from Google Play Services.
 */
class GoogleInstallReferrerRunner(context: Context) : ReferrerRunner<GoogleInstallReferrerInfo?> {

    private val client = ClientHolder {
        GoogleInstallReferrerClient(context)
    }

    override suspend fun request(): GoogleInstallReferrerInfo? = withContext(Dispatchers.IO) {
        try {
            // Both the details and the referrer string must be non-null. If either is missing, the
            // result is null rather than an info with no referrer.
            client.get()?.let { details ->
                details.installReferrer()?.let { referrer ->
                    GoogleInstallReferrerInfo(
                        installReferrer = referrer,
                        referrerClickTimestampSeconds = details.referrerClickTimestampSeconds(),
                        installBeginTimestampSeconds = details.installBeginTimestampSeconds(),
                        referrerClickTimestampServerSeconds = details.referrerClickTimestampServerSeconds(),
                        installBeginTimestampServerSeconds = details.installBeginTimestampServerSeconds(),
                        googlePlayInstant = details.googlePlayInstant(),
                        installVersion = details.installVersion()
                    )
                }
            }
        } catch (_: Exception) {
            // Any exception thrown while reading the details also yields null, the same result as
            // having no referrer.
            null
        }
    }

    override fun close() {
        client.close()
    }
}
