/*
 * A singleton function that takes no arguments and always returns 0.
 */
package com.sendbird.calls

internal object ActiveCallCountDefault : () -> Int by { 0 }
