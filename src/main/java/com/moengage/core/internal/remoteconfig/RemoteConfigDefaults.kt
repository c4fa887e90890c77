package com.moengage.core.internal.remoteconfig

/**
 * Device makers whose GIF rendering is blocked, with the API level up to which it is; none by
 * default.
 */
internal val DEFAULT_GIF_BLACKLISTED_OEMS: Map<String, Int> = emptyMap()
