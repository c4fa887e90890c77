package com.moengage.core

/**
 * Log levels, most severe first; a logger prints the levels up to the configured one.
 */
public object LogLevel {
    /**
     * NO_LOG is below every level, so configuring it prints nothing.
     */
    public const val NO_LOG: Int = 0
    public const val ERROR: Int = 1
    public const val WARN: Int = 2
    public const val INFO: Int = 3
    public const val DEBUG: Int = 4
    public const val VERBOSE: Int = 5
}
