/*
 * Registers the campaigns-core module with the SDK. It reports its module info, and on setup it
 * installs the campaigns state observer for the given SDK instance.
 */
package com.moengage.campaigns.core.internal

import android.content.Context
import androidx.annotation.Keep
import com.moengage.campaigns.core.internal.observers.CampaignsCoreStateObserver
import com.moengage.core.internal.BaseModuleHandler
import com.moengage.core.internal.campaignscore.CampaignsCoreHandler
import com.moengage.core.internal.model.ModuleInfo
import com.moengage.core.internal.model.SdkInstance

@Keep
internal class CampaignsCoreHandlerImpl : BaseModuleHandler, CampaignsCoreHandler {

    private val tag = "CAMPAIGNS_CORE_1.6.0_CampaignsCoreHandlerImpl"

    override fun getModuleInfo(): List<ModuleInfo> {
        // Reports one module entry with name campaigns-core and version 1.6.0, the same version
        // that is embedded in the log tag.
        return listOf(ModuleInfo("campaigns-core", "1.6.0", true))
    }

    override fun setup(context: Context, sdkInstance: SdkInstance) {
        // Every Throwable from logging or observer setup is caught and logged here, so setup never
        // passes an exception to its caller.
        try {
            sdkInstance.logger.log {
                "$tag setup(): "
            }

            CampaignsCoreStateObserver.setupStateObserver(context, sdkInstance)
        } catch (e: Throwable) {
            // log level 1: error
            sdkInstance.logger.log(1, e) {
                "$tag setup(): "
            }
        }
    }
}
