/*
 * Callback that receives each ActionData the action notifier sends.
 */
package com.moengage.core.internal.notifier.action

import com.moengage.core.internal.notifier.BaseObserver

internal fun interface ActionObserver : BaseObserver {
    fun onAction(data: ActionData)
}
