package com.moengage.core.internal.security

import com.moengage.core.internal.utils.CoreUtility

/**
 * Bridges the optional security module (encryption), present only when its handler is on the
 * class path; this build ships without it.
 */
internal object SecurityManager {
    /**
     * The class lookup runs once, on first use, and its result is kept for the process.
     */
    private val moduleAvailable by lazy {
        CoreUtility().verifyClassOnPath(arrayOf("com.moengage.core.security.internal.SecurityHandlerImpl"))
    }

    fun hasModule(): Boolean = moduleAvailable
}
