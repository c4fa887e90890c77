package com.sendbird.calls

import java.util.concurrent.atomic.AtomicBoolean

/** The SDK's build switches. */
object BuildConfig {
    /** Set by tests: longer alive timers and no camera capturer for rooms. */
    @JvmField
    val isRunningOnTest = AtomicBoolean(false)
}
