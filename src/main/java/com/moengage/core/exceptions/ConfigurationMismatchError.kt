package com.moengage.core.exceptions

/**
 * Error raised when a required configuration does not match what is expected.
 *
 * @see LibraryMissingError
 * @see ModuleMissingError
 * @see PermissionMissingError
 */
class ConfigurationMismatchError : Error {
    /**
     * Extends Error rather than Exception, so a catch of Exception does not intercept it.
     */
    constructor(detailMessage: String) : super(detailMessage)
    constructor(e: Throwable) : super(e)
    constructor(s: String, e: Throwable) : super(s, e)
}
