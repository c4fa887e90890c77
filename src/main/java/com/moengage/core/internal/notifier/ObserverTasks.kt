package com.moengage.core.internal.notifier

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.model.TaskType
import com.moengage.core.internal.utils.handleStateObserverTask

/**
 * Runs a module observer's task: inline, or in order on the instance's task handler when the
 * state asks for async handling.
 */
internal fun <T> handleStateObserverTask(sdkInstance: SdkInstance, observerData: BaseData, task: () -> T): Any? =
    sdkInstance.handleStateObserverTask(observerData, TaskType.EXECUTE_RUNNABLE, task = task)
