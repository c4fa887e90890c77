package com.moengage.core.config

/**
 * Defaults of the config lists: no activity opted out, no package filtered.
 */
public object MoEDefaultConfig {
    /**
     * Each getter returns an empty read-only collection, so a caller must copy it before adding to
     * it.
     */
    @JvmStatic
    public fun getINAPP_CONFIG_DEFAULT_INAPP_OPT_OUT_ACTIVITIES(): List<String> = emptyList()

    @JvmStatic
    public fun getTRACKING_CONFIG_WHITE_LISTED_PACKAGES(): Set<String> = emptySet()

    @JvmStatic
    public fun getTRACKING_CONFIG_DEFAULT_OPTED_OUT_ACTIVITIES(): List<String> = emptyList()
}
