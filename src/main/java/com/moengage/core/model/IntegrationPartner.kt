/*
 * Integration partners recognised by hasPartnerIntegration, each with a lowercase string value
 * visible only within the module.
 */
package com.moengage.core.model

import kotlinx.serialization.Serializable

@Serializable
public enum class IntegrationPartner(internal val value: String) {
    SEGMENT("segment"),
    M_PARTICLE("mparticle");
}
