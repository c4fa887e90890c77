/*
 * Interface through which the campaigns-core module reports its module info.
 */
package com.moengage.core.internal.campaignscore

import com.moengage.core.internal.model.ModuleInfo

/**
 * The campaigns-core module's bridge.
 */
interface CampaignsCoreHandler {
    fun getModuleInfo(): List<ModuleInfo>
}
