package com.moengage.core.exceptions

/**
 * The key that encrypts request bodies is missing or invalid.
 */
public class InvalidEncryptionKeyException(message: String) : Exception(message)
