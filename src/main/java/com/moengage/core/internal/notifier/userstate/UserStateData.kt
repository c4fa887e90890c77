/*
 * Carries one user-state change for UserStateObserver objects: the UserState, plus the async flag
 * and the key-value payload that BaseData keeps.
 */
package com.moengage.core.internal.notifier.userstate

import com.moengage.core.internal.collection.Data
import com.moengage.core.internal.notifier.BaseData

internal class UserStateData(
    val state: UserState, shouldHandleAsync: Boolean, data: Data
) : BaseData(shouldHandleAsync, data) {

    override fun toString(): String {
        return "UserStateData(state=$state, shouldHandleAsync=$shouldHandleAsync, data=$data)"
    }
}
