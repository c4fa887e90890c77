/*
 * Fetches install referrer details and advertising IDs on demand. Each call creates a fresh
 * runner, closes it through use, and maps the runner's result into ReferrerDetails or
 * AdvertisingIdInfo. Context and AirbridgeOption are resolved lazily from ServiceLocator on first
 * access, so both must be registered there before any fetch runs. The referrer fetches return null
 * when the runner yields nothing, while the advertising ID fetches fall back to default values
 * instead.
 */
package co.ab180.airbridge.internal.installreferrer

import android.content.Context
import co.ab180.airbridge.AirbridgeOption
import co.ab180.airbridge.common.AdvertisingIdInfo
import co.ab180.airbridge.common.ReferrerDetails
import co.ab180.airbridge.internal.di.ServiceLocator
import co.ab180.airbridge.internal.scrapper.runner.GalaxyStoreInstallReferrerRunner
import co.ab180.airbridge.internal.scrapper.runner.GoogleIdentifierRunner
import co.ab180.airbridge.internal.scrapper.runner.GoogleInstallReferrerRunner
import co.ab180.airbridge.internal.scrapper.runner.HuaweiIdentifierRunner
import co.ab180.airbridge.internal.scrapper.runner.HuaweiInstallReferrerRunner
import co.ab180.airbridge.internal.scrapper.runner.MetaInstallReferrerScrapper
import kotlin.Lazy

internal class ExpandScrapperImpl : ExpandScrapper {
    /**
     * Lazy injection defers the ServiceLocator lookup until context is first read, so constructing
     * this class does not itself require the registration.
     */
    private val contextProvider: Lazy<Context> = ServiceLocator.inject(Context::class.java)

    private val optionProvider: Lazy<AirbridgeOption> = ServiceLocator.inject(AirbridgeOption::class.java)

    private val context: Context by contextProvider
    private val option: AirbridgeOption by optionProvider

    override suspend fun fetchGalaxyStoreInstallReferrerDetails(): ReferrerDetails? {
        // use closes the runner even if request throws. A non-null result is copied field by
        // field, keeping the click and install-begin timestamps in seconds.
        return GalaxyStoreInstallReferrerRunner(context).use { runner ->
            runner.request()
        }?.let { installReferrerInfo ->
            ReferrerDetails(
                installReferrerInfo.installReferrer,
                installReferrerInfo.referrerClickTimestampSeconds,
                installReferrerInfo.installBeginTimestampSeconds
            )
        }
    }

    override suspend fun fetchHuaweiInstallReferrerDetails(): ReferrerDetails? {
        return HuaweiInstallReferrerRunner(context).use { runner ->
            runner.request()
        }?.let { installReferrerInfo ->
            ReferrerDetails(
                installReferrerInfo.installReferrer,
                installReferrerInfo.referrerClickTimestampSeconds,
                installReferrerInfo.installBeginTimestampSeconds
            )
        }
    }

    override suspend fun fetchHuaweiAdvertisingIdInfo(): AdvertisingIdInfo {
        // let is called without ?., so a null runner result still yields an AdvertisingIdInfo with
        // an empty id and limit-ad-tracking set to false.
        return HuaweiIdentifierRunner(context).use { runner ->
            runner.request()
        }.let { advertisingIdData ->
            AdvertisingIdInfo(advertisingIdData?.id ?: "", advertisingIdData?.limitAdTrackingEnabled ?: false)
        }
    }

    override suspend fun fetchGoogleAdvertisingIdInfo(): AdvertisingIdInfo {
        return GoogleIdentifierRunner(context).use { runner ->
            runner.request()
        }.let { advertisingIdData ->
            AdvertisingIdInfo(advertisingIdData?.id ?: "", advertisingIdData?.limitAdTrackingEnabled ?: false)
        }
    }

    override suspend fun fetchGoogleInstallReferrerDetails(): ReferrerDetails? {
        return GoogleInstallReferrerRunner(context).use { runner ->
            runner.request()
        }?.let { installReferrerInfo ->
            ReferrerDetails(
                installReferrerInfo.installReferrer,
                installReferrerInfo.referrerClickTimestampSeconds,
                installReferrerInfo.installBeginTimestampSeconds
            )
        }
    }

    /**
     * Meta supplies a single timestamp, which is used for both the click and the install-begin
     * fields. A missing referrer becomes an empty string and a missing timestamp becomes 0.
     */
    override suspend fun fetchMetaInstallReferrerDetails(): ReferrerDetails? {
        return MetaInstallReferrerScrapper(context, option.facebookAppId).use { runner ->
            runner.request()
        }?.also {
            // A reported error is thrown rather than turned into null, so callers must handle the
            // exception; only error-free results reach the mapping step.
            if (it.error != null) {
                throw Exception(it.error)
            }
        }?.let { metaInstallReferrer ->
            ReferrerDetails(
                metaInstallReferrer.installReferrer ?: "",
                metaInstallReferrer.timestampSeconds ?: 0L,
                metaInstallReferrer.timestampSeconds ?: 0L
            )
        }
    }
}
