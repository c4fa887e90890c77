package com.moengage.core.internal.exception

/** Encryption or decryption of SDK data failed. */
class CryptographyFailedException(message: String) : Exception(message)

/** A feature needs the security module, which the app does not include. */
class SecurityModuleMissingException(message: String) : Exception(message)

/** Network requests are disabled for this instance (SDK disabled or data tracking opted out). */
class NetworkRequestDisabledException(message: String) : Exception(message)
