package com.moengage.core.exceptions

/**
 * Error raised when a required permission has not been added.
 *
 * @see ModuleMissingError
 * @see LibraryMissingError
 * @see ConfigurationMismatchError
 */
class PermissionMissingError : Error {
    /**
     * Extends Error rather than Exception, so catching Exception does not stop it.
     */
    constructor(detailMessage: String) : super(detailMessage)
    constructor(e: Throwable) : super(e)
    constructor(s: String, e: Throwable) : super(s, e)
}
