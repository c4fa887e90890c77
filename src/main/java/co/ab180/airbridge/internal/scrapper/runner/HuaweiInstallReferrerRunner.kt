/*
 * Obtains the Huawei store install referrer for this app. It tries the AIDL-backed client first
 * and falls back to querying the store's content provider. Both paths run on the IO dispatcher and
 * turn exceptions into null, so request is null only when both yield nothing.
 */
package co.ab180.airbridge.internal.scrapper.runner

import android.content.Context
import android.net.Uri
import co.ab180.airbridge.internal.scrapper.model.HuaweiInstallReferrerInfo
import co.ab180.airbridge.internal.thirdparty.huawei.installreferrer.HuaweiInstallReferrerClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HuaweiInstallReferrerRunner(context: Context) : ReferrerRunner<HuaweiInstallReferrerInfo?> {
    /**
     * Stored as the application context, which the content-provider fallback uses for its resolver
     * and package name.
     */
    private val context = context.applicationContext

    private val client = ClientHolder {
        HuaweiInstallReferrerClient(context)
    }

    /**
     * Fetch Install Referrer Info from either AIDL or ContentProvider.
     *
     * An install referrer detail is queried. Firstly uses AIDL, if failed uses ContentProvider.
     */
    override suspend fun request(): HuaweiInstallReferrerInfo? = withContext(Dispatchers.IO) {
        getInstallReferrerByAidl() ?: getInstallReferrerByContentResolver()
    }

    /**
     * Fetch Install Referrer Info from AIDL.
     */
    private suspend fun getInstallReferrerByAidl(): HuaweiInstallReferrerInfo? = withContext(Dispatchers.IO) {
        try {
            val details = client.get()
            details?.let {
                val installReferrer = details.installReferrer
                if (installReferrer != null) {
                    // Millis are floored to whole seconds, so 1700000000999 becomes 1700000000. A
                    // missing value becomes 0.
                    val referrerClickTimestampSeconds = details.referrerClickTimestampMillis?.div(1000) ?: 0L
                    val installBeginTimestampSeconds = details.installBeginTimestampMillis?.div(1000) ?: 0L
                    HuaweiInstallReferrerInfo(installReferrer, referrerClickTimestampSeconds, installBeginTimestampSeconds)
                } else {
                    // A null referrer returns null, which makes request fall through to the
                    // content provider.
                    null
                }
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Fetch Install Referrer Info from ContentProvider.
     */
    private suspend fun getInstallReferrerByContentResolver(): HuaweiInstallReferrerInfo? =
        withContext(Dispatchers.IO) {
            val contentProviderUri = Uri.parse("content://com.huawei.appmarket.commondata/item/5")
            val selectionArgs = arrayOf(context.packageName)

            try {
                // use closes the cursor whether building the info succeeds or throws. A null
                // cursor returns null straight from withContext.
                context.contentResolver.query(contentProviderUri, null, null, selectionArgs, null).use { cursor ->
                    cursor ?: return@withContext null
                    // Columns are read by index: 0 holds the referrer, and 1 and 2 hold click and
                    // install-begin times as strings. These are parsed to Long with no unit
                    // conversion, and a null string gives 0.
                    cursor.moveToFirst()

                    HuaweiInstallReferrerInfo(
                        installReferrer = cursor.getString(0),
                        referrerClickTimestampSeconds = cursor.getString(1)?.toLong() ?: 0,
                        installBeginTimestampSeconds = cursor.getString(2)?.toLong() ?: 0
                    )
                }

            } catch (_: Exception) {
                // A non-numeric timestamp string makes toLong throw, which also ends up here as
                // null.
                null
            }
        }

    override fun close() {
        client.close()
    }
}
