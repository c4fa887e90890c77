package com.moengage.core.internal.notifier

import com.moengage.core.internal.collection.Data

/**
 * Base entity, which should be sent to notify observers.
 */
open class BaseData(
    /**
     * Control whether the observer method should be called on a background thread
     */
    val shouldHandleAsync: Boolean,

    /**
     * Data being relayed to the observer
     */
    val data: Data
)
