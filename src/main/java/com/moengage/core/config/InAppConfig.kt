/*
 * Serializable in-app settings: the activities opted out and whether to show in a new activity;
 * the default is an empty list and false.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

@Serializable
public data class InAppConfig(val optOutActivities: List<String>, val showInNewActivity: Boolean) {
    public companion object {
        @JvmStatic
        public fun defaultConfig(): InAppConfig =
            InAppConfig(MoEDefaultConfig.getINAPP_CONFIG_DEFAULT_INAPP_OPT_OUT_ACTIVITIES(), false)
    }
}
