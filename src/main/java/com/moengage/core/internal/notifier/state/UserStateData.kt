package com.moengage.core.internal.notifier.state

import com.moengage.core.internal.collection.Data
import com.moengage.core.internal.notifier.BaseData

/**
 * Data object for the [UserStateNotifier]
 *
 * @param state State to be notified of the observers
 * @param shouldHandleAsync async execution of callbacks for observers
 * @param data data associated with given state
 *
 * @see BaseData
 */
class UserStateData(
    val state: UserState,
    shouldHandleAsync: Boolean,
    data: Data
) : BaseData(shouldHandleAsync, data) {

    /**
     * shouldHandleAsync and data come from BaseData; this text appears in the notifier's log line.
     */
    override fun toString(): String {
        return "UserStateData(state=$state, shouldHandleAsync=$shouldHandleAsync, data=$data)"
    }
}
