package com.moengage.core.internal.model

import com.moengage.core.internal.executor.TaskHandler
import com.moengage.core.internal.initialisation.InitConfig
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.remoteconfig.RemoteConfig

/**
 * Identity of one SDK instance: its workspace id, whether it is the app's default instance and
 * whether it talks to the test environment.
 */
data class InstanceMeta(
    val instanceId: String,
    val isDefaultInstance: Boolean,
    val isTestEnvironment: Boolean = false
)

/**
 * Everything one workspace's SDK instance holds: its config, the remote config last synced, its
 * log and its task handler.
 */
class SdkInstance(
    val instanceMeta: InstanceMeta,
    val initConfig: InitConfig,
    @Volatile var remoteConfig: RemoteConfig
) {
    /** Names the instance's threads; the workspace id without dashes. */
    val instanceKey: String = instanceMeta.instanceId.replace("-", "")

    /**
     * Reads initConfig.log on every call, so a replaced log config applies at once.
     */
    val logger: Logger = Logger("MoEngage_${instanceMeta.instanceId}") { initConfig.log }

    /**
     * Initialised last, so every other property is set when TaskHandler's constructor gets this
     * instance.
     */
    val taskHandler: TaskHandler = TaskHandler(this)
}
