package com.moengage.core.internal.repository

/**
 * An instance's in-memory values.
 */
internal class CoreCache
