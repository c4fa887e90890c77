/*
 * Routes SDK notifications about app visibility, user lifecycle, SDK tracking state and tracked
 * events to the in-app controller, the triggered in-app handler and related helpers for one SDK
 * instance. The companion creates one observer per instance id, keeps it in a cache, and registers
 * that same object with Notifier as app-state, user-state, SDK-tracking-state and action observer.
 * Notifier then calls the overridden callbacks, and each callback picks work by the enum state it
 * receives. Most work goes through runStateTask, so the notification's shouldHandleAsync flag
 * decides whether it runs inline or on the instance task handler. De-initialisation drops the
 * cached observer and in-app instance, so a later setup for the same id builds a new one.
 */
package com.moengage.inapp.internal.observers

import android.content.Context
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.DataClearRequestTriggerPoint
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.notifier.action.Action
import com.moengage.core.internal.notifier.action.ActionData
import com.moengage.core.internal.notifier.action.ActionObserver
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateData
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.core.internal.notifier.model.TaskData
import com.moengage.core.internal.notifier.model.TaskType
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingState
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingStateData
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingStateObserver
import com.moengage.core.internal.notifier.userstate.UserState
import com.moengage.core.internal.notifier.userstate.UserStateData
import com.moengage.core.internal.notifier.userstate.UserStateObserver
import com.moengage.core.internal.storage.handleStorageConfigurationChange
import com.moengage.core.internal.utils.emptyJsonObject
import com.moengage.inapp.internal.InAppInstanceProvider
import com.moengage.inapp.internal.InAppModuleManager
import com.moengage.inapp.internal.repository.local.DatabaseMigrationHandler
import com.moengage.inapp.internal.usersession.UserSessionChangeHandler

/**
 * Bound to one SdkInstance and its context for its whole life; every handler reads that instance's
 * logger, remote config and task handler.
 */
internal class InAppStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance,
) : AppStateObserver, UserStateObserver, SdkTrackingStateObserver, ActionObserver {

    private val tag = "InApp_10.2.1_InAppStateObserver"

    /**
     * Runs [block] right away, or hands it to the task handler in the way given by [taskType]
     * when the state should be handled asynchronously.
     */
    private inline fun runStateTask(
        shouldHandleAsync: Boolean,
        taskType: TaskType = TaskType.SUBMIT_RUNNABLE,
        taskData: TaskData = TaskData.EmptyTaskData(),
        crossinline block: () -> Unit
    ) {
        // Synchronous path: the block finishes on the caller's thread before the observer callback
        // returns.
        if (!shouldHandleAsync) {
            block()
            return
        }
        // Job types wrap the block in a Job carrying a tag and single-instance flag; runnable
        // types pass a bare Runnable. SUBMIT_* and EXECUTE_* go to different taskHandler methods.
        when (taskType) {
            TaskType.SUBMIT_JOB -> {
                // Precondition: a SUBMIT_JOB or EXECUTE_JOB caller must pass TaskData.JobTaskData.
                // The default EmptyTaskData would make this cast throw ClassCastException.
                val jobData = taskData as TaskData.JobTaskData
                sdkInstance.taskHandler.submit(Job(jobData.jobTag, jobData.isSingleInstanceJob, Runnable { block() }))
            }
            TaskType.SUBMIT_RUNNABLE -> {
                sdkInstance.taskHandler.submitRunnable(Runnable { block() })
            }
            TaskType.EXECUTE_JOB -> {
                val jobData = taskData as TaskData.JobTaskData
                sdkInstance.taskHandler.execute(Job(jobData.jobTag, jobData.isSingleInstanceJob, Runnable { block() }))
            }
            TaskType.EXECUTE_RUNNABLE -> {
                sdkInstance.taskHandler.executeRunnable(Runnable { block() })
            }
        }
    }

    /**
     * Only EVENT_TRACKED actions trigger work; every other action is logged and ignored.
     */
    override fun onAction(data: ActionData) {
        try {
            sdkInstance.logger.log(message = { "$tag onAction() : $data" })
            when (data.action) {
                Action.EVENT_TRACKED -> {
                    // The inner try is needed because an async block runs later on another thread,
                    // outside the outer try. Its failures would otherwise go unlogged here.
                    runStateTask(data.shouldHandleAsync) {
                        try {
                            // The module status is read when the block runs, not when the action
                            // arrives. A config change between scheduling and running is therefore
                            // respected.
                            if (!sdkInstance.remoteConfig.moduleStatus.isInAppEnabled) {
                                sdkInstance.logger.log(message = { "$tag onAction() : InApp module is disabled, cannot process action." })
                                return@runStateTask
                            }
                            // A null event name throws, and the catch below logs it, so the event
                            // is dropped rather than evaluated.
                            val eventName = data.data.getString("eventName")
                                ?: throw IllegalArgumentException("Event name as null not eligible for evaluation")
                            // Missing attributes or datapoint fall back to an empty JSON object.
                            // The datapoint is passed on as its string form.
                            val eventAttributes = data.data
                                .getJsonObject("eventAttributes", emptyJsonObject())
                            val dataPoint = data.data.getJsonObject("datapoint", emptyJsonObject()).toString()
                            // A missing time gives -1L as the delivery time.
                            val deliveryTime = data.data.getLong("time", -1L)
                            val evtData = Event(eventName, eventAttributes, dataPoint, deliveryTime)
                            InAppInstanceProvider.getTriggeredInAppHandlerInstance(context, sdkInstance)
                                .showTriggeredInAppIfPossible(evtData)
                        } catch (throwable: Throwable) {
                            sdkInstance.logger.log(1, throwable) { "$tag onAction() : " }
                        }
                    }
                }
                else -> {}
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag onAction() : " }
        }
    }

    /**
     * Exceptions thrown synchronously in any branch are logged here and not rethrown to Notifier.
     */
    override fun onStateChange(data: AppStateData) {
        try {
            sdkInstance.logger.log(message = { "$tag onStateChange() : $data" })
            when (data.state) {
                AppState.APP_FOREGROUND -> {
                    runStateTask(data.shouldHandleAsync) {
                        // The triggered handler's app-open follows the async flag. The
                        // controller's app-open just below is always called inline, so with async
                        // handling the controller may run before the triggered handler.
                        InAppInstanceProvider.getTriggeredInAppHandlerInstance(context, sdkInstance).onAppOpen()
                    }

                    // Handle app open for in-app controller
                    InAppInstanceProvider.getControllerForInstance(sdkInstance).onAppOpen(context)
                }
                AppState.APP_BACKGROUND -> {
                    runStateTask(data.shouldHandleAsync) {
                        InAppInstanceProvider.getControllerForInstance(sdkInstance)
                            .onAppBackground(context)
                    }
                }
                else -> {}
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag onStateChange() : " }
        }
    }

    /**
     * No try/catch wraps this body, unlike the other callbacks. An exception thrown on the
     * synchronous path reaches the Notifier caller.
     */
    override fun onStateChange(data: UserStateData) {
        sdkInstance.logger.log(message = { "$tag onStateChange(): data: $data" })
        when (data.state) {
            UserState.LOGOUT_STARTED -> {
                runStateTask(data.shouldHandleAsync) {
                    InAppInstanceProvider.getControllerForInstance(sdkInstance).onLogout(context)
                }
            }
            // Always runs inline, whatever shouldHandleAsync says, and hands the full
            // UserStateData to the controller.
            UserState.LOGOUT_COMPLETED -> {
                InAppInstanceProvider.getControllerForInstance(sdkInstance).onLogoutComplete(
                    context,
                    data
                )
            }
            // All three identity states share one job tag and run the same controller call through
            // EXECUTE_JOB with isSingleInstanceJob false.
            UserState.USER_IDENTITY_SET,
            UserState.USER_UNIQUE_ID_SET,
            UserState.USER_IDENTITY_UPDATED -> {
                runStateTask(
                    data.shouldHandleAsync,
                    TaskType.EXECUTE_JOB,
                    TaskData.JobTaskData("SYNC_IN_APP_META_TASK", false)
                ) {
                    InAppInstanceProvider.getControllerForInstance(sdkInstance).onUserStateChange(context, data)
                }
            }
            // Submitted as a tagged job; a new UserSessionChangeHandler is created for each
            // notification.
            UserState.SESSION_CHANGED -> {
                runStateTask(
                    data.shouldHandleAsync,
                    TaskType.SUBMIT_JOB,
                    TaskData.JobTaskData("HANDLE_SESSION_CHANGE_TASK", false)
                ) {
                    UserSessionChangeHandler().onSessionChanged(context, sdkInstance, data)
                }
            }
            // The deletion start syncs and then resets with the DELETE_USER trigger point.
            // Completion, below, clears with the same trigger point.
            UserState.USER_DELETION_STARTED -> {
                runStateTask(data.shouldHandleAsync) {
                    InAppInstanceProvider.getControllerForInstance(sdkInstance).syncAndResetData(context, sdkInstance, DataClearRequestTriggerPoint.DELETE_USER)
                }
            }
            UserState.USER_DELETION_COMPLETED -> {
                runStateTask(data.shouldHandleAsync) {
                    InAppInstanceProvider.getControllerForInstance(sdkInstance).clearData(context, sdkInstance, DataClearRequestTriggerPoint.DELETE_USER)
                }
            }
            // One task runs the controller sync first, then the test in-app batch sync, so both
            // finish in that order before the task ends.
            UserState.USER_UN_REGISTRATION_STARTED -> {
                runStateTask(data.shouldHandleAsync) {
                    InAppInstanceProvider.getControllerForInstance(sdkInstance).syncData(context, sdkInstance)
                    InAppInstanceProvider.getTestInAppHelperForInstance(sdkInstance).batchAndSyncData(context)
                }
            }
            // Data cleared after unregistration is tagged UNREGISTER_USER, so it can be told apart
            // from deletion or environment-switch clears.
            UserState.USER_UN_REGISTERED -> {
                runStateTask(data.shouldHandleAsync) {
                    InAppInstanceProvider.getControllerForInstance(sdkInstance).clearData(context, sdkInstance, DataClearRequestTriggerPoint.UNREGISTER_USER)
                }
            }
            else -> {}
        }
    }

    override fun onStateChange(data: SdkTrackingStateData) {
        try {
            sdkInstance.logger.log(message = { "$tag onStateChange(): data: $data" })
            when (data.state) {
                // Initialise and de-initialise are delegated to private helpers; each does its own
                // scheduling and logging.
                SdkTrackingState.SDK_INITIALISED -> onSdkInitialised(data)
                SdkTrackingState.SDK_DE_INITIALISED -> onSdkDeInitialised(data)
                SdkTrackingState.SDK_ENVIRONMENT_SWITCHED -> {
                    runStateTask(data.shouldHandleAsync) {
                        InAppInstanceProvider.getControllerForInstance(sdkInstance).clearData(context, sdkInstance, DataClearRequestTriggerPoint.ENVIRONMENT_SWITCH)
                    }
                }
                // Always handled inline, with this observer's log tag and a new
                // DatabaseMigrationHandler passed to the shared core routine.
                SdkTrackingState.SDK_STORAGE_STATE_CHANGED -> {
                    handleStorageConfigurationChange(
                        context,
                        sdkInstance,
                        data,
                        tag,
                        DatabaseMigrationHandler()
                    )
                }
                else -> {}
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag onStateChange(): " }
        }
    }

    /**
     * Both calls sit in one try inside the block. If the triggered handler throws, the test in-app
     * session handling is skipped for this call.
     */
    private fun onSdkInitialised(data: SdkTrackingStateData) {
        sdkInstance.logger.log(message = { "$tag onSdkInitialised(): " })
        runStateTask(data.shouldHandleAsync) {
            try {
                val observer = InAppInstanceProvider.getTriggeredInAppHandlerInstance(context, sdkInstance)
                observer.onSdkInitialised()
                val controller = InAppInstanceProvider.getControllerForInstance(sdkInstance)
                controller.handleTestInAppSession(context)
            } catch (throwable: Throwable) {
                sdkInstance.logger.log(1, throwable) { "$tag onSdkInitialised(): " }
            }
        }
    }

    /**
     * The global cache and global observer are cleared before the per-instance entries are
     * removed.
     */
    private fun onSdkDeInitialised(data: SdkTrackingStateData) {
        sdkInstance.logger.log(message = { "$tag onSdkDeInitialised(): " })
        runStateTask(data.shouldHandleAsync) {
            try {
                // Only an explicit true clears the module-wide cache and global observer. False or
                // a null result leaves them untouched.
                if (data.data.getBoolean("shouldDeInitialiseGlobalInstance") == true) {
                    InAppModuleManager.clearCachedData()
                    GlobalInAppStateObserver.removeGlobalStateObserver()
                }
                // The per-instance in-app objects go first, then this observer's cache entry. A
                // later setupStateObserver for the same id therefore builds and registers a fresh
                // observer.
                InAppInstanceProvider.removeInstance(sdkInstance.instanceMeta.instanceId)
                removeInstance(sdkInstance.instanceMeta.instanceId)
            } catch (throwable: Throwable) {
                sdkInstance.logger.log(1, throwable) { "$tag onSdkDeInitialised(): " }
            }
        }
    }

    companion object {
        private const val TAG = "InApp_10.2.1_InAppStateObserverCompanion"
        /**
         * Holds at most one observer per instance id; setupStateObserver adds to it and
         * removeInstance takes from it.
         */
        private val stateObserver = CachedInstanceProvider<InAppStateObserver>()

        fun removeInstance(instanceId: String) {
            stateObserver.removeInstance(instanceId)
        }

        /**
         * Called per SDK instance to connect the in-app module to core notifications.
         */
        fun setupStateObserver(context: Context, sdkInstance: SdkInstance) {
            sdkInstance.logger.log(message = { "$TAG setupStateObserver() : " })
            stateObserver.getOrPut(sdkInstance.instanceMeta.instanceId) {
                // Registration sits inside the getOrPut creation block, so the four Notifier
                // registrations happen only when a new observer is built for this id.
                InAppStateObserver(context, sdkInstance).also {
                    sdkInstance.logger.log(message = { "$TAG setupStateObserver() : setting up core event listener for instance ${sdkInstance.instanceMeta.instanceId}" })
                    Notifier.addAppStateObserver(sdkInstance, it)
                    Notifier.addUserStateObserver(sdkInstance, it)
                    Notifier.addSdkTrackingStateObserver(sdkInstance, it)
                    Notifier.addActionObserver(sdkInstance, it)
                }
            }
        }
    }
}
