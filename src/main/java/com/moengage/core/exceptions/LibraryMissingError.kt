package com.moengage.core.exceptions

/**
 * Error raised when a required library is not available.
 *
 * @see ModuleMissingError
 * @see PermissionMissingError
 * @see ConfigurationMismatchError
 */
class LibraryMissingError : Error {
    /**
     * Extends Error rather than Exception, so catching Exception will not swallow it.
     */
    constructor(detailMessage: String) : super(detailMessage)
    constructor(e: Throwable) : super(e)
    constructor(s: String, e: Throwable) : super(s, e)
}
