package com.moengage.core.model

/**
 * Whether the app was newly installed or updated.
 */
public enum class AppStatus { INSTALL, UPDATE }
