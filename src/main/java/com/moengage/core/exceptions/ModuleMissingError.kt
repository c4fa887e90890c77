package com.moengage.core.exceptions

/**
 * Error raised when a required module is not available.
 *
 * @see LibraryMissingError
 * @see PermissionMissingError
 * @see ConfigurationMismatchError
 */
class ModuleMissingError : Error {
    /**
     * Extends Error rather than Exception, so a catch of Exception lets it pass.
     */
    constructor(detailMessage: String) : super(detailMessage)
    constructor(e: Throwable) : super(e)
    constructor(s: String, e: Throwable) : super(s, e)
}
