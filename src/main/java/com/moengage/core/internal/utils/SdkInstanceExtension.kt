/*
 * Extension helpers on SdkInstance that fetch its cache, configuration cache, repository and
 * controller from CoreInstanceProvider, keyed by the instance itself. handleStateObserverTask runs
 * observer work either inline or through the instance's taskHandler. It first checks the
 * observer's async flag, then uses TaskType to choose between submit and execute, and between a
 * tagged Job and a plain runnable.
 */
package com.moengage.core.internal.utils

import android.content.Context
import com.moengage.core.internal.CoreController
import com.moengage.core.internal.CoreInstanceProvider
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.BaseData
import com.moengage.core.internal.notifier.model.TaskData
import com.moengage.core.internal.notifier.model.TaskType
import com.moengage.core.internal.repository.CoreCache
import com.moengage.core.internal.repository.CoreRepository
import com.moengage.core.internal.storage.ConfigurationCache
import com.moengage.core.model.IntegrationPartner

internal fun SdkInstance.cache(): CoreCache = CoreInstanceProvider.getCacheForInstance(this)

internal fun SdkInstance.configurationCache(): ConfigurationCache =
    CoreInstanceProvider.getConfigurationCache(this)

internal fun SdkInstance.coreRepository(context: Context): CoreRepository =
    CoreInstanceProvider.getRepositoryForInstance(context, this)

internal val SdkInstance.coreController: CoreController
    get() = CoreInstanceProvider.getControllerForInstance(this)

/**
 * Runs [task] directly when the observer does not ask for async handling, otherwise hands it
 * to the task handler according to [taskType] and returns whether it was accepted.
 */
internal fun <T> SdkInstance.handleStateObserverTask(
    observerData: BaseData,
    taskType: TaskType,
    taskData: TaskData = TaskData.EmptyTaskData(),
    task: () -> T
): Any? {
    // Without async handling the task runs on the caller's thread and its own result is returned;
    // the async branches return whatever taskHandler returns instead.
    if (observerData.shouldHandleAsync.not()) {
        return task.invoke()
    }

    return when (taskType) {
        TaskType.SUBMIT_JOB -> {
            // Job task types require TaskData.JobTaskData for the tag and single-instance flag;
            // any other TaskData, including the default EmptyTaskData, throws ClassCastException
            // here.
            taskData as TaskData.JobTaskData
            Job(taskData.jobTag, taskData.isSingleInstanceJob) { task.invoke() }.let { job ->
                taskHandler.submit(job)
            }
        }

        // Runnable task types never read taskData, so the default is enough for them.
        TaskType.SUBMIT_RUNNABLE -> taskHandler.submitRunnable { task.invoke() }
        TaskType.EXECUTE_JOB -> {
            taskData as TaskData.JobTaskData
            Job(taskData.jobTag, taskData.isSingleInstanceJob) { task.invoke() }.let { job ->
                taskHandler.execute(job)
            }
        }

        TaskType.EXECUTE_RUNNABLE -> taskHandler.executeRunnable { task.invoke() }
    }
}

/**
 * True only for SEGMENT or M_PARTICLE; a null partner gives false.
 */
internal val SdkInstance.hasPartnerIntegration: Boolean
    get() = initConfig.integrationPartner != null &&
            (initConfig.integrationPartner == IntegrationPartner.SEGMENT ||
                    initConfig.integrationPartner == IntegrationPartner.M_PARTICLE)
