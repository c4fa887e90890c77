package co.ab180.airbridge.internal.installreferrer

import android.content.Context
import co.ab180.airbridge.AirbridgeOption
import co.ab180.airbridge.internal.di.ServiceLocator
import co.ab180.airbridge.internal.scrapper.model.GalaxyStoreInstallReferrerInfo
import co.ab180.airbridge.internal.scrapper.model.GoogleInstallReferrerInfo
import co.ab180.airbridge.internal.scrapper.model.HuaweiInstallReferrerInfo
import co.ab180.airbridge.internal.scrapper.model.MetaInstallReferrerInfo
import co.ab180.airbridge.internal.scrapper.runner.GalaxyStoreInstallReferrerRunner
import co.ab180.airbridge.internal.scrapper.runner.GoogleInstallReferrerRunner
import co.ab180.airbridge.internal.scrapper.runner.HuaweiInstallReferrerRunner
import co.ab180.airbridge.internal.scrapper.runner.MetaInstallReferrerScrapper

/**
 * The install referrer of each store, for an event body.
 */
internal interface EventBodyProvider {
    suspend fun getPlayStoreInstall(): GoogleInstallReferrerInfo?
    suspend fun getHuaweiInstall(): HuaweiInstallReferrerInfo?
    suspend fun getGalaxyStoreInstall(): GalaxyStoreInstallReferrerInfo?
    suspend fun getMetaInstall(sessionId: String?): MetaInstallReferrerInfo?
}

internal class EventBodyProviderImpl : EventBodyProvider {
    private val context: Context by ServiceLocator.inject(Context::class.java)
    private val option: AirbridgeOption by ServiceLocator.inject(AirbridgeOption::class.java)

    override suspend fun getPlayStoreInstall() = GoogleInstallReferrerRunner(context).use { it.request() }

    override suspend fun getHuaweiInstall() = HuaweiInstallReferrerRunner(context).use { it.request() }

    override suspend fun getGalaxyStoreInstall() = GalaxyStoreInstallReferrerRunner(context).use { it.request() }

    override suspend fun getMetaInstall(sessionId: String?) =
        MetaInstallReferrerScrapper(context, option.facebookAppId).use { it.request() }
}
