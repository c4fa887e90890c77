/*
 * Creates the CampaignsCore handler by reflection on first use and reports its module info. Any
 * failure leaves the handler null, and callers then get an empty list.
 */
package com.moengage.core.internal.campaignscore

import com.moengage.campaigns.core.internal.CampaignsCoreHandlerImpl
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.ModuleInfo

/**
 * Loads the optional CampaignsCore module handler, if present.
 */
object CampaignsCoreManager {

    private const val TAG = "Core_CampaignsCoreManager"

    /**
     * The lazy block runs once and caches its result, null included, so a missing module is logged
     * only once.
     */
    private val handler: CampaignsCoreHandler? by lazy {
        try {
            val loadedHandler = CampaignsCoreHandlerImpl::class.java.newInstance()
            if (loadedHandler is CampaignsCoreHandler) loadedHandler else null
        } catch (e: Throwable) {
            // log level 3: info
            Logger.print(3) { "$TAG loadHandler() : CampaignsCore module not found" }
            null
        }
    }

    internal fun getModuleInfo(): List<ModuleInfo> {
        // A null handler and a null list both give an empty list.
        return handler?.getModuleInfo().orEmpty()
    }
}
